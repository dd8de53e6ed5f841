/*
 * Loads font metadata bytes from a content provider. FontMetadataLoader reads the whole stream on
 * its executor and reports through LoadCallback. LoadCallback forwards to the repo callback and
 * then shuts its executor down, whether forwarding returns or throws. The executor has to be
 * assigned before load is called.
 */
package emoji

import android.content.Context
import android.net.Uri
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

/** Receives the loaded metadata, or the failure. */
abstract class MetadataRepoLoaderCallback {
    abstract fun onLoaded(data: Any?)

    abstract fun onFailed(t: Throwable)
}

fun interface MetadataLoader {
    fun load(callback: LoadCallback)
}

class FontConfig(val loader: MetadataLoader)

/** Reads the font from the provider at [authority] on [executor]. */
class FontMetadataLoader(val context: Context, val authority: String) : MetadataLoader {
    val lock = Any()
    /**
     * Must be set before load; load reads it under lock and throws NullPointerException when it is
     * still null.
     */
    var executor: Executor? = null

    /**
     * Any exception raised inside the task is passed to callback.onFailed instead of escaping to
     * the executor.
     */
    override fun load(callback: LoadCallback) = synchronized(lock) { executor!! }.execute {
        try {
            val uri = Uri.Builder().scheme("content").authority(authority).build()
            // A null stream from openInputStream raises NullPointerException, which the catch
            // reports as a failure; use closes the stream after readBytes.
            callback.onLoaded(context.contentResolver.openInputStream(uri)!!.use { it.readBytes() })
        } catch (t: Throwable) {
            callback.onFailed(t)
        }
    }
}

/** Passes the outcome to [callback], then shuts [executor] down. */
class LoadCallback(val callback: MetadataRepoLoaderCallback, val executor: ExecutorService) {
    /**
     * shutdown is in finally, so the executor stops even when the callback throws.
     */
    fun onLoaded(data: Any?) = try { callback.onLoaded(data) } finally { executor.shutdown() }

    fun onFailed(t: Throwable) = try { callback.onFailed(t) } finally { executor.shutdown() }
}
