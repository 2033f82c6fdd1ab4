/*
 * Boxes a Boolean by returning it as the nullable type.
 */
package unnamed

object BoxingUtils {
    fun boxBoolean(b: Boolean): Boolean? = b
}
