// Stand-in for de.blinkt.openvpn.core.ConfigParser (OpenVPN for Android, not served here): parses an inline .ovpn config.
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import de.blinkt.openvpn.VpnProfile;

/**
 * Knows "remote host [port [proto]]", top-level "proto" and "port"; comments (#, ;) and blank lines
 * are skipped; every other line, and each &lt;tag&gt;...&lt;/tag&gt; block whole, is kept as it came in
 * VpnProfile.mCustomConfigOptions.
 */
public class ConfigParser {

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    /** A remote line; port and proto stay null when the line leaves them to the defaults. */
    private static final class Remote {
        String host;
        String port;
        String proto;
    }

    private final List<Remote> remotes = new ArrayList<>();
    private final StringBuilder custom = new StringBuilder();
    private String defaultPort = "1194";
    private String defaultProto = "udp";

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader in = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
        String line;
        while ((line = in.readLine()) != null) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith(";")) {
                continue;
            }
            if (trimmed.startsWith("<") && !trimmed.startsWith("</") && trimmed.contains(">")) {
                // Inline blocks such as <ca> or <key> are kept whole as custom text here, whereas
                // the real parser loads them into the profile's certificate and key settings.
                readInlineBlock(in, line, trimmed.substring(1, trimmed.indexOf('>')));
                continue;
            }
            // Splitting on whitespace alone does not rejoin quoted or escaped arguments, which the
            // real parser handles.
            String[] args = trimmed.split("\\s+");
            switch (args[0]) {
                case "remote":
                    remotes.add(parseRemote(args, trimmed));
                    break;
                case "proto":
                    defaultProto = requireArg(args, trimmed);
                    break;
                case "port":
                    defaultPort = parsePort(requireArg(args, trimmed));
                    break;
                default:
                    // Every other directive goes to the custom text unread, while the real parser
                    // maps many of them onto profile settings.
                    keep(line);
            }
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        if (remotes.isEmpty()) {
            throw new ConfigParseError("No remote server found in config");
        }
        VpnProfile profile = new VpnProfile(remotes.get(0).host);
        profile.mConnections = new Connection[remotes.size()];
        for (int i = 0; i < remotes.size(); i++) {
            Remote r = remotes.get(i);
            Connection c = new Connection();
            c.mServerName = r.host;
            c.mServerPort = r.port != null ? r.port : defaultPort;
            c.mUseUdp = !isTcp(r.proto != null ? r.proto : defaultProto);
            profile.mConnections[i] = c;
        }
        profile.mCustomConfigOptions = custom.toString();
        return profile;
    }

    private void readInlineBlock(BufferedReader in, String firstLine, String tag) throws IOException, ConfigParseError {
        String end = "</" + tag + ">";
        keep(firstLine);
        if (firstLine.contains(end)) {
            return;
        }
        String line;
        while ((line = in.readLine()) != null) {
            keep(line);
            if (line.trim().equals(end)) {
                return;
            }
        }
        throw new ConfigParseError("No closing tag found for <" + tag + ">");
    }

    private Remote parseRemote(String[] args, String line) throws ConfigParseError {
        Remote r = new Remote();
        r.host = requireArg(args, line);
        if (args.length > 2) {
            r.port = parsePort(args[2]);
        }
        if (args.length > 3) {
            r.proto = args[3];
        }
        return r;
    }

    private static String requireArg(String[] args, String line) throws ConfigParseError {
        if (args.length < 2) {
            throw new ConfigParseError("Missing argument in line: " + line);
        }
        return args[1];
    }

    private static String parsePort(String port) throws ConfigParseError {
        try {
            int p = Integer.parseInt(port);
            if (p < 1 || p > 65535) {
                throw new ConfigParseError("Port out of range: " + port);
            }
            return port;
        } catch (NumberFormatException e) {
            throw new ConfigParseError("Invalid port: " + port);
        }
    }

    /** tcp, tcp4, tcp6, tcp-client ... are TCP; everything else is UDP. */
    private static boolean isTcp(String proto) {
        return proto.toLowerCase(java.util.Locale.ROOT).startsWith("tcp");
    }

    private void keep(String line) {
        if (custom.length() > 0) {
            custom.append('\n');
        }
        custom.append(line);
    }
}
