package k2

object a_2 {
    val b = Any()

    /** Initialized flag, read under [b]. */
    var c = false
}
