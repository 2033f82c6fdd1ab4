// Stand-in for de.blinkt.openvpn.core.Connection (OpenVPN for Android, not served here): one remote server entry.
package de.blinkt.openvpn.core;

public class Connection {
    public String mServerName;
    public String mServerPort = "1194";
    public boolean mUseUdp = true;
}
