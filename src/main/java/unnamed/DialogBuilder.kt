package unnamed

import android.content.Context
import per.goweii.anylayer.DialogLayer
import per.goweii.anylayer.ToastLayer

/**
 * Entry to the dialog layer library: a dialog or a toast on the given screen.
 */
object DialogBuilder {
    fun dialog(context: Context): DialogLayer = DialogLayer(context)

    fun toast(context: Context): ToastLayer = ToastLayer(context)
}
