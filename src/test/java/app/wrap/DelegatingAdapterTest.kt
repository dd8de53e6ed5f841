/*
 * The tests drive DelegatingAdapter, which wraps a delegate and takes its behaviour from the
 * delegate's type or from an integer kind. The plain JVM tests cover consent strings, arc key
 * points, versioned state, data store updates, messaging pass-throughs and loader callbacks. The
 * Robolectric tests cover default delegates, emoji handling, video frames, binder calls, text
 * input, analytics sessions and debug logging. Each test asserts only on state that the objects it
 * passes in record.
 */
package app.wrap

import android.graphics.Rect
import android.os.*
import android.util.Log
import android.view.View
import android.widget.TextView
import io.flutter.plugin.editing.TextInputPlugin
import java.io.IOException
import java.nio.ByteBuffer
import java.util.EnumMap
import java.util.concurrent.CopyOnWriteArrayList
import datastore.*
import flow.*
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import loading.*
import remote.*
import messaging.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import textinput.*
import video.*
import animation.*
import analytics.*
import analytics.ConsentSource.*

private fun adapter(delegate: Any?) = DelegatingAdapter(delegate, 0)

class DelegatingAdapterTest {
    @Test fun consentMap() {
        val caller = EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
        val a = DelegatingAdapter(caller)
        a.putConsent(ConsentType.AD_STORAGE, API)
        // Priority -30 maps to TCF, as the table below also shows.
        a.putConsentFromPriority(ConsentType.AD_USER_DATA, -30)
        // The string starts with 1, followed by one code per consent type: AD_STORAGE sits at
        // index 1 and AD_USER_DATA at index 3, and types never set show UNSET.
        assertEquals("1" + API.code + UNSET.code + TCF.code + UNSET.code, a.toString())
        // The map handed in stays empty, so the adapter's writes do not go into it.
        assertTrue(caller.isEmpty())
        val b = DelegatingAdapter(21)
        // Each pass overwrites AD_STORAGE, so each read shows only the latest priority's source; 0
        // and -20 both yield API, while 5 yields UNSET.
        val got = listOf(-30, -20, -10, 0, 30, 5).map { b.putConsentFromPriority(ConsentType.AD_STORAGE, it); b.toString()[1] }
        assertEquals(listOf(TCF, API, MANIFEST, API, INITIALIZATION, UNSET).map { it.code }, got)
    }

    @Test fun arcKeyPoints() {
        // Three times and three points make two segments, each running from one point to the next;
        // the mode values 1 and 3 come back as 1 and 2 in the key points.
        val a = DelegatingAdapter(intArrayOf(1, 3), floatArrayOf(0f, .5f, 1f), arrayOf(floatArrayOf(0f, 0f), floatArrayOf(1f, 1f), floatArrayOf(2f, 0f)))
        // The delegate is expected to be an array of arrays, with one inner array per segment.
        val points = (a.delegate as Array<*>).map { (it as Array<*>).toList() }
        assertEquals(listOf(listOf(ArcKeyPoint(1, 0f, .5f, 0f, 0f, 1f, 1f)), listOf(ArcKeyPoint(2, .5f, 1f, 1f, 1f, 2f, 0f))), points)
    }

    @Test fun stateCompareAndSet() {
        val a = DelegatingAdapter(6)
        // Kind 6 starts in the UnInitialized state.
        assertSame(UnInitialized, a.getState())
        val v2 = Data(1, 2)
        val v3 = Data(1, 3)
        a.updateState(v2)
        // Data(1, 1) arriving after Data(1, 2) must not replace it.
        a.updateState(Data(1, 1))
        assertSame(v2, a.getState())
        a.updateState(v3)
        // compareAndSet compares against the current value, so the stale v2 fails while v3 is
        // held.
        assertFalse((a.delegate as StateCell).compareAndSet(v2, UnInitialized))
        assertSame(v3, a.getState())
        // A ReadException state is replaced by new data, while a Final state, in the next check,
        // is kept.
        assertSame(v2, DelegatingAdapter(StateCells.of(ReadException(Exception(), 0)), 6).apply { updateState(v2) }.getState())
        val closed = Final(Exception())
        assertSame(closed, DelegatingAdapter(StateCells.of(closed), 6).apply { updateState(v3) }.getState())
        // A null state is rejected with UnexpectedStateException.
        assertThrows(UnexpectedStateException::class.java) { DelegatingAdapter(StateCells.of(null), 6).updateState(v2) }
    }

