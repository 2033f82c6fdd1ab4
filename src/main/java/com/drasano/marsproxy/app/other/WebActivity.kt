/*
 * Opens the URL from the intent_url extra in a WebView built in code and added to the binding's
 * container. JavaScript, wide viewport, file access and zoom are on, and the on-screen zoom
 * buttons are hidden. The back button finishes the activity, and onDestroy tears the WebView down.
 */
package com.drasano.marsproxy.app.other

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import com.drasano.marsproxy.app.base.BaseActivity
import unnamed.ActivityWebBinding

class WebActivity : BaseActivity() {
    lateinit var binding: ActivityWebBinding
    override fun initBinding() {
        binding = ActivityWebBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initWebView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun initWebView() {
        binding.backButton.setOnClickListener { onBackClicked(this) }
        webView = WebView(this)
        var webSetting: WebSettings = webView.settings
        webSetting.javaScriptEnabled = true
        webSetting.useWideViewPort = true
        webSetting.displayZoomControls = false
        webSetting.allowFileAccess = true
        webSetting.setSupportZoom(true)//支持放大
        var url = intent.getStringExtra("intent_url")
        // The caller must supply intent_url; without it the !! throws NullPointerException during
        // onCreate.
        webView.loadUrl(url!!)
        binding.container.addView(webView)
    }

    companion object {
        fun onBackClicked(activity: WebActivity) {
            activity.finish()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Reading an unassigned lateinit property throws, so destroy runs only after initWebView
        // has created the view.
        if (::webView.isInitialized) {
            webView.destroy()
        }
    }
}
