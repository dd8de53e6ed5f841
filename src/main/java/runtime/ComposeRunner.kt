/*
 * Shared state holders for a runner: locks paired with waiter lists, an atomic pending count, and
 * a state cell that starts Idle and whose update always succeeds when no expected value is given.
 */
package runtime

import java.util.concurrent.atomic.AtomicInteger

class Awaiter

class EffectScope

class AwaiterRegistry {
    val lock = Any()
    val awaiters = mutableListOf<Awaiter>()
    val pendingCount = AtomicInteger()
}

class ContinuationQueue {
    val lock = Any()
    val waiters: Any = ArrayList<Any?>()
}

enum class RunnerState { Idle, ShutDown }

/** A value cell; updateState sets new when expected is null or equals the current value. */
class StateCell(initial: Any?) {
    var value = initial
        private set

    @Synchronized
    fun updateState(expected: Any?, new: Any?): Boolean {
        // updateState(null, ShutDown) always sets the value; updateState(Idle, ShutDown) fails
        // once the value is already ShutDown.
        if (expected != null && expected != value) return false
        value = new
        return true
    }
}

class ComposeRunner {
    val stateLock = Any()
    var closeCause: Throwable? = null
    val stateFlow = StateCell(RunnerState.Idle)
}

fun interface ValueSink {
    fun accept(v: Any?)
}

class ValueState(initial: Any?) {
    private var v = initial

    fun getValue(): Any? = v

    fun setValue(v: Any?) {
        this.v = v
    }
}
