/*
 * Compare-and-set cell that uses a sentinel in place of null, so callers can expect or store null
 * explicitly.
 */
package flow

/** State cell; [compareAndSet] matches null as [NullSurrogate.NULL]. */
class StateCell(initial: Any?) {
    var value: Any? = initial
        private set

    fun compareAndSet(expect: Any?, update: Any?): Boolean = synchronized(this) {
        // A null value compares as NullSurrogate.NULL, so compareAndSet(NULL, x) succeeds on a
        // null cell, while compareAndSet(null, x) never succeeds.
        if ((value ?: NullSurrogate.NULL) != expect) return false
        value = if (update === NullSurrogate.NULL) null else update
        true
    }
}

object StateCells {
    fun of(initial: Any?) = StateCell(initial)
}

object NullSurrogate {
    /** Stands for null inside a state cell. */
    val NULL = Any()
}