    @Test fun dataStore() {
        var passed: Any? = null
        val store = object : DataStore {
            override fun getData() = "data"
            // Applies the transform once, to 1 and 2, and keeps what was passed, so the test can
            // inspect the adapter's wrapping.
            override fun updateData(transform: (Any?, Any?) -> Any?, continuation: Continuation<Any?>) = transform(1, 2).also { passed = transform }
        }
        val fn: (Any?, Any?) -> Any? = { x, y -> "$x$y" }
        val a = DelegatingAdapter(store)
        // A DataStore delegate reports kind 11; getData passes straight through, and updateData
        // returns 12 from the wrapped transform.
        assertEquals(listOf(11, "data", "12"), listOf(a.kind, a.getData(), a.updateData(fn, Continuation(EmptyCoroutineContext) {})))
        // The store receives an UpdateFunction that wraps the caller's lambda, not the lambda
        // itself.
        assertSame(fn, (passed as UpdateFunction).transform)
    }

    @Test fun passThroughs() {
        val m = EngineMessenger()
        val a = adapter(m)
        val buf = ByteBuffer.allocate(1)
        val cb = messaging.Messenger.BinaryReply {}
        val h = object : BinaryMessageHandler {}
        // The queue comes from the delegate and is passed straight back with handler x.
        val q = a.makeBackgroundTaskQueue()
        a.send("c", buf, cb)
        a.send("k", buf)
        a.setMessageHandler("x", h, q)
        a.setMessageHandler("y", h)
        // A send without a reply records null in the reply slot, and a handler set without a queue
        // records a null queue.
        assertEquals(listOf(Triple("c", buf, cb), Triple("k", buf, null)), m.sent)
        assertEquals(mapOf("x" to (h to q), "y" to (h to null)), m.handlers)
        val s = EventSinkHolder()
        val sink = object : EventSink {}
        // onListen stores the sink on the holder, and onCancel clears it again.
        adapter(s).run { onListen(Unit, sink); assertSame(sink, s.eventSink); onCancel(Unit) }
        assertNull(s.eventSink)
        val anim = object : FloatAnimationSpec {}
        // Index 3 returns the FloatAnimationSpec delegate itself.
        assertSame(anim, adapter(anim)[3])
    }

    @Test fun loaderCallbacks() {
        val owner = LoadOwner()
        // errors is the live list that the owner's sink fills, and it is read after the calls
        // below.
        val (errors, a) = owner.errorSink.errors to adapter(owner)
        val l = object : Loadable {}
        val err = IOException()
        a.onLoadCanceled(l, 0, 0, true)
        // Both retry counts, 1 and 5, give DONT_RETRY, and each error is recorded. The cancel
        // before them records nothing, so errors holds exactly these two.
        assertEquals(listOf(Loader.DONT_RETRY, Loader.DONT_RETRY, err, err), listOf(a.onLoadError(l, 0, 0, err, 1), a.onLoadError(l, 0, 0, err, 5)) + errors)
        // LoaderState.initialized is global state, which is why the test sets it back to true
        // below.
        LoaderState.initialized = false
        a.onLoadCompleted(l, 0, 0)
        // With the flag off, completion records a third error caused by
        // ConcurrentModificationException and leaves the owner not completed.
        assertTrue(errors[2].cause is ConcurrentModificationException && !owner.completed)
        LoaderState.initialized = true
        a.onLoadCompleted(l, 0, 0)
        // With the flag on, completion succeeds and adds no error.
        assertTrue(owner.completed && errors.size == 3)
    }
}

