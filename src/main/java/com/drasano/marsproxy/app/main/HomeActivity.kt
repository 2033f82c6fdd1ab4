/*
 * Runs the home screen's VPN connection cycle: a tap passes a debounce, a network check and a
 * country/whitelist check, and then the shared MarsApp.connectionState decides whether to stop,
 * start or hold the current attempt. To start, the presenter loads a server config, and
 * decodeListener hands its text to startVpn. startVpn asks for VPN consent if needed (resuming in
 * onActivityResult through pendingConfig), parses the config into an OpenVPN profile and starts
 * it. OpenVPN status callbacks in updateState set the state to CONNECTED or DISCONNECTED, and the
 * presenter's connectState LiveData redraws the views. Two companion timers limit a connect
 * attempt to 60 s and the post-connect ad wait to 45 s. EventBus events and local broadcasts
 * trigger server switches, reconnects and stops.
 */
package com.drasano.marsproxy.app.main

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.RemoteException
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.drasano.marsproxy.MarsApp
import com.drasano.marsproxy.app.base.BaseAdActivity
import com.drasano.marsproxy.app.other.AboutActivity
import com.drasano.marsproxy.app.other.FeedBackActivity
import com.drasano.marsproxy.app.other.LocalsActivity
import com.drasano.marsproxy.app.other.SettingsActivity
import com.drasano.marsproxy.app.other.WebActivity
import com.drasano.marsproxy.app.selectproxy.SelectActivity
import com.drasano.marsproxy.app.service.ProxyConnectService
import com.tencent.mmkv.MMKV

import de.blinkt.openvpn.OpenVpnApi
import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.core.ConfigParser
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.IOpenVPNServiceInternal
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.VpnStatus

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.AdCacheStore
import unnamed.AdConfig
import unnamed.AdConfigChecker
import unnamed.AppUtils
import unnamed.ClickUtils
import unnamed.CloseEvent
import unnamed.ConnectEvent
import unnamed.ConnectRepository
import unnamed.ConnectState
import unnamed.DecodeListener
import unnamed.DelayRefreshEvent
import unnamed.DeviceUtils
import unnamed.DialogBuilder
import unnamed.FlagLoader
import unnamed.HomeBinding
import unnamed.HomePresenter
import unnamed.InterstitialAdManager
import unnamed.MarsLog
import unnamed.ProxyConnectManager
import unnamed.ServerReConnectEvent
import unnamed.ServerRealConnectEvent

/**
 * Adds itself as a VpnStatus state and byte-count listener in bindVpnService and removes itself in
 * onDestroy; subclasses must implement showExitHint and may override the onProxy and onAdDismissed
 * hooks.
 */
abstract class HomeActivity: BaseAdActivity(), VpnStatus.StateListener, VpnStatus.ByteCountListener {

    /**
     * These live in the companion, so a recreated activity sees the same timers, ad flag and
     * pending config; initTimers replaces both timers each time initBinding runs.
     */
    companion object {
        var connectTimer: CountDownTimer? = null
        var adTimer: CountDownTimer? = null
        /**
         * Set true in updateState on a fresh CONNECTED and cleared only by onAdFinished; while
         * true, checkAndConnect, reconnectIfNeeded and the connectState observer return at once.
         */
        var adShowing: Boolean = false
        /**
         * Holds the last decoded config so onActivityResult can resume after the consent dialog;
         * connect() resets it to "NULL", which startVpn matches case-insensitively and answers
         * with disconnectVpn.
         */
        var pendingConfig: String? = "NULL"
    }
    
    /**
     * Registered in registerHomeReceiver with RECEIVER_NOT_EXPORTED; it dispatches on the intent
     * action and ignores any action it does not list.
     */
    inner class HomeReceiver : BroadcastReceiver() {
        
        override fun onReceive(context: Context, intent: Intent) {
            // An intent with no action is dropped here before any branch runs.
            when(intent.action ?: return) {
                "home_broadcast" -> {
                    // Only broadcast_type 1 disconnects; a missing extra reads as 0 and falls into
                    // the empty branch.
                    when(intent.getIntExtra("broadcast_type", 0)) {
                        1 -> {
                            onBroadcastDisconnect()
                        }
                        else -> {
                        }
                    }
                }
                "free_connect_time_broadcast" -> {
                    getPresenter()?.updateFreeTime()
                }
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS -> {
                    // Only the "homekey" reason counts as leaving the app, so other system dialog
                    // closes do not cancel an attempt in progress.
                    if (intent.getStringExtra("reason") == "homekey") {
                        onLeaveHome()
                    }
                }
                "home_broadcast_stop" -> {
                    // Passing true runs the full disconnectVpn path, which stops the service and
                    // removes the saved profile.
                    stopVpn(true)
                }
            }
        }
    }

    private var binding: HomeBinding? = null

    private var presenter: HomePresenter? = null
    private var homeReceiver: HomeReceiver? = null

    /**
     * Null until serviceConnection reports a bind; disconnectVpn picks its stop path by this
     * value, and onDestroy unbinds only when it is set.
     */
    private var vpnService: IOpenVPNServiceInternal? = null
    private var profileManager: ProfileManager? = null
    private var vpnProfile: VpnProfile? = null
    /**
     * These four fields use "NULL" as the default that MMKV decodeString returns when a key is
     * missing.
     */
    protected var connectionId: String = "NULL"
    protected var serverId: String = "NULL"
    private var city: String = "NULL"
    protected var imageUrl: String = "NULL"
    /**
     * Read by tryConnect's one-second debounce and also reset by startConnecting, so a tap just
     * after an attempt starts is ignored too.
     */
    private var lastClickTime: Long = 0L
    private var lastBackPressTime: Long = 0L
    /**
     * Set when a DISCONNECTED to CONNECTING switch starts; the CONNECTING branch of connect()
     * measures the 40 s grace period from it.
     */
    private var connectStartTime: Long = 0L

