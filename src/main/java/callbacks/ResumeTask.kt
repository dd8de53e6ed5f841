/*
 * Adapts a Kotlin block to Runnable so it can be passed wherever a Runnable is expected.
 */
package callbacks

class ResumeTask(val block: () -> Unit) : Runnable {
    override fun run() = block()
}
