package unnamed

import java.util.Locale

object ByteUtils {
    private val UNITS = arrayOf("B", "KB", "MB", "GB", "TB")

    /**
     * A byte count as value, space and unit, e.g. 1572864 gives "1.5 MB"; bytes keep no decimals.
     */
    fun byteToMB(bytes: Long): String {
        var value = bytes.coerceAtLeast(0L).toDouble()
        var unit = 0
        while (value >= 1024 && unit < UNITS.size - 1) {
            value /= 1024
            unit++
        }
        return if (unit == 0) "${value.toLong()} B" else String.format(Locale.US, "%.1f %s", value, UNITS[unit])
    }
}
