package com.drasano.marsproxy

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drasano.marsproxy.app.main.HomeActivity
import com.drasano.marsproxy.app.main.HomeAdActivity
import com.drasano.marsproxy.app.selectproxy.SelectActivity
import com.drasano.marsproxy.app.service.ProxyConnectService
import com.drasano.marsproxy.app.splash.PrivacyActivity
import com.drasano.marsproxy.app.splash.SplashActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ViewTarget
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.VpnStatus
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import standin.backend.StandInServer
import unnamed.AdCacheMap
import unnamed.AdConfig
import unnamed.ApiConfig
import unnamed.ConnectState
import unnamed.ThreadPool
import unnamed.VolleyRequests
import java.io.File
import java.time.Duration
import java.util.concurrent.ThreadPoolExecutor

/**
 * Runs the app as Android would in Robolectric, with the stand-in backend on 127.0.0.1, and does
 * the host's part: the services the app starts or binds are created here, and the app's static
 * state is put back between tests (Robolectric makes a new Application for each test, but keeps
 * the classes and their statics).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        lateinit var server: StandInServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StandInServer.start(0)
            System.setProperty(ApiConfig.BASE_URL_PROPERTY, server.baseUrl())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
        }
    }

    protected val app: Application get() = RuntimeEnvironment.getApplication()
    protected lateinit var vpnService: OpenVPNService
    protected var proxyService: ProxyConnectService? = null
    /** Whether the host runs the VPN service the app starts; off, the tunnel never comes up. */
    protected var hostRunsVpn = true
    private var startId = 1
    private val screens = ArrayList<ActivityController<out Activity>>()

    @Before
    fun hostUp() {
        // A device has an Android id; Robolectric's settings start empty.
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        vpnService = Robolectric.buildService(OpenVPNService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, OpenVPNService::class.java),
            vpnService.onBind(Intent(OpenVPNService.START_SERVICE))
        )
    }

    @After
    fun resetApp() {
        ShadowVpnService.setPrepareResult(Intent())
        leaveApp()
        waitFor("the pings Home started") { !AdConfig.isPinging }
        // Backend work still under way would otherwise land in the next test's app.
        VolleyRequests.get(app).requestQueue.run {
            cancelAll { true }
            stop()
        }
        val pool = ThreadPool.get(app) as ThreadPoolExecutor
        waitFor("the app's background work") { pool.activeCount == 0 && pool.queue.isEmpty() }
        OpenVPNService.stopVPN()
        waitFor("the tunnel to end") { Thread.getAllStackTraces().keys.none { it.name == "OpenVPNService" } }
        proxyService?.onDestroy()
        server.clearRequests()
        for (path in listOf("/app/config", "/ads/config", "/vps/list", "/vps/node", "/geoip/", "/feedback")) {
            server.failPath(path, false)
        }
        // Robolectric may hand the next test the same preferences: the app's stores start empty.
        File(app.dataDir, "shared_prefs").list()?.forEach {
            app.getSharedPreferences(it.removeSuffix(".xml"), Context.MODE_PRIVATE).edit().clear().commit()
        }
        resetStatics()
    }

    /** Runs what is due on the main looper and hands started services to their instances. */
    protected fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        deliverServices()
    }

    /** Moves the clock on, running what falls due. */
    protected fun advance(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        deliverServices()
    }

    /** Waits, in real time, for background work (network, tunnel) until the condition holds. */
    protected fun waitFor(what: String, condition: () -> Boolean) {
        repeat(1000) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("Timed out waiting for $what")
    }

    private fun deliverServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            when (intent.component?.className) {
                OpenVPNService::class.java.name -> if (hostRunsVpn) vpnService.onStartCommand(intent, 0, startId++)
                ProxyConnectService::class.java.name -> {
                    val service = proxyService
                        ?: Robolectric.buildService(ProxyConnectService::class.java, intent).create().get()
                    proxyService = service
                    service.onStartCommand(intent, 0, startId++)
                }
            }
        }
    }

    /** Launches the app from its launcher activity. */
    protected fun launch(): SplashActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return open(SplashActivity::class.java, intent)
    }

    /** Creates and shows an activity for the intent, as the system would. */
    protected fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(app, type)): T {
        val controller = Robolectric.buildActivity(type, intent).setup()
        screens.add(controller)
        idle()
        return controller.get()
    }

    /** Opens the activity the given one started last, which must be of the expected type. */
    protected fun <T : Activity> follow(from: Activity, expected: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity ?: fail("${from.javaClass.simpleName} started nothing") as Intent
        assertEquals(expected.name, intent.component?.className)
        return open(expected, intent)
    }

    /** Brings a screen back to the front, as when the one above it closes. */
    protected fun resume(activity: Activity) {
        screens.first { it.get() === activity }.pause().resume()
        idle()
    }

    /** Destroys a screen that has finished, as the system does soon after. */
    protected fun destroy(activity: Activity) {
        screens.first { it.get() === activity }.also { screens.remove(it) }.pause().stop().destroy()
        idle()
    }

    /** Closes every screen opened so far, as leaving the app does. */
    protected fun leaveApp() {
        screens.forEach { it.pause().stop().destroy() }
        screens.clear()
        idle()
    }

    /** The dialog on screen that holds the given view (ads' dialogs may have come and gone since). */
    protected fun dialogWith(viewId: Int): Dialog =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(viewId) != null }
            ?: fail("no dialog with ${app.resources.getResourceEntryName(viewId)} on screen") as Dialog

    protected fun latestToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** A first launch agreed: the privacy page is past, Home is on screen. */
    protected fun openHome(): HomeAdActivity {
        val splash = launch()
        // The splash goes on after 3 s of its clock; the configs take real time to arrive.
        waitFor("the configs") { AdConfig.nodeInfoList.isNotEmpty() && AdConfig.adsInfoList.isNotEmpty() }
        advance(1000)
        val privacy = follow(splash, PrivacyActivity::class.java)
        privacy.findViewById<View>(R.id.agree_button).performClick()
        advance(3000)
        val home = follow(splash, HomeAdActivity::class.java)
        closeAdDialog(home)
        waitFor("Home's first pings") { !AdConfig.isPinging && AdConfig.jiedianListWithDelayDefault.isNotEmpty() }
        return home
    }

    /** Connects from Home, granting the VPN consent when asked, and waits for the tunnel. */
    protected fun connect(home: HomeActivity) {
        home.findViewById<View>(R.id.connect_button).performClick()
        grantVpnConsent(home)
        waitFor("CONNECTED") { MarsApp.connectionState == ConnectState.CONNECTED }
    }

    /** Answers the system's VPN consent screen with OK, as the user would. */
    protected fun grantVpnConsent(home: HomeActivity) {
        waitFor("the VPN consent screen") { shadowOf(home).peekNextStartedActivityForResult() != null }
        val consent = shadowOf(home).nextStartedActivityForResult
        ShadowVpnService.setPrepareResult(null)
        shadowOf(home).receiveResult(consent.intent, Activity.RESULT_OK, null)
        idle()
    }

    /**
     * Closes the stand-in interstitial if one is on screen. The SDK shows interstitials in an
     * activity of its own, so the screen under it resumes as it closes.
     */
    protected fun closeAdDialog(under: Activity? = null) {
        val close = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            ?.let { findText(it.window!!.decorView, "Close") } ?: return
        close.performClick()
        idle()
        under?.let { resume(it) }
    }

    protected fun findText(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) {
                findText(root.getChildAt(i), text)?.let { return it }
            }
        }
        return null
    }

    private fun resetStatics() {
        MarsApp.isFirstRun = false
        MarsApp.connectionState = ConnectState.DISCONNECTED
        MarsApp.isHotStart = false
        MarsApp.setVip(false)
        MarsApp.hasTrial = false
        MarsApp.cacheMap = AdCacheMap()
        AdConfig.adsInfoList = ArrayList()
        AdConfig.nodeInfoList = ArrayList()
        AdConfig.jiedianListWithDelayDefault = ArrayList()
        AdConfig.jiedianListWithDelaySpeed = ArrayList()
        AdConfig.connectTime = "00:00"
        AdConfig.connectTimeFull = "00:00:00"
        AdConfig.connectDuration = 0L
        AdConfig.stopped = false
        AdConfig.isPinging = false
        AdConfig.isStopPing = false
        AdConfig.blockFlag = true
        AdConfig.AdPosition.CONNECTENTERAD.value = 4
        SplashActivity.hasNavigated = false
        HomeActivity.connectTimer?.cancel()
        HomeActivity.connectTimer = null
        HomeActivity.adTimer?.cancel()
        HomeActivity.adTimer = null
        HomeActivity.adShowing = false
        HomeActivity.pendingConfig = "NULL"
        HomeAdActivity.nativeAdShown = false
        SelectActivity.sortMode = SelectActivity.SortMode.DEFAULT
        for (holder in listOf("unnamed.CacheStore", "unnamed.VolleyRequests", "unnamed.ConnectRepository",
            "unnamed.ProxyConnectManager", "unnamed.AdManager", "unnamed.AdRepository", "unnamed.NativeAdPreloader",
            "unnamed.MarsSdk")) {
            setStatic(holder, "instance", null)
        }
        setStatic("unnamed.AdPreloader", "instance", null)
        setStatic("unnamed.InterstitialAdManager", "instance", null)
        setStatic("unnamed.ClickUtils", "lastClickTime", 0L)
        setStatic(EventBus::class.java.name, "defaultInstance", null)
        // One Application per process on a device: Glide is set up again for the next one.
        Glide.tearDown()
        setStatic(ViewTarget::class.java.name, "isTagUsedAtLeastOnce", false)
        for (field in listOf("unnamed.AdStatsTracker" to "stats", "unnamed.AdEventManager" to "listeners",
            "unnamed.AdStateController" to "listeners", VpnStatus::class.java.name to "stateListeners",
            VpnStatus::class.java.name to "byteCountListeners")) {
            when (val value = getStatic(field.first, field.second)) {
                is MutableMap<*, *> -> value.clear()
                is MutableCollection<*> -> value.clear()
            }
        }
        VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED)
        VpnStatus.updateByteCount(0, 0)
    }

    private fun getStatic(className: String, name: String): Any? =
        Class.forName(className).getDeclaredField(name).apply { isAccessible = true }.get(null)

    private fun setStatic(className: String, name: String, value: Any?) {
        Class.forName(className).getDeclaredField(name).apply { isAccessible = true }.set(null, value)
    }
}
