/*
 * Shows an about screen with the app's version, a policy text drawn without underline, a privacy
 * button that opens WebActivity on a fixed page, and a close button that finishes the activity.
 * onCreate runs setVersionText and then setClickListeners. Both read the lateinit binding that
 * initBinding fills.
 */
package com.drasano.marsproxy.app.other

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Spannable
import android.text.Spanned
import android.text.TextPaint
import android.text.style.UnderlineSpan
import android.view.View
import com.drasano.marsproxy.R
import com.drasano.marsproxy.app.base.BaseActivity
import unnamed.AboutBinding
import unnamed.NotificationHelper

class AboutActivity : BaseActivity() {

    lateinit var binding: AboutBinding

    /**
     * Stays null until setVersionText runs. It falls back to "1.0.0" when the lookup throws
     * NameNotFoundException.
     */
    var version: String? = null

    override fun initBinding() {
        binding = AboutBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    @SuppressLint("SetTextI18n")
    fun setVersionText() {
        try {
            version = NotificationHelper.getVersionName(this)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            version = "1.0.0"
        }
        // For example, a version name of 2.3.1 is shown as V2.3.1.
        binding.versionText.text = "V$version"


        val noUnderlineSpan = NoUnderlineSpan()
        // Only a Spannable text can take a span; plain text keeps its layout styling. The span
        // runs from 0 to the full length, so it covers every character. INCLUSIVE_EXCLUSIVE
        // extends it to text inserted at the start but not at the end.
        if (binding.policyText.text is Spannable) {
            (binding.policyText.text as Spannable).setSpan(
                noUnderlineSpan,
                0,
                binding.policyText.text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }

    fun setClickListeners() {
        binding.privacyButton.setOnClickListener { view ->
            onPrivacyClick(this@AboutActivity, view)
        }

        binding.closeButton.setOnClickListener { view ->
            onCloseClick(this@AboutActivity, view)
        }
    }

    private fun onCloseClick(activity: AboutActivity, view: View) {
        activity.finish()
    }

    private fun onPrivacyClick(activity: AboutActivity, view: View) {
        // The address travels under the extra key "intent_url".
        val intent = Intent(activity, WebActivity::class.java)
        intent.putExtra("intent_url", "https://app.proxy-service.example/PrivacyPolicy.html")
        activity.startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // binding is lateinit, so initBinding must have run before this or the access throws.
        setVersionText()

        setClickListeners()
    }

    /**
     * Declared inner so it can reach the activity's resources. It keeps the UnderlineSpan type but
     * clears isUnderlineText, so the text is painted in R.color.bl with no line.
     */
    inner class NoUnderlineSpan : UnderlineSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.color =  resources.getColor(R.color.bl)
            ds.isUnderlineText = false
        }
    }
}
