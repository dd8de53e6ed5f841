/*
 * Looks up backends by name, giving null for an unknown name, and decorates events by merging
 * extra metadata.
 */
package delivery

import transport.TransportEvent

class BackendRegistry(private val backends: Map<String, Any>) {
    fun get(name: String): Any? = backends[name]
}

/** Backend that adds [extra] to each event's metadata. */
class DecoratingBackend(val name: String, val extra: Map<String, String>) {
    /**
     * Returns a copy; keys in extra override the event's keys of the same name, because the
     * right-hand map wins in Map.plus.
     */
    fun decorate(event: TransportEvent): TransportEvent = event.copy(metadata = event.metadata + extra)
}
