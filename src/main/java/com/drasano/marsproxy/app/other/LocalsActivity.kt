/*
 * Shows the device's current connection details (IP, flag, city, region, coordinates) and a zoomed
 * map of that location in a WebView that cannot be touched. On creation the WebView is configured
 * first, then initData reads the stored server IP and flag code and asks ProxyConnectManager for
 * fuller location info. Only if that lookup succeeds do the text fields get filled and the map URL
 * get loaded. Once the page finishes, an injected script strips everything but the map. The
 * refresh button repeats the same lookup, and the back paths show an interstitial before closing.
 */
package com.drasano.marsproxy.app.other

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.drasano.marsproxy.MarsApp
import com.drasano.marsproxy.app.base.BaseActivity
import com.drasano.marsproxy.bean.LocalBean
import com.tencent.mmkv.MMKV
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ActivityLocalsBinding
import unnamed.AdConfig
import unnamed.ConnectState
import unnamed.FlagLoader
import unnamed.InterstitialAdManager
import unnamed.LocalInfoCallback
import unnamed.PageFinishEvent
import unnamed.ProxyConnectManager

class LocalsActivity : BaseActivity() {
    lateinit var binding: ActivityLocalsBinding
    private var webView: WebView? = null
    override fun initBinding(){
        binding = ActivityLocalsBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }
    override fun onBackPressed() {
        // The interstitial is requested before super finishes the activity, matching the back
        // button's order.
        InterstitialAdManager.getInstance().show(this, AdConfig.AdPosition.BACKAD)
        super.onBackPressed()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here is paired with unregistration in onDestroy so the bus holds no
        // reference after the activity is gone.
        EventBus.getDefault().register(this)
        setupWebView()
        initData()
    }
    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    private fun setupWebView() {
        try {
            webView = binding.webView
            webView?.settings?.javaScriptEnabled = true
            webView?.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    // The loading indicator is hidden either here or in onPageFinished, whichever
                    // is reached first.
                    if (newProgress == 100) {
                        binding.loading.visibility = View.GONE
                    }
                }
            }
            webView?.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    // The script runs only after the page has loaded, and itself waits 600 ms
                    // before hiding elements so the map container exists.
                    webView?.evaluateJavascript(hideNonMapScript) { }
                    binding.loading.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        webView?.setOnClickListener { }
        // Consume all touches so the map cannot be interacted with
        webView?.setOnTouchListener { _: View?, _: MotionEvent? -> true }
        // Refreshing re-reads the stored values and issues a new lookup; it does not reload the
        // current map directly.
        binding.refreshButton.setOnClickListener { initData() }
        binding.backButton.setOnClickListener {
            InterstitialAdManager.getInstance().show(this, AdConfig.AdPosition.BACKAD)
            finish()
        }
    }
    private fun initData() {
        val mmkv = MMKV.mmkvWithID("connection_data")
        // "NULL" is the sentinel for a missing value, so it is compared case-insensitively below.
        var ip = mmkv.decodeString("server_ip", "NULL")
        var code = mmkv.decodeString("image", "NULL")
        if (code != null) {
            code = code.lowercase(Locale.getDefault())
        }
        if (MarsApp.connectionState == ConnectState.CONNECTED) {
            // When connected and both stored values exist, the IP and flag are shown at once,
            // before the lookup returns.
            if (!"NULL".equals(ip, true) && !"NULL".equals(code, true)) {
                binding.ipText.text = ip
                FlagLoader.loadFlag(this, binding.flagImage, code)
            }
        }else{
            // While not connected, an empty IP is passed to the lookup instead of the stored
            // server IP.
            ip = ""
        }
        val connectManager = ProxyConnectManager.getInstance()
        connectManager.fetchLocalInfoAsync(this, ip!!, object : LocalInfoCallback {
            override fun onLoadSuccess(localInfo: LocalBean) {
               lifecycleScope.launch(Dispatchers.Main) {
                    // This block re-runs each time the activity reaches STARTED, so the fields and
                    // map are reapplied when the user returns to the screen.
                    repeatOnLifecycle(Lifecycle.State.STARTED) {
                        if (localInfo.localInfoFromMain.ip != null) {
                            binding.ipText.text = localInfo.localInfoFromMain.ip
                        }
                        if (localInfo.localInfoFromMain.country_code != null) {
                            val flagCode = localInfo.localInfoFromMain.country_code.lowercase(Locale.getDefault())
                            FlagLoader.loadFlag(this@LocalsActivity, binding.flagImage, flagCode)
                        }
                        binding.cityText.text = localInfo.localInfoFromMain.city
                        binding.regionText.text = localInfo.localInfoFromMain.region
                        binding.latitudeText.text = localInfo.localInfoFromMain.latitude
                        binding.longitudeText.text = localInfo.localInfoFromMain.longitude

                        webView?.loadUrl("https://www.google.com/maps/@" + localInfo.localInfoFromMain?.latitude + "," + localInfo.localInfoFromMain?.longitude + "," + "8z")
                    }
                }
            }
            override fun onLoadFailed() {
                // A failed lookup closes the screen rather than leaving partial data.
                finish()
            }
        })
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(pageFinishEvent: PageFinishEvent) {
    }
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
    // Hides every page element except the map and lets the map fill the view
    private val hideNonMapScript = "javascript:" +
            "setTimeout(function(){" +
            "document.querySelectorAll('body>div>div').forEach(function(value){" +
            "if(value.className != 'map'){" +
            "value.style.display='none'" +
            "}else{" +
            "value.style.display='block';" +
            "value.style.transform='none';" +
            "value.style.maxWidth='none';" +
            "value.style.maxHeight='none';" +
            "}" +
            "})},600);"


}
