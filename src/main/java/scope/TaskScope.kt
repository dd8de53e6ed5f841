/*
 * Holds a plain mutable list of launched Runnables; nothing here runs or clears them.
 */
package scope

/** Records the tasks launched in it. */
class TaskScope {
    val launched = mutableListOf<Runnable>()
}
