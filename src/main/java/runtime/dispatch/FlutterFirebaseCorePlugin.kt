/*
 * Converts app options into the message sent over the plugin channel and keeps custom auth domains
 * per app. Fields are copied by position in the message's order (apiKey, appId, messagingSenderId,
 * projectId, databaseUrl, storageBucket, trackingId), which differs from the declaration order in
 * AppOptions, so reordering either class means updating the call.
 */
package runtime.dispatch

import android.content.Context
import firebase.AppOptions

class FlutterFirebaseCorePlugin(val applicationContext: Context) {
    /**
     * Both members are static; the map is a plain HashMap kept for the whole process.
     */
    companion object {
        /** Auth domain set from Dart, by app name. */
        @JvmField val customAuthDomain: MutableMap<String, String> = HashMap()

        /** Copies the options; authDomain stays null. */
        @JvmStatic fun toOptionsMessage(o: AppOptions) = FirebaseOptionsMessage(
            o.apiKey, o.appId, o.messagingSenderId, o.projectId, o.databaseUrl, o.storageBucket, o.trackingId,
        )
    }
}

data class FirebaseOptionsMessage(
    var apiKey: String? = null,
    var appId: String? = null,
    var messagingSenderId: String? = null,
    var projectId: String? = null,
    var databaseUrl: String? = null,
    var storageBucket: String? = null,
    var trackingId: String? = null,
    var authDomain: String? = null,
)

/**
 * All fields start null and are filled in by the caller.
 */
class InitializeAppResponse {
    var name: String? = null
    var options: FirebaseOptionsMessage? = null
    var dataCollectionEnabled: Boolean? = null
    var pluginConstants: Map<String, Any>? = null
}
