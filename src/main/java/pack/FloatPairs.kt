/*
 * Packs two floats into one Long by raw bits, so NaN payloads survive and each half unpacks with
 * Float.fromBits.
 */
package pack

object FloatPairs {
    /** Raw float bits, x in the high 32 bits, y in the low 32. */
    fun pack(x: Float, y: Float) = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xFFFFFFFFL)
}
