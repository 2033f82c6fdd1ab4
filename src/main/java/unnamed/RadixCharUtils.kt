/*
 * Character helpers over java.lang.Character: a whitespace test, a radix range check and a digit
 * lookup.
 */
package unnamed

public open class RadixCharUtils internal constructor() {

    companion object {

        @JvmStatic
        fun isWhitespaceOrSpace(c: Char): Boolean {
            return Character.isWhitespace(c) || Character.isSpaceChar(c)
        }

        @JvmStatic
        fun checkRadix(radix: Int): Int {
            // IntRange is inclusive, so radix 2 and 36 pass while 1 or 37 throw.
            if (radix !in IntRange(2, 36)) {
                throw IllegalArgumentException("radix $radix was not in valid range ${IntRange(2, 36)}")
            }
            return radix
        }

        @JvmStatic
        fun digitOf(char: Char, radix: Int): Int {
            return Character.digit(char.code, radix)
        }

    }
}
