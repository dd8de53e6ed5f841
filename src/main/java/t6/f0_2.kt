package t6

/** State cell; [g] is a compare-and-set where null is matched as u6.c_2.b. */
class f0_2(initial: Any?) {
    var value: Any? = initial
        private set

    fun g(expect: Any?, update: Any?): Boolean = synchronized(this) {
        if ((value ?: u6.c_2.b) != expect) return false
        value = if (update === u6.c_2.b) null else update
        true
    }
}

object V_2 {
    fun b(initial: Any?) = f0_2(initial)
}
