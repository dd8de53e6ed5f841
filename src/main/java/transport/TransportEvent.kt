/*
 * Value types compared by content; an event's metadata defaults to an empty map.
 */
package transport

data class TransportContext(val backendName: String)

data class TransportEvent(val payload: Any?, val metadata: Map<String, String> = emptyMap())
