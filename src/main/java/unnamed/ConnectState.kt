package unnamed

/**
 * The VPN connection state shared by Home, the service, the ads and the screens
 * (MarsApp.connectionState).
 */
enum class ConnectState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    DISCONNECTING
}
