/*
 * describe formats with Locale.ROOT, so the output does not vary with the device locale, for
 * example (1.0, -2.5) px/sec.
 */
package unit

import java.util.Locale

/** Reads a velocity packed as float bits, x high, y low. */
object VelocityValues {
    fun xOf(v: Long) = Float.fromBits((v ushr 32).toInt())

    fun yOf(v: Long) = Float.fromBits(v.toInt())

    fun describe(v: Long) = String.format(Locale.ROOT, "(%.1f, %.1f) px/sec", xOf(v), yOf(v))
}
