/*
 * plus adds the x halves and the y halves separately in Int arithmetic, so each half wraps on
 * overflow; (1, 2) plus (3, 4) gives (4, 6).
 */
package unit

import intpack.IntPairs

enum class Direction { Ltr, Rtl }

/** Int x in the high 32 bits, y in the low 32 bits. */
class PackedOffset(val packedValue: Long) {
    companion object {
        fun plus(a: Long, b: Long) = IntPairs.pack((a shr 32).toInt() + (b shr 32).toInt(), a.toInt() + b.toInt())
    }
}

object DpValues {
    /**
     * compareTo treats NaN as equal to NaN and 0f as different from -0f, unlike ==.
     */
    fun same(a: Float, b: Float) = a.compareTo(b) == 0

    /**
     * Example: 4f formats as 4.0.dp, and NaN formats as Dp.Unspecified.
     */
    fun format(dp: Float) = if (dp.isNaN()) "Dp.Unspecified" else "$dp.dp"
}
