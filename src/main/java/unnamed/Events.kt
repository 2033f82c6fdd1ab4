package unnamed

/** EventBus events (org.greenrobot.eventbus). */

/** Posted by the privacy page: agree or disagree. */
class AgreePrivacyEvent {
    var agree = false
}

/** Posted before a page is opened over the others. */
class PageFinishEvent

/** Posted by the splash once the server list has arrived. */
class ServerListReadyEvent

/** Posted by the server list after a node is chosen. */
class ConnectEvent

/** Posted when every node has been pinged. */
class DelayRefreshEvent

/** Posted by the error page's retry button. */
class CloseEvent

/** Posted when the user confirms switching to the node chosen while connected. */
class ServerReConnectEvent

/** Posted once the old tunnel is down, to connect to the newly chosen node. */
class ServerRealConnectEvent
