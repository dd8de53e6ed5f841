/*
 * Callback contract for loads that complete, are cancelled or fail, where a failure returns a
 * LoadErrorAction that decides on retry. LoadOwner gathers IO errors and a completion flag.
 * LoaderState holds a shared initialized flag with the lock it is read under.
 */
package loading

import java.io.IOException

interface Loadable

interface LoaderCallback {
    fun onLoadCanceled(loadable: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long, released: Boolean)

    fun onLoadError(loadable: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long, error: IOException, errorCount: Int): LoadErrorAction

    fun onLoadCompleted(loadable: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long)
}

/** Load-error action: [type] (2 = don't retry), [retryDelayMs]. */
class LoadErrorAction(val type: Int, val retryDelayMs: Long)

object Loader {
    /** The shared "don't retry" action. */
    val DONT_RETRY = LoadErrorAction(2, -1)
}

/** Load owner: errors go to [errorSink], [complete] marks the load complete. */
class LoadOwner {
    val errorSink = ErrorSink()
    /**
     * Set by complete and never cleared in this class.
     */
    var completed = false

    fun complete() {
        completed = true
    }
}

class ErrorSink {
    /**
     * Keeps every error in arrival order, duplicates included.
     */
    val errors = ArrayList<IOException>()

    fun onError(e: IOException) {
        errors += e
    }
}

object LoaderState {
    val lock = Any()

    /** Initialized flag, read under [lock]. */
    var initialized = false
}
