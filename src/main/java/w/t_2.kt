package w

/** Animation spec. */
interface C_2

interface s_2 {
    operator fun get(index: Int): C_2
}

/** Arc key point: [mode] over [t1]..[t2], from ([x1],[y1]) to ([x2],[y2]). */
data class t_2(val mode: Int, val t1: Float, val t2: Float, val x1: Float, val y1: Float, val x2: Float, val y2: Float)
