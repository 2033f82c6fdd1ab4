package unnamed

/**
 * A range of values of type `T` defined by two endpoint values of this type: [start] and [endInclusive].
 *
 * The range includes both endpoints and contains all the values between them according to the [Comparable] contract,
 * that can be not only the two given values, but also other values of this type.
 *
 * @param T the type of the range endpoints. Must be a [Comparable] type.
 */
public interface ClosedRange<T : Comparable<T>> {

    /**
     * Represents the start (minimum) value included in the range.
     */
    val start: T

    /**
     * Represents the end (maximum) value included in the range.
     */
    val endInclusive: T

    /**
     * Checks whether the given [value] belongs to the range.
     */
    operator fun contains(value: T): Boolean = value >= this.start && value <= this.endInclusive

    /**
     * Checks whether the range is empty.
     *
     * We consider a range to be empty if its start value is greater than the end one.
     */
    fun isEmpty(): Boolean = start > endInclusive
}
