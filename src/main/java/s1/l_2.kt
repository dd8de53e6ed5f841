package s1

/** Emoji rasterizer flags; bit 2 (4) marks it excluded. */
class r(var c: Int)

interface l_2 {
    fun a(): Any

    fun d(text: CharSequence, start: Int, end: Int, rasterizer: r): Boolean
}
