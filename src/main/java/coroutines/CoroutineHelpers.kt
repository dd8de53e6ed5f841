/*
 * Minimal job state machine: JobCore starts Active and moves once, either to a result value or to
 * a FailedState. Boxed wraps a result that would otherwise be mistaken for a state, so callers
 * read currentState and then unbox it. launch runs the task at once on the calling thread, records
 * it in the scope and returns a job already completed with Unit.
 */
package coroutines

import scope.TaskScope
import state.StartTask

class CancellableTask

/** Marks a job state that has no result yet. */
interface IncompleteState

class FailedState(val cause: Throwable)

interface ActiveJob {
    fun isRunning(): Boolean
    fun cancelWith(cause: Throwable)
}

private object Active : IncompleteState

/** Wraps a result that would otherwise read as a job state. */
private class Boxed(val value: Any?)

/** A job whose state is Active until it completes with a value or fails once. */
open class JobCore : ActiveJob {
    private var state: Any? = Active

    @Synchronized
    fun currentState(): Any? = state

    override fun isRunning() = currentState() is IncompleteState

    @Synchronized
    fun complete(value: Any?): Boolean {
        if (state !is IncompleteState) return false
        // A result that is itself an IncompleteState or FailedState is boxed so the job still
        // reads as finished; complete(FailedState(e)) stores a Boxed, and unbox gives back the
        // FailedState.
        state = if (value is IncompleteState || value is FailedState) Boxed(value) else value
        return true
    }

    @Synchronized
    override fun cancelWith(cause: Throwable) {
        // Does nothing after completion or an earlier cancel, so the first outcome wins.
        if (state is IncompleteState) state = FailedState(cause)
    }
}

object CoroutineHelpers {
    fun unbox(state: Any?): Any? = if (state is Boxed) state.value else state

    /** Runs task at once (start 4: undispatched) and returns its finished job. */
    fun launch(scope: TaskScope, ctx: Any?, start: Int, task: StartTask, flags: Int): ActiveJob {
        val job = JobCore()
        // The task is recorded before it runs, so it stays in scope.launched even when run throws
        // and the job is never completed.
        scope.launched += task
        task.run()
        job.complete(Unit)
        return job
    }
}
