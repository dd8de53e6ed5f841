package n1

/** Store state with version [a]. */
abstract class a0_2(val a: Int)

/** Not read yet. */
class b0_2 private constructor() : a0_2(-1) {
    companion object {
        val b = b0_2()
    }
}

class c_2(val value: Any?, a: Int) : a0_2(a)

class T_2(val err: Throwable, a: Int) : a0_2(a)

class Q_2(val err: Throwable) : a0_2(Int.MAX_VALUE)

/** Data store. */
interface h_2 {
    fun getData(): Any?

    fun o(function: Function2<Any?, Any?, Any?>, continuation: a6.j_2): Any?
}
