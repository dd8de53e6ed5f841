/*
 * Plain holders for session state. SessionState counts refresh calls and carries a dirty flag over
 * an EntryRegistry whose EntryTable maps ids to entries. SessionController tracks the current id.
 */
package session

class SessionHost(val eventBridge: EventBridge)

class EventBridge(var target: Any?)

class SessionController(val state: SessionState) {
    var currentId: String? = null
}

class SessionItem(private val id: Any, private val entry: Any?) {
    fun id() = id

    fun entry() = entry
}

class SessionState(val registry: EntryRegistry = EntryRegistry()) {
    var dirty = false
    var refreshes = 0
        /**
         * Only refresh() changes the count, one step per call.
         */
        private set

    fun refresh() {
        refreshes++
    }
}

class EntryRegistry(val entries: EntryTable = EntryTable())

class EntryTable {
    val byId: MutableMap<Any, Any> = HashMap()
}
