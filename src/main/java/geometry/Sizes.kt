/*
 * Reads the height from a size packed as two float bit patterns.
 */
package geometry

object Sizes {
    /** Height of a packed float size (low 32 bits). */
    fun heightOf(size: Long) = Float.fromBits(size.toInt())
}
