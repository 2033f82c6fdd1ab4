package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.drasano.marsproxy.R
import java.io.IOException

/** Shows the flag of a country code from the assets (flags/<code>@3x.png). */
object FlagLoader {

    /** Loads nothing when the view or code is null or the code has no flag. */
    @JvmStatic
    fun loadFlag(context: Context, view: ImageView?, code: String?) {
        if (view == null || code == null) return
        val bitmap = loadFlagBitmap(context, code.lowercase()) ?: return
        val options = RequestOptions.bitmapTransform(RoundedCorners(6))
        Glide.with(context).load(bitmap).placeholder(R.mipmap.a).apply(options).into(view)
    }

    private fun loadFlagBitmap(context: Context, name: String): Bitmap? {
        return try {
            context.assets.open("flags/$name@3x.png").use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }
}
