/*
 * Packs x into the high 32 bits; masking y keeps a negative y from setting the high bits.
 */
package intpack

object IntPairs {
    fun pack(x: Int, y: Int) = (x.toLong() shl 32) or (y.toLong() and 0xFFFFFFFFL)
}
