/*
 * Adds two character helpers on top of RadixCharUtils: case-optional equality and decimal digit
 * value.
 */
package unnamed

public open class CharMatchUtils internal constructor() : RadixCharUtils() {

    companion object {

        @JvmStatic
        fun charEqualsIgnoreCase(char1: Char, char2: Char, ignoreCase: Boolean): Boolean = when {
            char1 == char2 -> true
            // With case ignored, the uppercase forms or their lowercase forms must match.
            !ignoreCase -> false
            else -> char1.uppercaseChar() == char2.uppercaseChar() || char1.uppercaseChar().lowercaseChar() == char2.uppercaseChar().lowercaseChar()
        }

        @JvmStatic
        fun decimalValue(c: Char): Int {
            val digit = RadixCharUtils.digitOf(c, 10)
            // digitOf gives -1 for a non-digit, so 'x' throws while '7' returns 7.
            if (digit < 0) {
                throw IllegalArgumentException("Char $c is not a decimal digit")
            }
            return digit
        }

    }
}