    /**
     * After a server switch, this makes the next DISCONNECTED state post ServerRealConnectEvent
     * instead of calling onDisconnectedState, and the observer then clears it.
     */
    protected var needsReconnect:Boolean = false

    /**
     * True during the 2 s delayed stop in connect(); connect() and the EventBus handlers return
     * early while it is set, so no new attempt overlaps the stop.
     */
    private var isStopping:Boolean = false

    /**
     * Shared by bindVpnService and startVpn, so both binds update the same vpnService field.
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            setVpnService(IOpenVPNServiceInternal.Stub.asInterface(service))
        }

        override fun onServiceDisconnected(name: ComponentName) {
            setVpnService(null)
        }
    }

    /**
     * Codes in use: 257 closes the drawer and 259 runs checkAndConnect; 260 and 261 only clear
     * their own queued copies.
     */
    @SuppressLint("HandlerLeak")
    protected var handler:Handler = object : Handler() {
        
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what) {
                257 -> {
                    // Drops any other queued close requests, so several quick drawer taps lead to
                    // one close.
                    removeMessages(257)
                    val binding:HomeBinding? = getBinding()
                    if (binding != null && binding.drawer.isDrawerOpen(binding.content.navHost)) {
                        binding.drawer.closeDrawers()
                    }
                }
                259 -> {
                    removeMessages(259)
                    // Scheduled by registerHomeReceiver for auto-connect; going through
                    // checkAndConnect keeps the network, ad and country checks in force.
                    checkAndConnect()
                }
                260 -> {
                    removeMessages(260)
                }
                261 -> {
                    removeMessages(261)
                    return
                }
            }
        }
    }

    /**
     * Passed to presenter.loadServerConfig by startConnecting; it receives the decoded config text
     * or a failure status.
     */
    val decodeListener = object : DecodeListener {
        override fun onDecodeFinish(config: String?, status: DecodeListener.Status) {
            MarsLog.log("TAG_OP_STATUS", "OnDecodeFileFinish " + status)
            if (status == DecodeListener.Status.SUCCESS && config != null) {
                // Stored first, so that if startVpn has to show the consent dialog,
                // onActivityResult can retry with the same text.
                pendingConfig = config
                startVpn(config)
            } else {
                // On failure the timeout stops; the rest runs only if the attempt is still
                // CONNECTING, so a user who already stopped is not sent to the server list.
                connectTimer?.cancel()
                if (MarsApp.connectionState == ConnectState.CONNECTING) {
                    startActivity(Intent(this@HomeActivity, SelectActivity::class.java))
                    MarsApp.connectionState = ConnectState.DISCONNECTED
                    getPresenter()?.resetConnectState()
                }
            }
        }
    }

    fun getBinding(): HomeBinding? {
        return binding
    }

    fun setVpnService(vpnService: IOpenVPNServiceInternal?) {
        this.vpnService = vpnService
    }

    fun getPresenter(): HomePresenter? {
        return presenter
    }

    /**
     * Setting isFirstRun makes updateState treat the first NOPROCESS or CONNECTED report after
     * binding as the service's existing state, with no ad, timer or result log.
     */
    private fun bindVpnService() {
        try {
            MarsApp.isFirstRun = true
            VpnStatus.addStateListener(this)
            VpnStatus.addByteCountListener(this)
            val intent = Intent(this, OpenVPNService::class.java)
            intent.action = OpenVPNService.START_SERVICE
            // BIND_AUTO_CREATE creates the OpenVPN service if it is not running; failures are only
            // printed.
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Attaches the drawer items, a drawer toggle, and two debounced buttons that open the locale
     * screen or call tryConnect.
     */
    private fun bindListeners() {
        bindClickListeners()
        val homeBinding = binding
        if (homeBinding != null) {
            homeBinding.menuButton.setOnClickListener {
                if (!homeBinding.drawer.isDrawerOpen(homeBinding.content.navHost)) {
                    homeBinding.drawer.openDrawer(homeBinding.content.navHost)
                } else {
                    homeBinding.drawer.closeDrawer(homeBinding.content.navHost)
                }
            }
        }
        binding?.localsButton?.setOnClickListener { view ->
            if (!ClickUtils.isFastClick(view)) {
                startActivity(Intent(this, LocalsActivity::class.java))
            }
        }
        binding?.connectButton?.setOnClickListener { view ->
            if (!ClickUtils.isFastClick(view)) {
                // tryConnect adds a second, one-second time check on top of isFastClick.
                tryConnect()
            }
        }
    }

    /**
     * Each drawer item starts its action and then calls closeDrawerDelayed, which closes the
     * drawer 100 ms later through handler message 257.
     */
    private fun bindClickListeners() {
        binding?.content?.closeItem?.setOnClickListener {
            closeDrawerDelayed()
        }
        binding?.content?.speedTestItem?.setOnClickListener {
            // The speed test screen opens only when a network is available, but the drawer closes
            // either way.
            if (AppUtils.isNetworkAvailable(this)) {
                val intent = Intent(this, SelectActivity::class.java)
                // The run_speed_test extra asks SelectActivity to start with a speed test instead
                // of a plain server list.
                intent.putExtra("run_speed_test", true)
                startActivity(intent)
            }
            closeDrawerDelayed()
        }
        binding?.content?.serverItem?.setOnClickListener { view ->
            if (!ClickUtils.isFastClick(view)) {
                startActivity(Intent(this, SelectActivity::class.java))
            }
            closeDrawerDelayed()
        }
        binding?.content?.feedbackItem?.setOnClickListener {
            startActivity(Intent(this, FeedBackActivity::class.java))
            closeDrawerDelayed()
        }
        binding?.content?.rateItem?.setOnClickListener {
            AppUtils.rateApp(this)
            closeDrawerDelayed()
        }
        binding?.content?.shareItem?.setOnClickListener {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, getString(com.drasano.marsproxy.R.string.k4))
            // Sends the share text through the system chooser, so the user picks the receiving
            // app.
            val chooser = Intent.createChooser(intent, getString(com.drasano.marsproxy.R.string.k3))
            startActivity(chooser)
            closeDrawerDelayed()
        }
        binding?.content?.privacyItem?.setOnClickListener {
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtra("intent_url", "https://app.vpnapp.example/PrivacyPolicy.html")
            startActivity(intent)
            closeDrawerDelayed()
        }
        binding?.content?.helpItem?.setOnClickListener {
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtra("intent_url", "https://app.vpnapp.example/Help.html")
            startActivity(intent)
            closeDrawerDelayed()
        }
        binding?.content?.aboutItem?.setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
            closeDrawerDelayed()
        }
        binding?.content?.settingsItem?.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
            closeDrawerDelayed()
        }
        binding?.content?.tipItem?.setOnClickListener {
            // Shows a 2.5 s toast with a 300 ms animation through DialogBuilder rather than an
            // Android Toast.
            DialogBuilder.toast(this).duration(2500L).animDuration(300).message(com.drasano.marsproxy.R.string.jz).show()
            closeDrawerDelayed()
        }
    }

    /**
     * Called when a stop begins, so the screen shows the idle view during the 2 s before
     * disconnectVpn actually runs.
     */
    private fun resetHomeViews() {
        binding?.timeView?.visibility = View.GONE
        binding?.statusText?.text = getString(com.drasano.marsproxy.R.string.jr)
        binding?.animView?.cancelAnimation()
        binding?.animView?.visibility = View.GONE
        binding?.connectView?.visibility = View.VISIBLE
        binding?.connectView?.playAnimation()
    }

    /**
     * The gap must be strictly over 1000 ms: taps at 0 ms and 800 ms start one check, while a tap
     * at 1200 ms starts a second.
     */
    protected fun tryConnect() {
        if (System.currentTimeMillis() - lastClickTime > 1000L) {
            lastClickTime = System.currentTimeMillis()
            checkAndConnect()
        }
    }

    private fun checkAndConnect() {
        // While the post-connect ad is up, taps are ignored so the ad flow is not cut short.
        if (adShowing) {
            return
        }

        // Lacking a network blocks only new connections; when CONNECTED the tap still goes
        // through, so the user can disconnect while offline.
        if (
            !AppUtils.isNetworkAvailable(applicationContext) &&
            MarsApp.connectionState != ConnectState.CONNECTED
        ) {
            presenter?.showConnectError(2)
            return
        }

        // Two sources are checked: the locale's region and AppUtils.getCountry, and either one can
        // block; both are lowercased before the test.
        var currentCountry = Locale.getDefault().country
        var systemCountry = AppUtils.getCountry(this).lowercase(Locale.ROOT)

        // block_country is one string searched with contains, so a stored "xx,yy" blocks a locale
        // region "YY" once it is lowercased to "yy".
        var blockCountries = MMKV.mmkvWithID("vpn_settings")
            .decodeString("block_country", "NULL")
            .lowercase(Locale.ROOT)

        // The whitelist is also a contains search, here for the device's unique id; a match
        // connects whatever the country.
        var whiteList = MMKV.mmkvWithID("vpn_settings")
            .decodeString("block_white", "NA")

        var uniqueId = DeviceUtils.getUniqueId(this)

        // Whitelisted devices skip the country block
        if (whiteList.contains(uniqueId)) {
            connect()
        }
        else if (
            // An empty country code is no country, and a contains test would match it anywhere.
            (currentCountry.isNotEmpty() && blockCountries.contains(currentCountry.lowercase(Locale.ROOT))) ||
            (systemCountry.isNotEmpty() && blockCountries.contains(systemCountry))
        ) {
            presenter?.showBlockedDialog()
        }
        else {
            connect()
        }
    }

    /**
     * Acts on the shared state: CONNECTED starts a delayed stop, DISCONNECTED starts an attempt,
     * CONNECTING either reminds the user or gives up, and DISCONNECTING does nothing.
     */
    private fun connect() {
        if (isStopping) {
            return
        }
        MarsLog.log("TAG_connectStart", "=== " + MarsApp.connectionState)
        
        when(MarsApp.connectionState) {
            ConnectState.CONNECTED -> {
                try {
                    // The flag and the DISCONNECTING state are set before the delay, so taps and
                    // events within the next 2 s are refused.
                    isStopping = true
                    MarsApp.connectionState = ConnectState.DISCONNECTING
                    // Clears every queued message and callback, including a pending auto-connect
                    // (259) or toast hide, so none of them runs during the stop.
                    handler.removeCallbacksAndMessages(null)
                    // After 2000 ms the VPN is fully stopped, the subclass hook runs, and only
                    // then does isStopping clear.
                    handler.postDelayed({
                        stopVpn(true)
                        onProxyDisconnect()
                        isStopping = false
                    }, 2000L)
                    resetHomeViews()
                } catch (e: Exception) {
                    // If scheduling throws, the flag is cleared here so later taps are not locked
                    // out.
                    isStopping = false
                }
            }
            ConnectState.DISCONNECTED -> {
                // The shared duration fields are zeroed before the presenter sees CONNECTING, so
                // the timer view starts from zero.
                AdConfig.connectTime = "00:00"
                AdConfig.connectTimeFull = "00:00:00"
                AdConfig.connectDuration = 0L
                MarsApp.connectionState = ConnectState.CONNECTING
                presenter?.resetConnectState()
                
                // Discards the last server's config, so a consent result that arrives before the
                // new decode reaches startVpn with "NULL" and disconnects.
                pendingConfig = "NULL"
                
                // Cancel then start restarts the 60 s timeout from zero, even if a previous
                // countdown was still running.
                connectTimer?.cancel()
                connectTimer?.start()
                connectStartTime = System.currentTimeMillis()
                startConnecting()
            }
            ConnectState.CONNECTING -> {
                // Within 40 s a second tap only flashes the toast view for 1.5 s; for example, a
                // tap 10 s in shows it, and a tap 45 s in stops the VPN, shows error 1, calls
                // onProxyCancel and logs result 2.
                if (System.currentTimeMillis() - connectStartTime < 40000L) {
                    val toastView = binding?.toastView
                    // The visibility check stops repeated taps from stacking hide callbacks while
                    // the toast view is already shown.
                    if (toastView != null && toastView.visibility == View.GONE) {
                        toastView.visibility = View.VISIBLE
                        handler.postDelayed({
                            toastView.visibility = View.GONE
                        }, 1500L)
                    }
                    return
                }
                stopVpn(true)
                presenter?.showConnectError(1)
                onProxyCancel()
                ProxyConnectManager.getInstance().logConnectResult(this, 2)
            }
            else -> {}
        }
    }

    /**
     * Runs only after a successful decode or a granted consent, and goes on only while the state
     * is still CONNECTING.
     */
    private fun startVpn(config: String) {
        val context = MarsApp.appContext
        // VpnService.prepare returns an intent when the user has not yet allowed this app to run a
        // VPN, and null once consent is granted.
        val intent = VpnService.prepare(context)
        
        if (intent != null) {
            try {
                // Request code 257 comes back in onActivityResult; the timeout is paused so time
                // spent in the system dialog does not count, and onActivityResult restarts it.
                startActivityForResult(intent, 257)
                connectTimer?.cancel()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }
        
        if ("NULL".equals(config, ignoreCase = true)) {
            disconnectVpn()
            return
        }
        
        // If the user stopped during the decode or the dialog, the config is dropped without
        // binding or starting anything.
        if (MarsApp.connectionState != ConnectState.CONNECTING) {
            return
        }
        
        try {
            val serviceIntent = Intent(this, OpenVPNService::class.java)
            serviceIntent.action = OpenVPNService.START_SERVICE
            // Binding here as well means vpnService is available when disconnectVpn runs later.
            bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE)
            
            // The config text is parsed as UTF-8 by ConfigParser, and convertProfile turns it into
            // a VpnProfile.
            val inputStream = ByteArrayInputStream(config.toByteArray(StandardCharsets.UTF_8))
            val bufferedReader = BufferedReader(
                InputStreamReader(inputStream, StandardCharsets.UTF_8)
            )
            
            val configParser = ConfigParser()
            configParser.parseConfig(bufferedReader)
            vpnProfile = configParser.convertProfile()
            // The profile is named after Build.MODEL, and both this method and disconnectVpn look
            // it up again by that name.
            vpnProfile?.mName = Build.MODEL

            var allowLan = MMKV.mmkvWithID("vpn_settings")
                .decodeBool("allow_lan", false)
            
            // Stores the first connection's server name for other code that reads connection_data.
            MMKV.mmkvWithID("connection_data").encode("server_ip", vpnProfile?.mConnections?.get(0)?.mServerName)
            
            // The allow_lan setting, false by default, decides whether local network traffic may
            // bypass the tunnel.
            vpnProfile?.mAllowLocalLAN = allowLan
            
            // The profile is added, the list saved and the profile saved before starting, so
            // ProfileManager can find it by name afterwards.
            profileManager = ProfileManager.getInstance(context)
            profileManager?.addProfile(vpnProfile)
            profileManager?.saveProfileList(context)
            ProfileManager.saveProfile(context, vpnProfile)
            
            vpnProfile = profileManager?.getProfileByName(Build.MODEL)
            // The raw config text is started through OpenVpnApi; progress comes back as VpnStatus
            // reports to updateState.
            OpenVpnApi.startVpn(context, config)
            
        } catch (e: Exception) {
            // Any failure in parsing or starting resets state through disconnectVpn, so the screen
            // does not stay in CONNECTING.
            e.printStackTrace()
            disconnectVpn()
        }
    }

    /**
     * Always broadcasts the stop, marks the profile and shared state as disconnected, and cancels
     * the timeout before stopping the tunnel.
     */
    private fun disconnectVpn() {
        presenter?.sendConnectStopBroadcast()
        
        ProfileManager.setConntectedVpnProfileDisconnected(this)
        MarsApp.connectionState = ConnectState.DISCONNECTED
        presenter?.resetConnectState()
        
        connectTimer?.cancel()
        
        // With a bound service, stopVPN goes through the binder and the Build.MODEL profile is
        // removed; each step's exception is only printed.
        if (vpnService != null) {
            try {
                vpnService?.stopVPN(true)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
            
            try {
                val context = MarsApp.appContext
                profileManager = ProfileManager.getInstance(context)
                vpnProfile = profileManager?.getProfileByName(Build.MODEL)
                profileManager?.removeProfile(context, vpnProfile)
            } catch (e:Exception) {
                e.printStackTrace()
            }
        }
        else {
            // Without a binding, the static OpenVPNService.stopVPN is used and the presenter's
            // state and server info are refreshed a second time.
            OpenVPNService.stopVPN()
            presenter?.resetConnectState()
            presenter?.sendConnectStopBroadcast()
            presenter?.updateServerInfo(city, "")
        }
    }

    /**
     * Reads the selected server from the connection_data store; it runs on every resume and on
     * DelayRefreshEvent.
     */
    private fun loadConnectionInfo() {
        presenter?.resetConnectState()
        var connectionData = MMKV.mmkvWithID("connection_data")
        connectionId = connectionData.decodeString("id", "NULL")
        serverId = connectionData.decodeString("server_id", "NULL")
        city = connectionData.decodeString("city", "NULL")
        imageUrl = connectionData.decodeString("image", "NULL")
        binding?.content?.cityView?.text = city
        
        FlagLoader.loadFlag(this, binding?.content?.imageView, imageUrl)
        presenter?.updateServerInfo(city, "")
        
        // The delay view changes only when a list entry's id equals connectionId; if several
        // match, the last one's delay is shown.
        for (serverBean in AdConfig.jiedianListWithDelayDefault) {
            if (serverBean.id == connectionId) {
                binding?.delayView?.setTexts(serverBean.delay.toString(), "ms")
            }
        }
    }

    /**
     * Creates both timers; neither runs until start is called.
     */
    private fun initTimers() {
        // Counts 60 s in 1 s ticks and cancels itself on the first tick after the state leaves
        // CONNECTING.
        connectTimer = object : CountDownTimer(60000L, 1000L) {
            override fun onFinish() {
                // On timeout the VPN is stopped, error 0 is shown, onProxyFailed runs and result 3
                // is logged with CONNECT_TIME_OUT.
                try {
                    stopVpn(true)
                    presenter?.showConnectError(0)
                    onProxyFailed()
                    ProxyConnectManager.getInstance().logConnectResult(this@HomeActivity, 3, "CONNECT_TIME_OUT")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                if (MarsApp.connectionState != ConnectState.CONNECTING) {
                    connectTimer?.cancel()
                }
            }
        }
        
        // Started on a fresh CONNECTED; whichever comes first, the onFinish at 45 s or an early
        // exit from onTick, calls onAdFinished, which acts only once.
        adTimer = object : CountDownTimer(45000L, 1000L) {
            override fun onFinish() {
                onAdFinished()
            }

            override fun onTick(millisUntilFinished: Long) {
                // With the ad position disabled, the first tick ends the wait; when enabled, the
                // first 5 s pass (until fewer than 40000 ms remain) before the wait ends on no
                // cached ad or a finished one. For example, at 39 s left with no cached ad the
                // wait ends.
                if (AdConfigChecker.isEnabled(AdConfig.AdPosition.CONNECTENTERAD)) {
                    if (millisUntilFinished < 40000L) {
                        val adState = AdConfig.AdState.CHAYE_ON
                        if (AdCacheStore.hasAd(adState)) {
                            if (AdCacheStore.getHolder(adState)?.ad?.isFinish() ?: false) {
                                onAdFinished()
                            }
                        }
                        else {
                            onAdFinished()
                        }
                    }
                }
                else {
                    onAdFinished()
                }
            }
        }
    }

    /**
     * Also called on a RECONNECTING report; the config arrives later through decodeListener.
     */
    private fun startConnecting() {
        lastClickTime = System.currentTimeMillis()
        AdConfig.connectDuration = 0L
        AdConfig.connectTime = "00:00"
        AdConfig.connectTimeFull = "00:00:00"
        presenter?.loadServerConfig(decodeListener)
    }

    /**
     * Passing false only marks DISCONNECTED, refreshes the presenter and cancels the timeout,
     * without touching the service; this fits cases where no tunnel was started.
     */
    private fun stopVpn(disconnect: Boolean) {
        if (disconnect) {
            disconnectVpn()
        }
        else {
            MarsApp.connectionState = ConnectState.DISCONNECTED
            presenter?.resetConnectState()
            connectTimer?.cancel()
        }
    }

    /**
     * After stopVpn(true) the state is DISCONNECTED, so checkAndConnect reaches connect()'s
     * DISCONNECTED branch and starts a new attempt, unless it is blocked or a stop is still
     * running.
     */
    private fun reconnectIfNeeded() {
        if (adShowing) {
            return
        }
        
        if (
            MarsApp.connectionState == ConnectState.CONNECTED ||
            MarsApp.connectionState == ConnectState.CONNECTING
        ) {
            stopVpn(true)
        }
        
        checkAndConnect()
    }

    /**
     * Called once from onCreate; besides the receiver it binds the VPN service, loads presenter
     * data, schedules any auto-connect and starts observing.
     */
    private fun registerHomeReceiver() {
        var intentFilter = IntentFilter()
        intentFilter.addAction("home_broadcast")
        intentFilter.addAction("free_connect_time_broadcast")
        intentFilter.addAction("home_broadcast_stop")
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        ContextCompat.registerReceiver(this, homeReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        bindVpnService()
        presenter?.initData()
        
        // hasTrial is set by onLeaveHome when an attempt was cut off, so it is retried 1 s after
        // the screen is created again and the flag is cleared.
        if (MarsApp.hasTrial) {
            MarsApp.hasTrial = false
            handler.sendEmptyMessageDelayed(259, 1000L)
        }
        else if (
            (getIntent()?.getBooleanExtra("allow_auto_connect", false) ?: false) &&
            MarsApp.connectionState != ConnectState.CONNECTED
        ) {
            // An allow_auto_connect extra starts a connect after 2 s, unless the tunnel is already
            // up.
            handler.sendEmptyMessageDelayed(259, 2000L)
        }
        
        observeViewModel()
    }

    private fun observeViewModel() {
        // This LiveData is used as a tick. Its value is ignored and the shared
        // AdConfig.connectTime is shown, skipping empty or "null" text.
        presenter?.connectTime?.observe(this, Observer<String> { _ ->
            if (!"".equals(AdConfig.connectTime, ignoreCase = true)) {
                // duration is read again before the empty and "null" text check, so a value that
                // changed after the first test is still checked.
                var duration = AdConfig.connectTime
                if (!TextUtils.isEmpty(duration) && !"null".equals(duration, ignoreCase = true)) {
                    binding?.timeView?.text = duration
                }
            }
        })
        
        // Values are ignored while the post-connect ad is showing, and null values are skipped.
        presenter?.connectState?.observe(this, Observer<ConnectState?> { state ->
            if (adShowing) {
                return@Observer
            }
            if (null == state) {
                return@Observer
            }
            
            when(state) {
                ConnectState.DISCONNECTED -> {
                    binding?.timeView?.text = "00:00"
                    binding?.downView?.setTexts("0", "Mb/s")
                    binding?.upView?.setTexts("0", "Mb/s")
                    binding?.timeView?.visibility = View.GONE
                    binding?.statusText?.text = getString(com.drasano.marsproxy.R.string.jn)
                    binding?.statusImage?.setImageResource(com.drasano.marsproxy.R.drawable.g1)
                    binding?.connectView?.cancelAnimation()
                    binding?.connectView?.visibility = View.GONE
                    binding?.animView?.visibility = View.VISIBLE
                    binding?.animView?.playAnimation()
                    // A DISCONNECTED value that follows a server switch posts
                    // ServerRealConnectEvent to connect to the new server; otherwise it calls the
                    // idle hook.
                    if (!needsReconnect) {
                        onDisconnectedState()
                    }
                    else {
                        EventBus.getDefault().post(ServerRealConnectEvent())
                        needsReconnect = false
                    }
                }
                // The connected view hides both animations and shows the timer view.
                ConnectState.CONNECTED -> {
                    binding?.statusText?.text = getString(com.drasano.marsproxy.R.string.jq)
                    binding?.statusImage?.setImageResource(com.drasano.marsproxy.R.drawable.fz)
                    binding?.timeView?.visibility = View.VISIBLE
                    binding?.connectView?.cancelAnimation()
                    binding?.connectView?.visibility = View.GONE
                    binding?.animView?.cancelAnimation()
                    binding?.animView?.visibility = View.GONE
                    onConnectedState()
                }
                ConnectState.CONNECTING -> {
                    binding?.timeView?.text = "00:00"
                    binding?.timeView?.visibility = View.GONE
                    binding?.statusText?.text = getString(com.drasano.marsproxy.R.string.jp)
                    binding?.connectView?.visibility = View.VISIBLE
                    binding?.connectView?.playAnimation()
                    binding?.animView?.cancelAnimation()
                    binding?.animView?.visibility = View.GONE
                    onConnectingState()
                }
                else -> {
                }
            }
        })
    }

    private fun onDisconnectedState() {
    }

    private fun onConnectedState() {
    }

    private fun onConnectingState() {
    }

    /**
     * Does nothing when connection_data_cache has no server id. One button only dismisses, and the
     * other posts ServerReConnectEvent to switch to the cached server.
     */
    private fun showStopVpnDialog() {
        var cachedId = MMKV.mmkvWithID("connection_data_cache").decodeString("id", "")
        if (cachedId.isNullOrEmpty()) {
            return
        }
        
        var layer = DialogBuilder.dialog(this)
            .contentView(com.drasano.marsproxy.R.layout.bh)
        
        // The dialog can also be dismissed by an outside touch or the back key, and then neither
        // action runs.
        layer.cancelableOnTouchOutside(true)
        layer.cancelableOnClickKeyBack(true)
        layer.backgroundColorRes(com.drasano.marsproxy.R.color.dq)
        layer.onClick(
            { _, _ ->
                layer.dismiss()
            },
            com.drasano.marsproxy.R.id.il
        )
        layer.onClick(
            { _, _ ->
                try {
                    EventBus.getDefault().post(ServerReConnectEvent())
                    layer.dismiss()
                } catch (e: Exception) {
                    layer.dismiss()
                }
            },
            com.drasano.marsproxy.R.id.sp
        )
        layer.show()
    }

    protected fun onBroadcastDisconnect() {
        disconnectVpn()
    }

    /**
     * The splash interstitial is chosen by MarsApp.isHotStart; setVip(true) here is paired with
     * setVip(false) in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        MarsApp.setVip(true)
        val adPosition = if (MarsApp.isHotStart) {
            AdConfig.AdPosition.SPLASHADHOT
        }
        else {
            AdConfig.AdPosition.SPLASHADCOLD
        }
        InterstitialAdManager.getInstance().show(this, adPosition)
        
        // EventBus is registered before the receiver and observers, so server events can reach
        // this screen from startup on.
        EventBus.getDefault().register(this)
        startService(Intent(this, ProxyConnectService::class.java))
        
        bindListeners()
        registerHomeReceiver()
    }

    /**
     * Closes a drawer left open before the screen went away, then reloads the selected server from
     * storage each time the screen returns.
     */
    override fun onResume() {
        super.onResume()
        
        val binding:HomeBinding? = getBinding()
        if (binding != null && binding.drawer.isDrawerOpen(binding.content.navHost)) {
            binding.drawer.closeDrawers()
        }
        loadConnectionInfo()
    }

    /**
     * With request 257 granted, the 60 s timeout restarts and startVpn runs again with
     * pendingConfig, now without the dialog; a denial or a null config only resets state.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 257) {
            if (resultCode == RESULT_OK) {
                val config = pendingConfig
                if (config == null) {
                    stopVpn(false)
                } else {
                    connectTimer?.cancel()
                    connectTimer?.start()
                    startVpn(config)
                }
            } else {
                stopVpn(false)
            }
        }
    }

    /**
     * Default no-op hooks for subclasses; param is unused in this class.
     */
    open fun onProxyDisconnect(param: Boolean = true) {
    }

    open fun onProxyCancel(param: Boolean = true) {
    }

    open fun onProxyFailed(param: Boolean = true) {
    }

    open fun onAdDismissed(param: Boolean) {
    }

    /**
     * The app has been on screen and goes to the background, so the next splash in this process is
     * a hot start (MarsApp.isHotStart chooses SPLASHADHOT over SPLASHADCOLD).
     */
    protected fun onAppBackground() {
        MarsApp.isHotStart = true
    }

    /**
     * Called on the first back press, alongside the toast asking for a second press.
     */
    abstract fun showExitHint()

    fun closeDrawerDelayed() {
        handler.sendEmptyMessageDelayed(257, 100L)
    }

    /**
     * Creates the binding, presenter, receiver and timers; later steps in onCreate read these
     * fields.
     */
    override fun initBinding() {
        binding = HomeBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        presenter = HomePresenter(this, ConnectRepository.getInstance())
        homeReceiver = HomeReceiver()
        initTimers()
    }

    /**
     * If an attempt is in progress it is stopped and hasTrial is set, so registerHomeReceiver
     * retries it the next time this screen is created.
     */
    protected fun onLeaveHome() {
        if (MarsApp.connectionState == ConnectState.CONNECTING) {
            onBroadcastDisconnect()
            MarsApp.hasTrial = true
        }
        // The hot-start flag is set only when no interstitial is on screen, since such an ad also
        // takes the app off this view.
        if (!InterstitialAdManager.getInstance().isAdShowing()) {
            onAppBackground()
        }
    }

    /**
     * Runs its body only while adShowing is true, so the adTimer's early exit and its onFinish
     * together call onAdDismissed once.
     */
    protected fun onAdFinished() {
        if (adShowing) {
            adShowing = false
            adTimer?.cancel()
            onAdDismissed(false)
        }
    }

    /**
     * An open drawer takes the back press first. Otherwise two presses within 2.5 s leave: for
     * example, presses at 0 s and 2 s exit, while a press at 3 s shows the hint again.
     */
    override fun onBackPressed() {
        val homeBinding = binding ?: return
        if (homeBinding.drawer.isDrawerOpen(homeBinding.content.navHost)) {
            homeBinding.drawer.closeDrawers()
            return
        }
        
        val now = System.currentTimeMillis()
        if (now - lastBackPressTime < 2500L) {
            onLeaveHome()
            super.onBackPressed()
        } else {
            Toast.makeText(this, "Click twice to exit the app!", Toast.LENGTH_SHORT).show()
            showExitHint()
        }
        // The time is recorded on every press that reaches here, so each hint restarts the 2.5 s
        // window.
        lastBackPressTime = now
    }

    /**
     * Undoes onCreate's registrations; receiver and unbind errors are swallowed, and unbind runs
     * only if the service connection was ever made.
     */
    override fun onDestroy() {
        MarsApp.setVip(false)
        
        EventBus.getDefault().unregister(this)
        
        try {
            if (homeReceiver != null) {
                unregisterReceiver(homeReceiver)
            }
        } catch (e:Exception) {
        }
        
        try {
            if (vpnService != null) {
                unbindService(serviceConnection)
            }
        } catch (e:Exception) {
        }

        presenter?.cleanup()

        VpnStatus.removeStateListener(this)
        VpnStatus.removeByteCountListener(this)
        
        ConnectRepository.getInstance().clear()
        
        super.onDestroy()
    }

    override fun setConnectedVPN(uuid: String?) {
    }

    /**
     * Forwards the per-interval byte deltas to the three-argument updateByteCount;
     * launchWhenResumed holds the work until the activity is resumed.
     */
    override fun updateByteCount(inBytes: Long, outBytes: Long, diffIn: Long, diffOut: Long) {
        lifecycleScope.launchWhenResumed {
            updateByteCount(diffIn, diffOut, this@HomeActivity)
        }
    }

    /**
     * VpnStatus may report on any thread, so the handling runs on the UI thread; only NOPROCESS,
     * RECONNECTING and CONNECTED are handled.
     */
    override fun updateState(state: String?, logmessage: String?, localizedResId: Int, level: ConnectionStatus?, intent: Intent?) {
        runOnUiThread {
            MarsLog.log("TAG_OP_STATUS", "-----" + state)
            if (state != null) {
                try {
                    when (state) {
                        "NOPROCESS" -> {
                            // The first report after binding gives the service's current state and
                            // is taken as is.
                            if (MarsApp.isFirstRun) {
                                MarsApp.isFirstRun = false
                                MarsApp.connectionState = ConnectState.DISCONNECTED
                                presenter?.resetConnectState()
                            } else {
                                // A drop while connected cancels the timeout, broadcasts the stop
                                // and marks DISCONNECTED; in other states only the presenter is
                                // refreshed.
                                if (MarsApp.connectionState == ConnectState.CONNECTED) {
                                    MarsLog.log("TAG_CONNECT_STATUS", "\u65ad\u5f00")
                                    connectTimer?.cancel()
                                    presenter?.sendConnectStopBroadcast()
                                    MarsApp.connectionState = ConnectState.DISCONNECTED
                                }
                                presenter?.resetConnectState()
                            }
                        }
                        "RECONNECTING" -> {
                            // Loads the server config again and zeroes the shared duration fields.
                            startConnecting()
                        }
                        "CONNECTED" -> {
                            if (MarsApp.isFirstRun) {
                                MarsApp.isFirstRun = false
                                MarsApp.connectionState = ConnectState.CONNECTED
                                presenter?.resetConnectState()
                            } else {
                                // A new connection sets adShowing to block taps and observer
                                // updates, preloads both ads, starts the 45 s ad timer and logs
                                // result 1.
                                adShowing = true
                                connectTimer?.cancel()
                                presenter?.onConnected()
                                MarsApp.connectionState = ConnectState.CONNECTED
                                presenter?.resetConnectState()
                                MarsLog.log("TAG_CONNECT_STATUS", "\u8fde\u63a5\u6210\u529f")
                                InterstitialAdManager.getInstance().preloadAd(
                                    this,
                                    AdConfig.AdType.AD_CHAYE,
                                    AdConfig.AdPosition.CONNECTAD
                                )
                                InterstitialAdManager.getInstance().preloadAd(
                                    this,
                                    AdConfig.AdType.AD_YUANSHENG,
                                    AdConfig.AdPosition.CONNECTREPORTAD
                                )
                                adTimer?.start()
                                ProxyConnectManager.getInstance().logConnectResult(this, 1)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Posted by the DISCONNECTED observer after a server switch; it tears down any current tunnel
     * and connects again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(event: ServerRealConnectEvent) {
        if (isStopping) {
            return
        }
        reconnectIfNeeded()
    }

    /**
     * Copies the cached server into connection_data, shows it, stops the VPN, and sets
     * needsReconnect so the DISCONNECTED observer posts ServerRealConnectEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(event: ServerReConnectEvent) {
        try {
            if (isStopping) {
                return
            }
            
            var cacheData = MMKV.mmkvWithID("connection_data_cache")
            connectionId = cacheData.decodeString("id", "NULL")
            serverId = cacheData.decodeString("server_id", "NULL")
            city = cacheData.decodeString("city", "NULL")
            imageUrl = cacheData.decodeString("image", "NULL")
            
            var connectionData = MMKV.mmkvWithID("connection_data")
            connectionData.encode("id", connectionId)
            connectionData.encode("server_id", serverId)
            connectionData.encode("city", city)
            connectionData.encode("image", imageUrl)
            
            binding?.content?.cityView?.text = city
            FlagLoader.loadFlag(this, binding?.content?.imageView, imageUrl)
            presenter?.updateServerInfo(city, "")
            
            stopVpn(true)
            needsReconnect = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(event: DelayRefreshEvent) {
        loadConnectionInfo()
    }

    /**
     * While CONNECTING or DISCONNECTED, reloads the selected server and reconnects; while
     * CONNECTED, asks the user first through showStopVpnDialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(event: ConnectEvent) {
        try {
            if (isStopping) {
                return
            }
            
            if (
                MarsApp.connectionState == ConnectState.CONNECTING ||
                MarsApp.connectionState == ConnectState.DISCONNECTED
            ) {
                var connectionData = MMKV.mmkvWithID("connection_data")
                connectionId = connectionData.decodeString("id", "NULL")
                serverId = connectionData.decodeString("server_id", "NULL")
                city = connectionData.decodeString("city", "NULL")
                imageUrl = connectionData.decodeString("image", "NULL")
                
                binding?.content?.cityView?.text = city
                FlagLoader.loadFlag(this, binding?.content?.imageView, imageUrl)
                presenter?.updateServerInfo(city, "")
                
                reconnectIfNeeded()
            }
            else if (MarsApp.connectionState == ConnectState.CONNECTED) {
                showStopVpnDialog()
            }
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starts a connection only if the state is DISCONNECTED; in any other state the event is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(event: CloseEvent) {
        try {
            if (isStopping) {
                return
            }
            
            if (MarsApp.connectionState == ConnectState.DISCONNECTED) {
                reconnectIfNeeded()
            }
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }
}
