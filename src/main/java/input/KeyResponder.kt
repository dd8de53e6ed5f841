/*
 * Logs synthesized key events in order and tracks which keys are held down.
 */
package input

class KeyResponder {
    /** Synthesized events in order: (isDown, physical, logical, timestamp). */
    val sent = ArrayList<List<Any>>()
    /** Logical key held down, by physical key. */
    val pressed = HashMap<Long, Long>()

    fun synthesizeEvent(isDown: Boolean, physical: Long, logical: Long, timestamp: Long) {
        sent += listOf(isDown, physical, logical, timestamp)
        // A down replaces any logical key already held for that physical key; an up for a key that
        // is not held changes nothing in pressed.
        if (isDown) pressed[physical] = logical else pressed.remove(physical)
    }
}
