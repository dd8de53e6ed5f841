/*
 * TransitionHost holds child hosts, entries and a started flag that only start() sets; StartTask
 * calls start() when it runs. ObserverSet pairs tracked entries with an active ValueState.
 * EffectDisposer removes items from these collections.
 */
package state

import runtime.ValueState

class TransitionHost {
    val children = mutableListOf<TransitionHost>()
    val entries = mutableListOf<ChildEntry>()
    var started = false
        private set

    fun start() {
        started = true
    }
}

/** Starts host when run. */
class StartTask(val host: TransitionHost, val completion: Any?) : Runnable {
    override fun run() = host.start()
}

class ChildEntry

class TrackedEntry

/** activeState holds true while entries is not empty. */
class ObserverSet {
    val entries = mutableSetOf<TrackedEntry>()
    val activeState = ValueState(false)
}

class NoOpDisposer {
    fun dispose() {}
}

class AnimatedValue(var value: Float) {
    fun currentValue(): Any? = value
}
