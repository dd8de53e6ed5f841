/*
 * Runs CallbackRunnable and TaskRunnable, each built from a receiver, arguments and an integer
 * case number, and checks that the case does its work. Each test builds the collaborators and the
 * runnable, then calls run() directly on the test thread. It then asserts on what the
 * collaborators recorded. The Robolectric class covers Firebase app setup, emoji font loading on
 * an executor, and key event forwarding. The plain class covers media period queues, session items
 * and media source events. App.apps, FlutterFirebasePluginRegistry.plugins and
 * FlutterFirebaseCorePlugin.customAuthDomain are static maps shared across tests, and
 * firebaseAppInit writes into them.
 */
package runtime.dispatch

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.KeyEvent
import collect.ListBuilder
import firebase.App
import firebase.AppOptions
import input.KeyResponder
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit.SECONDS
import keys.KeyIds
import loader.EmojiFontLoader
import loading.MediaLoadData
import media.EventDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import playback.Timeline
import player.MediaQueueNotifier
import player.PlaybackCollector
import player.PlayerImpl
import session.EventBridge
import session.SessionController
import session.SessionHost
import session.SessionItem
import session.SessionState
import source.MediaPeriodId
import source.MediaSourceListener
import tasks.TaskSource
import tracking.MediaPeriodQueueTracker

/**
 * The Robolectric runner supplies the Application, package manager and content resolver that these
 * tests pass to the code under test.
 */
@RunWith(RobolectricTestRunner::class)
class CoreRunnablesTest {
    /**
     * This one Application is handed to the plugin, to App.initialize and to each EmojiFontLoader.
     */
    private val ctx = RuntimeEnvironment.getApplication()

    /**
     * Covers a successful case-0 initialization, two option validation failures, and a case-0
     * callback run against an app that has already been deleted.
     */
    @Test fun firebaseAppInit() {
        val plugin = FlutterFirebaseCorePlugin(ctx)
        FlutterFirebasePluginRegistry.plugins["auth"] = object : FlutterFirebasePlugin {
            override fun getPluginConstantsForFirebaseApp(app: App) =
                TaskSource().apply { setResult(mapOf("app" to app.name)) }.task
        }
        // Builds options with the given key and app id, plus fixed sender "1", project "p1" and an
        // auth domain. It runs TaskRunnable case 0 synchronously and returns the task, so callers
        // can read either its result or its exception.
        fun init(name: String, key: String?, id: String?) = TaskSource().also {
            val opts = FirebaseOptionsMessage(key, id, "1", "p1", authDomain = "p1.firebaseapp.com")
            TaskRunnable(plugin, opts, name, it, 0).run()
        }.task
        // run() has completed the task before it returns, so the result can be read without
        // waiting.
        val r = init("a1", "AIza1", "1:1:android:a").result as InitializeAppResponse
        assertEquals("a1", App.apps["a1"]!!.name)
        // The custom auth domain is kept in a static map keyed by app name.
        assertEquals("p1.firebaseapp.com", FlutterFirebaseCorePlugin.customAuthDomain["a1"])
        assertEquals("a1", r.name)
        // The response options compare equal to a message built without authDomain.
        assertEquals(FirebaseOptionsMessage("AIza1", "1:1:android:a", "1", "p1"), r.options)
        // This is reported as true even though the test never sets it.
        assertEquals(true, r.dataCollectionEnabled)
        assertEquals(mapOf("auth" to mapOf("app" to "a1")), r.pluginConstants)

        // An empty key or app id fails the task with these messages instead of throwing from
        // run().
        assertEquals("ApiKey must be set.", init("a2", "", "x").exception!!.message)
        assertEquals("ApplicationId must be set.", init("a3", "k", "").exception!!.message)
        // The Elvis check is null only if neither "a2" nor "a3" was registered.
        assertNull(App.apps["a2"] ?: App.apps["a3"])

        // The app is created and then deleted, so CallbackRunnable case 0 runs against a deleted
        // app.
        val app = App.initialize(AppOptions("x", "k", null, null, null, null, null), ctx, "a4")
        app.delete()
        val done = TaskSource()
        CallbackRunnable(plugin, app, done, 0).run()
        // The failure reaches the task as an IllegalStateException; run() itself does not throw.
        assertTrue(done.task.exception is IllegalStateException)
    }

    /**
     * With no font provider, the callback gets a failure message and the executor is shut down.
     * With a provider, the load runs on the executor and delivers the font bytes.
     */
    @Test fun emojiFontLoad() {
        val got = ArrayList<Any?>()
        // Records either the decoded bytes or the failure message, so the assertions also check
        // the order of callbacks.
        val cb = object : emoji.MetadataRepoLoaderCallback() {
            override fun onLoaded(data: Any?) { got += String(data as ByteArray) }
            override fun onFailed(t: Throwable) { got += t.message }
        }
        // A single-thread pool with zero keep-alive. Each run gets a fresh one, because case 19
        // leaves the pool shut down.
        fun pool() = ThreadPoolExecutor(1, 1, 0, SECONDS, LinkedBlockingQueue())
        val none = pool()
        CallbackRunnable(EmojiFontLoader(ctx), cb, none, 19).run()
        assertEquals(listOf("EmojiCompat font provider not available on this device."), got)
        assertTrue(none.isShutdown)

        // The provider has the authority whose content URI is registered below and carries
        // FLAG_SYSTEM on its application info.
        val info = ProviderInfo().apply {
            authority = "fonts.test"
            applicationInfo = ApplicationInfo().apply { flags = ApplicationInfo.FLAG_SYSTEM }
        }
        val intent = Intent("androidx.content.action.LOAD_EMOJI_FONT")
        // Resolving the LOAD_EMOJI_FONT action now yields this provider.
        shadowOf(ctx.packageManager).addResolveInfoForIntent(intent, ResolveInfo().apply { providerInfo = info })
        // Opening the provider's content URI returns the bytes of "font".
        shadowOf(ctx.contentResolver).registerInputStream(Uri.parse("content://fonts.test"), "font".byteInputStream())
        val exec = pool()
        CallbackRunnable(EmojiFontLoader(ctx), cb, exec, 19).run()
        // awaitTermination returns true only after shutdown, and the count of 1 shows that the
        // load ran as the pool's single task.
        assertTrue(exec.awaitTermination(5, SECONDS))
        assertEquals(1L, exec.completedTaskCount)
        // got[1] is used because got[0] still holds the failure message from the first run.
        assertEquals("font", got[1])
    }

