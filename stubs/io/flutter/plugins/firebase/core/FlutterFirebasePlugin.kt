// Stand-in for the Flutter Firebase core plugin interface and registry: only the members this library calls.
package io.flutter.plugins.firebase.core

import firebase.App
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import tasks.Task
import tasks.TaskSource
import util.Utils

interface FlutterFirebasePlugin {
    fun getPluginConstantsForFirebaseApp(app: App): Task

    companion object {
        @JvmField val cachedThreadPool: ExecutorService = Executors.newCachedThreadPool()
    }
}

object FlutterFirebasePluginRegistry {
    /** Registered plugins by channel name. */
    @JvmField val plugins = HashMap<String, FlutterFirebasePlugin>()

    /** Each plugin's constants for [app], by plugin name; gathered on the pool. */
    @JvmStatic fun getPluginConstantsForFirebaseApp(app: App): Task {
        val source = TaskSource()
        FlutterFirebasePlugin.cachedThreadPool.execute {
            try {
                source.setResult(plugins.mapValues { Utils.await(it.value.getPluginConstantsForFirebaseApp(app)) })
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }
}
