/*
 * Static state checks that throw IllegalStateException with no message when a condition fails or a
 * reference is null.
 */
package assertions

object Assertions {
    @JvmStatic
    fun checkState(expression: Boolean) {
        if (!expression) throw IllegalStateException()
    }

    /** Returns [reference]; throws IllegalStateException when it is null. */
    @JvmStatic
    fun checkStateNotNull(reference: Any?): Any = checkNotNull(reference)
}
