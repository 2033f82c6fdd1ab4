/*
 * Privacy consent screen that reports the user's choice as an AgreePrivacyEvent on the default
 * EventBus, which SplashActivity subscribes to. Agreeing clears PrivacyManager's pending flag,
 * turns VIP off, posts agree = true and closes only this screen. Disagreeing turns VIP on, posts
 * agree = false and finishes every activity. The VIP flag is set on before super.onCreate, so it
 * stays on while this screen is shown unless the user agrees.
 */
package com.drasano.marsproxy.app.splash

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.drasano.marsproxy.MarsApp
import com.drasano.marsproxy.app.base.BaseActivity
import org.greenrobot.eventbus.EventBus
import unnamed.ActivityPrivacyBinding
import unnamed.AgreePrivacyEvent
import unnamed.PrivacyManager

class PrivacyActivity : BaseActivity() {

    lateinit var binding: ActivityPrivacyBinding
    override fun initBinding() {
        binding = ActivityPrivacyBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    // Back is ignored on this screen.
    override fun onBackPressed() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        MarsApp.setVip(true)
        super.onCreate(savedInstanceState)
        initListeners()
    }

    fun initListeners() {
        binding.disagreeButton.setOnClickListener { onDisagreeClicked(it) }
        binding.agreeButton.setOnClickListener { onAgreeClicked(this, it) }
    }

    companion object {
        fun onDisagreeClicked(view: View) {
            val event = AgreePrivacyEvent()
            event.agree = false
            MarsApp.setVip(true)
            EventBus.getDefault().post(event)
            ActivityUtils.finishAllActivities()
        }

        fun onAgreeClicked(activity: PrivacyActivity, view: View) {
            // With the pending flag cleared, the next SplashActivity takes its non-privacy branch
            // and schedules the 3 s jump directly.
            PrivacyManager.setPrivacyPending(false)
            val event = AgreePrivacyEvent()
            MarsApp.setVip(false)
            event.agree = true
            EventBus.getDefault().post(event)
            activity.finish()
        }
    }
}
