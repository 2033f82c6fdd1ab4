// Stand-in for de.blinkt.openvpn.core.OpenVPNService (OpenVPN for Android, not served here): runs a VPN profile.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import de.blinkt.openvpn.VpnProfile;

/**
 * Does not build a device tunnel. A start opens a TCP connection to the profile's first remote, and
 * while it is up sends a small chunk each second and counts what the peer sends back. States and
 * byte counts are reported through VpnStatus only.
 */
public class OpenVPNService extends VpnService {

    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    /** Start-intent extra: UUID of the profile to run (see ProfileManager.get). */
    public static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.profileUUID";

    private static final String TAG = "OpenVPN";
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int TICK_MS = 1000;
    private static final byte[] CHUNK = "openvpn-keepalive\n".getBytes(StandardCharsets.US_ASCII);

    private static volatile OpenVPNService running;

    private Tunnel tunnel;

    private final IOpenVPNServiceInternal.Stub binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            // A replacing start stops the old connection itself, so both cases just stop.
            return stopTunnel();
        }
    };

    /** Stops the connection of the running service instance, if any. */
    public static void stopVPN() throws RemoteException {
        OpenVPNService service = running;
        if (service != null) {
            service.stopTunnel();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && START_SERVICE.equals(intent.getAction())) {
            return binder;
        }
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uuid = intent != null ? intent.getStringExtra(EXTRA_PROFILE_UUID) : null;
        VpnProfile profile = ProfileManager.get(this, uuid);
        if (profile == null || profile.mConnections == null || profile.mConnections.length == 0) {
            Log.w(TAG, "No profile to start for UUID " + uuid);
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        stopTunnel();
        Tunnel next = new Tunnel(profile);
        synchronized (this) {
            tunnel = next;
        }
        Thread thread = new Thread(next, "OpenVPNService");
        thread.setDaemon(true);
        thread.start();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopTunnel();
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    /**
     * Closes the current connection; its thread reports NOPROCESS as it ends, as the engine does
     * once its process exits. Answers whether one was running.
     */
    private boolean stopTunnel() {
        Tunnel current;
        synchronized (this) {
            current = tunnel;
            tunnel = null;
        }
        return current != null && current.close();
    }

    /**
     * One connection attempt. Reports are made while holding the VpnStatus lock and only until the
     * tunnel is closed, so no report can follow its NOPROCESS; a tunnel replaced by a new start
     * ends without one.
     */
    private final class Tunnel implements Runnable {
        private final VpnProfile profile;
        private final Socket socket = new Socket();
        private boolean finished;
        private boolean closed;

        Tunnel(VpnProfile profile) {
            this.profile = profile;
        }

        @Override
        public void run() {
            report("CONNECTING", "Connecting to server", ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
            Connection remote = profile.mConnections[0];
            try {
                socket.connect(new InetSocketAddress(remote.mServerName, Integer.parseInt(remote.mServerPort)), CONNECT_TIMEOUT_MS);
                socket.setSoTimeout(TICK_MS);
                synchronized (VpnStatus.class) {
                    if (closed) {
                        return;
                    }
                    ProfileManager.setConnectedVpnProfile(OpenVPNService.this, profile);
                    VpnStatus.setConnectedVPN(profile.getUUIDString());
                    VpnStatus.updateStateString("CONNECTED", "Connected to " + remote.mServerName, 0,
                            ConnectionStatus.LEVEL_CONNECTED);
                }
                exchange();
            } catch (IOException | RuntimeException e) {
                Log.i(TAG, "Connection to " + remote.mServerName + ":" + remote.mServerPort + " ended: " + e);
            } finally {
                finish();
            }
        }

        /** Once a second: send a chunk, read what the peer answers, report the running totals. */
        private void exchange() throws IOException {
            OutputStream out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[4096];
            long bytesIn = 0;
            long bytesOut = 0;
            while (!isFinished()) {
                long tickStart = System.currentTimeMillis();
                out.write(CHUNK);
                out.flush();
                bytesOut += CHUNK.length;
                try {
                    int n = in.read(buffer);
                    if (n < 0) {
                        return;
                    }
                    bytesIn += n;
                    while (in.available() > 0 && (n = in.read(buffer)) > 0) {
                        bytesIn += n;
                    }
                } catch (SocketTimeoutException e) {
                    // The peer did not answer within this tick; the connection stays up.
                }
                synchronized (VpnStatus.class) {
                    if (closed) {
                        return;
                    }
                    VpnStatus.updateByteCount(bytesIn, bytesOut);
                }
                long rest = TICK_MS - (System.currentTimeMillis() - tickStart);
                if (rest > 0) {
                    try {
                        Thread.sleep(rest);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }

        private void report(String state, String message, ConnectionStatus level) {
            synchronized (VpnStatus.class) {
                if (!closed) {
                    VpnStatus.updateStateString(state, message, 0, level);
                }
            }
        }

        private boolean isFinished() {
            synchronized (VpnStatus.class) {
                return closed;
            }
        }

        /** Stops reports and closes the socket, which ends the thread; false when already closed. */
        boolean close() {
            synchronized (VpnStatus.class) {
                if (closed) {
                    return false;
                }
                closed = true;
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // Closing is best effort; the thread ends on its next tick either way.
                }
                return true;
            }
        }

        /** Run by the thread as it ends: reports NOPROCESS once, unless a new start replaced it. */
        private void finish() {
            boolean replaced;
            synchronized (OpenVPNService.this) {
                replaced = tunnel != null && tunnel != this;
                if (tunnel == this) {
                    tunnel = null;
                }
            }
            synchronized (VpnStatus.class) {
                closed = true;
                if (finished) {
                    return;
                }
                finished = true;
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // Closing is best effort; the state is reported either way.
                }
                if (replaced) {
                    return;
                }
                ProfileManager.setConntectedVpnProfileDisconnected(OpenVPNService.this);
                VpnStatus.setConnectedVPN(null);
                VpnStatus.updateStateString("NOPROCESS", "No process running.", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
            }
        }
    }
}