@RunWith(RobolectricTestRunner::class)
class DelegatingAdapterAndroidTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One plugin per test: JUnit builds a new test class instance for each test, so the text-input
     * tests do not share plugin state.
     */
    private val p = TextInputPlugin(View(app))

    @Test fun defaultDelegateByKind() {
        assertTrue(DelegatingAdapter(2).delegate is CopyOnWriteArrayList<*> && DelegatingAdapter(21).delegate is EnumMap<*, *>)
        assertTrue(DelegatingAdapter(6).delegate is StateCell)
        val other = DelegatingAdapter(7)
        val d = other.delegate as W4.d_2
        val tv = TextView(app)
        val t = DelegatingAdapter(tv)
        // The kind stays 7 once its default delegate is built, while a TextView delegate is
        // wrapped in u1.g_2 and reports kind 15.
        assertEquals(listOf(7, 19, false, tv, 15), listOf(other.kind, d.a, d.b, (t.delegate as u1.g_2).a, t.kind))
    }

    @Test fun emojiExclusion() {
        val a = adapter("ab")
        val r = emoji.EmojiRasterizer(11)
        // substring(1, 3) of xaby is ab, the adapter's string. That call returns false and changes
        // the rasterizer flags from 11 to 7, while the call with 0 and 2 returns true and leaves
        // them at 11.
        assertEquals(listOf(true, 11, false, 7), listOf(a.handleEmoji("xaby", 0, 2, r), r.flags, a.handleEmoji("xaby", 1, 3, r), r.flags))
    }

    @Test fun videoRenderer() {
        val listener = RenderListener(Handler(Looper.getMainLooper()))
        val r = VideoRenderer(listener)
        val a = adapter(r)
        // Without an output surface, the first-frame report fails with IllegalStateException.
        assertThrows(IllegalStateException::class.java) { a.onFirstFrameRendered() }
        r.outputSurface = "sf"
        a.onFirstFrameRendered()
        // The report is posted to the main looper, so it arrives only once the paused looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle()
        // The time equals SystemClock.elapsedRealtime() because Robolectric's clock does not
        // advance on its own.
        assertEquals(listOf("sf" to SystemClock.elapsedRealtime()), listener.frames)
        val quiet = VideoRenderer(RenderListener(null)).apply { outputSurface = "s" }
        // With a null handler nothing is posted, but the flag is still set; onFrameDropped adds
        // one to the decoder count only.
        adapter(quiet).run { onFirstFrameRendered(); onFrameDropped() }
        assertEquals(listOf(true, true, 0, 1), listOf(r.renderedFirstFrame, quiet.renderedFirstFrame, quiet.droppedInput, quiet.droppedDecoder))
    }

    @Test fun oneWayRemoteCall() {
        val seen = ArrayList<Int>()
        val binder = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                // Reading the descriptor from a proxy over this binder checks that the call
                // carries the expected interface token.
                data.enforceInterface(ServiceProxy(this).e)
                // Records the code and flags, then every remaining 4-byte int of the parcel.
                seen += listOf(code, flags) + List(data.dataAvail() / 4) { data.readInt() }
                return true
            }
        }
        for ((params, tail) in listOf(null to listOf(0), CallParams(42) to listOf(1, 42))) {
            seen.clear()
            val done = CallCompletion()
            adapter(params).accept(ServiceClient(ServiceProxy(binder)), done)
            // Both runs use code 1 and flags 1, which is IBinder.FLAG_ONEWAY; the payload is 0
            // without params, or 1 followed by 42 with them.
            assertEquals(listOf(1, 1) + tail, seen)
            // Completion is signalled with a null value once the call is sent.
            assertTrue(done.done && done.value == null)
        }
    }

    @Test fun attachTextInput() {
        // The old editable listens to the plugin, so the test can see the attach detach it.
        val old = p.editable.apply { addEditingStateListener(p) }
        p.lastClientRect = Rect()
        val st = TextEditState("hi", 0, 2)
        val cfg = InputConfiguration(Autofill(st))
        adapter(p).attachTextInput(7, cfg)
        assertEquals(listOf(emptyList(), listOf(p)), listOf(old.listeners, p.editable.listeners))
        assertEquals(listOf(st, cfg, cfg), listOf(p.editable.state, p.configuration, p.autofill))
        assertEquals(listOf(1, 2, 7, 8), listOf(p.exits, p.inputTarget.type, p.inputTarget.id, p.inputTarget.flags))
        // Attaching also schedules an input restart and drops the cached client rectangle.
        assertTrue(p.restartInputPending && p.lastClientRect == null)
    }

    @Config(qualifiers = "xhdpi")
    @Test fun transformRect() {
        // Indices 0, 5, 10 and 15 form an identity matrix. At xhdpi density 2, width 10.2 and
        // height 5 become 20.4 and 10, and 20.4 ends up as 21.
        adapter(p).updateTransformRect(10.2, 5.0, DoubleArray(16) { if (it % 5 == 0) 1.0 else 0.0 })
        assertEquals(Rect(0, 0, 21, 10), p.lastClientRect)
    }

    @Test fun editingState() {
        val a = adapter(p.apply { lastKnownEditingState = TextEditState("hello", 0, 3) })
        val jello = TextEditState("jello", 0, 3)
        // Changing the text from hello to jello restarts input once on the plugin's view.
        a.updateEditingState(jello)
        assertEquals(listOf(p.view), p.imm.restarted)
        assertEquals(listOf(false, jello, jello), listOf(p.restartInputPending, p.lastKnownEditingState, p.editable.state))
        // The further change from jello to jelly is expected not to restart input again.
        a.updateEditingState(TextEditState("jelly", 0, 3))
        assertEquals(1, p.imm.restarted.size)
    }

    @Test fun analyticsSession() {
        val svc = MeasurementService(Prefs(timeoutMs = 1000))
        val (prefs, events) = svc.prefs to svc.events.events
        val a = adapter(SessionTracker(svc))
        // Starting at 12_345 ms gives session id 12, the time in whole seconds, as the recorded
        // props show.
        a.startSession(12_345)
        assertEquals(listOf(listOf(12_345L, 12L, "auto", "_sid")), svc.events.props)
        prefs.referrer.value = "ref"
        // 13_000 is 655 ms after the start, within the 1000 ms timeout, so only the last activity
        // time moves.
        a.onForegroundEvent(13_000, false)
        assertEquals(13_000L, prefs.lastActivity.value)
        // 20_000 is 7000 ms after the last activity, past the timeout, so session 20 starts, the
        // timer resets once and no start stays pending.
        a.onForegroundEvent(20_000, false)
        assertEquals(listOf<Any>(20L, 1, false), listOf(prefs.sessionId.value, svc.sessionTimer().resets, prefs.startPending.get()))
        val b = events.map { it[1] as Bundle }
        // Field 3 of each event holds its name and field 1 its bundle; the first _s carries _sid
        // 12, and the _ssr event carries the referrer set above.
        assertEquals(listOf("_s", "_s", "_ssr", 12L, "ref"), events.map { it[3] } + b[0].getLong("_sid") + b[2].getString("_ffr"))
        a.checkForeground()
        assertTrue(svc.logger.debug.lines.any { it.startsWith("Detected") } && prefs.lastActivity.value > 20_000L)
        // With measurement disabled, starting a session records no props and logs nothing.
        val off = MeasurementService(enabled = false)
        adapter(SessionTracker(off)).startSession(12_345)
        assertTrue(off.events.props.isEmpty() && off.logger.debug.lines.isEmpty())
    }

    @Test fun isDebugLoggable() {
        assertFalse(adapter(MeasurementService()).isDebugLoggable())
        // Debug loggability follows the Session tag's level, which ShadowLog controls.
        ShadowLog.setLoggable("Session", Log.DEBUG)
        assertTrue(adapter(MeasurementService()).isDebugLoggable())
        // A set appId makes the result false even while the tag is loggable.
        assertFalse(adapter(MeasurementService(appId = "app")).isDebugLoggable())
    }
}
