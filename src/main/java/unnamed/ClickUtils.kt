package unnamed

import android.view.View

object ClickUtils {
    private const val MIN_INTERVAL = 500L
    private var lastClickTime = 0L
    private var lastViewId = View.NO_ID

    /**
     * True for a second click on the same view within 500 ms, which callers ignore.
     */
    fun isFastClick(view: View): Boolean {
        val now = System.currentTimeMillis()
        val fast = view.id == lastViewId && now - lastClickTime < MIN_INTERVAL
        lastClickTime = now
        lastViewId = view.id
        return fast
    }
}
