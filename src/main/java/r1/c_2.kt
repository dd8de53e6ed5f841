package r1

/** Wraps an update function; calling it calls [fn]. */
class c_2(val fn: Function2<Any?, Any?, Any?>, val cont: a6.j_2?) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?) = fn(p1, p2)
}
