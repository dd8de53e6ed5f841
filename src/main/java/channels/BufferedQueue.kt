/*
 * Synchronized unbounded FIFO buffer whose closed state is kept as a ClosedMarker, which poll
 * hands back in place of an element once the buffer has drained.
 */
package channels

class ClosedMarker(val cause: Throwable?)

/** Unbounded FIFO channel buffer. */
class BufferedQueue {
    private val buffer = ArrayDeque<Any?>()
    private var closed: ClosedMarker? = null

    /**
     * Returns false once closed; while open, ArrayDeque.add always succeeds, so the element is
     * queued.
     */
    @Synchronized
    fun trySend(e: Any?) = closed == null && buffer.add(e)

    /** Closes once; cancel also drops the buffered elements. */
    @Synchronized
    fun close(cause: Throwable?, cancel: Boolean): Boolean {
        if (closed != null) return false
        closed = ClosedMarker(cause)
        // Without cancel, elements already buffered stay and poll returns them all before the
        // marker.
        if (cancel) buffer.clear()
        return true
    }

    /** The head element, else null while open or the ClosedMarker once closed. */
    @Synchronized
    fun poll(): Any? = if (buffer.isEmpty()) closed else buffer.removeFirst()
}
