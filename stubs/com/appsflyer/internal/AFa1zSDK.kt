// Stand-in for the AppsFlyer SDK internals: only the members this library calls; no network.
package com.appsflyer.internal

import android.content.Context
import android.content.Intent
import android.util.Log

class AFa1zSDK {
    var lastIntent: Intent? = null

    companion object {
        @JvmStatic
        fun b(sdk: AFa1zSDK, context: Context, intent: Intent) {
            sdk.lastIntent = intent
        }
    }
}

class AFc1dSDK {
    companion object {
        @JvmStatic
        fun a(sdk: AFc1dSDK, throwable: Throwable, message: String) {
            Log.e("AppsFlyer", message, throwable)
        }
    }
}

class AFi1iSDK {
    var done = false
}

class AFj1zSDK {
    companion object {
        /** Marks [task] done, then runs [after]. */
        @JvmStatic
        fun c(sdk: AFj1zSDK, task: AFi1iSDK, after: Runnable) {
            task.done = true
            after.run()
        }
    }
}
