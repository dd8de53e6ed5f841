/*
 * Runs two arrangements and two scheduling calls and prints what they produce. At density 1 a dp
 * equals a px, so the first arrangement asks for 40 + 40 px plus a 30 px gap inside 100 px, which
 * does not fit, while the second leaves room. The scheduler gets the store as its guard, so
 * persisted events land in store.
 */
package example

import delivery.BackendRegistry
import delivery.DecoratingBackend
import persistence.EventStore
import placement.MeasureDensity
import runtime.dispatch.CallbackRunnable
import scheduling.DefaultScheduler
import shared.ScheduleCallback
import transport.TransportContext
import transport.TransportEvent
import ui.layout.AlignmentOffset
import ui.layout.SpacedAlignment
import unit.Direction

/** Arranges two rows with SpacedAlignment, then schedules a transport event through CallbackRunnable. */
fun main() {
    val tight = IntArray(2)
    SpacedAlignment(30f, true, null).arrange(100, MeasureDensity(1f), intArrayOf(40, 40), tight)
    println("40 + 40 px, 30 dp apart, in 100 px: ${tight.toList()}")
    val rtl = IntArray(2)
    SpacedAlignment(10f, true, AlignmentOffset)
        .arrangeWithDirection(MeasureDensity(1f), 100, intArrayOf(20, 20), Direction.Rtl, rtl)
    println("20 + 20 px, 10 dp apart, start-aligned right to left in 100 px: ${rtl.toList()}")

    val store = EventStore()
    val backends = BackendRegistry(mapOf("cct" to DecoratingBackend("cct", mapOf("sdk" to "1"))))
    val scheduler = DefaultScheduler(backends, store)
    val report = ScheduleCallback { println("Scheduled: " + (it?.message ?: "ok")) }
    // cct is registered, so its event is stored with the backend's sdk metadata and the callback
    // prints ok.
    CallbackRunnable(scheduler, TransportContext("cct"), report, TransportEvent("hello")).run()
    // x is not registered, so the callback prints the error message and nothing is stored.
    CallbackRunnable(scheduler, TransportContext("x"), report, TransportEvent("lost")).run()
    println("Stored events: ${store.persisted}")
}
