package unnamed

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import java.io.File

object ImageUtils {
    /** The file path behind a picked image: a file URI's path, or a media URI's data column. */
    fun getPathFromUri(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        if ("file".equals(uri.scheme, ignoreCase = true)) return uri.path
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) return cursor.getString(0)
        }
        return null
    }

    /** The file's bytes as Base64 text, as the feedback upload sends them. */
    fun encodeToString(path: String?): String? {
        if (path == null) return null
        return Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)
    }
}