    @Test fun keySynthesis() {
        val responder = KeyResponder()
        // The event has down time 1000, event time 1234, ACTION_UP and KEYCODE_A.
        val event = KeyEvent(1000, 1234, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0)
        CallbackRunnable(responder, KeyIds(0x70004, 0x61), event, 20).run()
        // The sent record is false for this up event, followed by the two ids from KeyIds and the
        // event time 1234 rather than the down time.
        assertEquals(listOf(listOf(false, 0x70004L, 0x61L, 1234L)), responder.sent)
    }
}

/**
 * These tests need no Android runtime, so they run under plain JUnit.
 */
class CoreRunnablesPlainTest {
    @Test fun mediaPeriodQueueUpdate() {
        val (p1, p2) = MediaPeriodId("u1") to MediaPeriodId("u2")
        val t = Timeline(listOf("u1", "u2"))
        val player = PlayerImpl(t, 0)
        val tracker = MediaPeriodQueueTracker()
        val notifier = MediaQueueNotifier(PlaybackCollector(player, tracker))
        val builder = ListBuilder().add(p1).add(p2)
        CallbackRunnable(notifier, builder, p2, 1).run()
        builder.add(MediaPeriodId("u3"))
        assertEquals(listOf(p1, p2), tracker.queue)
        // Playing and current take the first queued period, while reading takes the period passed
        // in, p2.
        assertEquals(listOf(p1, p2, p1), listOf(tracker.playingPeriod, tracker.readingPeriod, tracker.currentPeriod))
        // Each queued period is mapped to the timeline the player holds at run time.
        assertEquals(mapOf(p1 to t, p2 to t), tracker.timelines)

        val t2 = Timeline(listOf("u2"))
        player.timeline = t2
        // An empty list with null clears the queue but leaves playing, reading and current as they
        // were. Only p2, which t2 contains, is remapped to t2; p1 keeps t.
        CallbackRunnable(notifier, ListBuilder(), null, 1).run()
        assertTrue(tracker.queue.isEmpty())
        assertEquals(listOf(p1, p2, p1), listOf(tracker.playingPeriod, tracker.readingPeriod, tracker.currentPeriod))
        assertEquals(mapOf(p1 to t, p2 to t2), tracker.timelines)
    }

    @Test fun sessionItem() {
        val state = SessionState()
        val controller = SessionController(state)
        val host = SessionHost(EventBridge(controller))
        // An item with a value sets the current id, registers the value, marks the state dirty and
        // refreshes once.
        CallbackRunnable(host, "item-7", SessionItem("item-7", "E"), 11).run()
        assertEquals("item-7", controller.currentId)
        assertEquals(mapOf("item-7" to "E"), state.registry.entries.byId)
        assertTrue(state.dirty)
        assertEquals(1, state.refreshes)

        // Clearing dirty first shows whether the second run sets it again.
        state.dirty = false
        // With a null value, the current id still changes and a refresh still runs, but nothing is
        // registered and dirty stays false.
        CallbackRunnable(host, "item-8", SessionItem("item-8", null), 11).run()
        assertEquals("item-8", controller.currentId)
        assertEquals(mapOf("item-7" to "E"), state.registry.entries.byId)
        assertFalse(state.dirty)
        assertEquals(2, state.refreshes)
    }

    /**
     * Both runnables are built while the window index is 0. They report 3, so they read
     * dispatcher.windowIndex when run, not when built.
     */
    @Test fun mediaSourceEventsReadWindowIndexAtRunTime() {
        val got = ArrayList<Any?>()
        val listener = object : MediaSourceListener {
            override fun onDownstreamFormatChanged(windowIndex: Int, mediaPeriodId: MediaPeriodId?, data: MediaLoadData) {
                got.addAll(listOf(windowIndex, mediaPeriodId, data))
            }
            override fun onUpstreamDiscarded(windowIndex: Int, mediaPeriodId: MediaPeriodId, data: MediaLoadData) {
                got.addAll(listOf(windowIndex, mediaPeriodId, data))
            }
        }
        // The downstream event uses this stored period u1, while the upstream event uses the
        // period given to TaskRunnable.
        val dispatcher = EventDispatcher(0, MediaPeriodId("u1"))
        val data = MediaLoadData(1, 2)
        val down = CallbackRunnable(dispatcher, listener, data, 17)
        val up = TaskRunnable(dispatcher, listener, MediaPeriodId("u9"), data, 11)
        dispatcher.windowIndex = 3
        down.run()
        up.run()
        assertEquals(listOf(3, MediaPeriodId("u1"), data, 3, MediaPeriodId("u9"), data), got)
    }
}
