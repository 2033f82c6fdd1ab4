/*
 * Hands out reusable slots from a growable array under the pool's monitor. acquire creates a
 * two-entry array on first use and doubles it once size reaches its length. It then scans
 * circularly from nextIndex, creating missing slots, until one accepts allocate(this). release
 * lowers size, restarts scanning at 0 once empty, and resumes the continuations that
 * releaseAndCollect returns.
 */
package unnamed

internal abstract class ObjectPool<S : Slot<*>> {
    var slots: Array<S?>? = null
        private set
    /** number of allocated and not yet released slots */
    var size = 0
        private set
    /** next slot to allocate in [acquire] */
    private var nextIndex = 0 // point to next free slot

    abstract fun newSlot(): S
    abstract fun newSlotArray(size: Int): Array<S?>

    fun acquire(): S {
        return synchronized(this) {
            var slots = slots
            if (slots == null) {
                slots = newSlotArray(2).also {
                    this.slots = it
                }
            } else if (size >= slots.size) {
                slots = slots.copyOf(2 * slots.size).also {
                    this.slots = it
                }
            }
            var index = nextIndex
            while (true) {
                val slot = slots[index] ?: newSlot().also { slots[index] = it }
                // The scan wraps past the end, so with 4 slots a scan starting at 3 checks 3 and
                // then 0.
                index++
                if (index >= slots.size) index = 0
                if (slot.allocate(this)) {
                    nextIndex = index
                    size++
                    return slot
                }
            }
        }
    }

    fun release(slot: S) {
        val waiter = synchronized(this) {
            size--
            if (size == 0)
                nextIndex = 0
            slot.releaseAndCollect(this)
        }
        // Resume all waiters outside of synchronized section
        for (w in waiter) w?.resumeWith(Result.success(Unit))
    }
}
