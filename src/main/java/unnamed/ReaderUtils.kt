/*
 * Reads a Reader to the end into a String through copyTo. copyTo loops over an 8K-char buffer
 * until read returns -1 and returns the number of characters copied.
 */
package unnamed

import java.io.Reader
import java.io.StringWriter
import java.io.Writer

fun Reader.readText(): String {
    val buffer = StringWriter()
    copyTo(buffer)
    return buffer.toString()
}

fun Reader.copyTo(out: Writer, bufferSize: Int = 8 * 1024): Long {
    var charsCopied: Long = 0
    val buffer = CharArray(bufferSize)
    var chars = read(buffer)
    while (chars >= 0) {
        out.write(buffer, 0, chars)
        charsCopied += chars
        chars = read(buffer)
    }
    return charsCopied
}
