package com.drasano.marsproxy.app.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of every screen: a lifecycle owner whose onCreate inflates the screen's view binding
 * through the one hook each screen overrides.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun initBinding()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBinding()
    }
}
