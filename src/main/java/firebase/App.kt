/*
 * Tracks named app instances in a process-wide map: initialize registers a new app under a name
 * and refuses a name already taken, and delete marks an app deleted and removes it. All access to
 * apps goes through synchronized(apps), and the deleted flag is volatile so checkNotDeleted sees a
 * delete made on another thread.
 */
package firebase

import android.content.Context

data class AppOptions(
    val appId: String?,
    val apiKey: String?,
    val databaseUrl: String?,
    val trackingId: String?,
    val messagingSenderId: String?,
    val storageBucket: String?,
    val projectId: String?,
)

class App(val name: String?, val options: AppOptions, val context: Context) {
    @Volatile private var deleted = false
    var dataCollectionEnabled = true

    fun checkNotDeleted() = check(!deleted) { "App '$name' was deleted" }

    fun isDataCollectionDefaultEnabled() = dataCollectionEnabled

    /** Marks the app deleted and frees its name. */
    fun delete() {
        deleted = true
        // The two-argument remove drops the entry only while it still maps to this instance, so
        // deleting a stale app leaves a newer app with the same name registered.
        synchronized(apps) { apps.remove(name, this) }
    }

    companion object {
        /** Live apps by name. */
        @JvmField val apps = HashMap<String?, App>()

        @JvmStatic fun initialize(options: AppOptions, context: Context, name: String): App = synchronized(apps) {
            // A second initialize with a live name fails with IllegalStateException; after delete
            // the name can be used again.
            check(name !in apps) { "App '$name' already exists" }
            App(name, options, context).also { apps[name] = it }
        }
    }
}
