package J1

object b_2 {
    /** Returns [x]; throws IllegalStateException when it is null. */
    fun m(x: Any?): Any = checkNotNull(x)
}
