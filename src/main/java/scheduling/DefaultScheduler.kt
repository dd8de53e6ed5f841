/*
 * DefaultScheduler carries the backend registry and an untyped guard, and ScheduledSend casts that
 * guard to EventStore to persist one event under its context. The cast happens on every execute,
 * so a guard of any other type fails there with ClassCastException. caseIndex is stored but
 * execute never reads it.
 */
package scheduling

import delivery.BackendRegistry
import java.util.logging.Logger
import persistence.CriticalSection
import persistence.EventStore
import transport.TransportContext
import transport.TransportEvent

/** [guard] is the event store the scheduled events are persisted to. */
class DefaultScheduler(@JvmField val backendRegistry: BackendRegistry, @JvmField val guard: Any) {
    companion object {
        /**
         * One logger shared by every scheduler; the tests set its filter to capture messages and
         * clear it again afterwards.
         */
        @JvmField
        val LOGGER: Logger = Logger.getLogger(DefaultScheduler::class.java.name)
    }
}

/** Persists [event] under [context]; case 0 is the only one the scheduler uses. */
class ScheduledSend(
    val scheduler: DefaultScheduler,
    val context: TransportContext,
    val event: TransportEvent,
    val caseIndex: Int,
) : CriticalSection<Unit> {
    override fun execute() = (scheduler.guard as EventStore).persist(context, event)
}
