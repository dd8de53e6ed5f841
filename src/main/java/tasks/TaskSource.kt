/*
 * TaskSource completes its Task exactly once, with a result or an exception. complete writes both
 * volatile fields before counting the latch down, so a thread released by the latch sees them.
 */
package tasks

import java.util.concurrent.CountDownLatch

/** A result that arrives once; [latch] opens when it does. */
class Task {
    val latch = CountDownLatch(1)
    @Volatile var result: Any? = null
        private set
    @Volatile var exception: Exception? = null
        private set
    val isComplete get() = latch.count == 0L

    internal fun complete(r: Any?, e: Exception?) = synchronized(this) {
        // A second completion throws IllegalStateException; holding the lock makes the check and
        // the writes one step.
        check(!isComplete) { "Task is already complete" }
        result = r
        exception = e
        latch.countDown()
    }
}

class TaskSource {
    val task = Task()

    fun setResult(r: Any?) = task.complete(r, null)

    fun setException(e: Exception) = task.complete(null, e)
}
