/*
 * await blocks the calling thread on the task's latch, so it must not run on the thread that is
 * meant to complete the task. findFontProvider queries content providers for the emoji font action
 * and keeps the first one that belongs to a system app.
 */
package util

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import emoji.FontConfig
import emoji.FontMetadataLoader
import java.util.concurrent.ExecutionException
import tasks.Task

object Utils {
    /** Blocks until [task] completes; a failure comes back as ExecutionException. */
    @JvmStatic fun await(task: Task): Any? {
        task.latch.await()
        // A failed task throws with its exception as the cause; a successful null result is
        // returned as null.
        task.exception?.let { throw ExecutionException(it) }
        return task.result
    }

    /** The first system provider of emoji fonts, or null. */
    @JvmStatic fun findFontProvider(context: Context): FontConfig? {
        val p = context.packageManager
            .queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)
            .map { it.providerInfo }
            .firstOrNull { it.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0 } ?: return null
        return FontConfig(FontMetadataLoader(context, p.authority))
    }
}
