/*
 * Shows four switches and keeps each one in step with a boolean key in the MMKV store with ID
 * vpn_settings, the store SplashActivity reads allow_auto_connect from. bindSettings reads the
 * stored values first, then attaches listeners that write each change straight back, then sets the
 * switches. The activity stays registered with the default EventBus from onCreate to onDestroy.
 */
package com.drasano.marsproxy.app.other

import android.os.Bundle
import com.drasano.marsproxy.app.base.BaseActivity
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ActivitySettingsBinding
import unnamed.PageFinishEvent

class SettingsActivity: BaseActivity() {

    lateinit var binding: ActivitySettingsBinding
    override fun initBinding() {
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        bindSettings()
    }

    fun bindSettings() {
        binding.backButton.setOnClickListener { onBackClicked(this) }
        // Missing keys read as false, so on a first launch every switch starts off.
        val mmkv = MMKV.mmkvWithID("vpn_settings")
        val allowLan = mmkv.decodeBool("allow_lan", false)
        val allowPush = mmkv.decodeBool("allow_push", false)
        val allowAutoConnect = mmkv.decodeBool("allow_auto_connect", false)
        val allowAutoRetry = mmkv.decodeBool("allow_auto_retry", false)
        binding.allowLanSwitch.setOnCheckedChangeListener { _, isChecked ->
            mmkv.encode("allow_lan", isChecked)
        }
        binding.allowPushSwitch.setOnCheckedChangeListener { _, isChecked ->
            mmkv.encode("allow_push", isChecked)
        }
        binding.autoConnectSwitch.setOnCheckedChangeListener { _, isChecked ->
            mmkv.encode("allow_auto_connect", isChecked)
        }
        binding.autoRetrySwitch.setOnCheckedChangeListener { _, isChecked ->
            mmkv.encode("allow_auto_retry", isChecked)
        }
        // The listeners are already attached here, so these assignments fire a listener only when
        // they change a switch's state, and it writes back the value just read.
        binding.allowLanSwitch.isChecked = allowLan
        binding.autoRetrySwitch.isChecked = allowAutoRetry
        binding.autoConnectSwitch.isChecked = allowAutoConnect
        binding.allowPushSwitch.isChecked = allowPush
    }

    companion object {
        fun onBackClicked(activity: SettingsActivity) {
            activity.finish()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(event: PageFinishEvent) {

    }
}
