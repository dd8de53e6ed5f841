/*
 * In-memory store of context and event pairs, with a helper that runs each critical section while
 * holding the store's monitor.
 */
package persistence

import transport.TransportContext
import transport.TransportEvent

fun interface CriticalSection<T> {
    fun execute(): T
}

/** In-memory event store; critical sections run one at a time. */
class EventStore {
    val persisted = ArrayList<Pair<TransportContext, TransportEvent>>()

    fun <T> runCriticalSection(section: CriticalSection<T>): T = synchronized(this) { section.execute() }

    /**
     * persist is not synchronized itself; only calls made inside runCriticalSection hold the
     * store's lock.
     */
    fun persist(context: TransportContext, event: TransportEvent) {
        persisted.add(context to event)
    }
}
