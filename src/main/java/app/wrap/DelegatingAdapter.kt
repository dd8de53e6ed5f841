/*
 * Wraps one delegate object and exposes it through many unrelated callback and service interfaces,
 * with kind recording which role the instance was built for. Each method casts delegate to the
 * type it needs and works on it. Calling a method that does not match the delegate's type fails
 * with a ClassCastException. The secondary constructors choose kind and build or copy the
 * delegate. The only state is delegate itself, such as the consent map, state cell, text input
 * plugin or session tracker. checkForeground and onForegroundEvent both lead into startSession,
 * and they pass work to each other through prefs.startPending.
 */
package app.wrap

import analytics.ConsentSource
import analytics.ConsentType
import analytics.MeasurementService
import analytics.SessionTracker

import android.app.ActivityManager
import android.graphics.Rect
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.widget.TextView

import animation.Animations
import animation.ArcKeyPoint
import animation.FloatAnimationSpec

import assertions.Assertions

import com.google.android.gms.internal.measurement.x_2

import datastore.Data
import datastore.DataStore
import datastore.Final
import datastore.ReadException
import datastore.State
import datastore.UnInitialized
import datastore.UnexpectedStateException
import datastore.UpdateFunction

import emoji.EmojiProcessCallback
import emoji.EmojiRasterizer

import flow.NullSurrogate
import flow.StateCell
import flow.StateCells

import java.io.IOException
import java.nio.ByteBuffer
import java.util.ConcurrentModificationException
import java.util.EnumMap
import java.util.concurrent.CopyOnWriteArrayList

import kotlin.coroutines.Continuation
import kotlin.math.ceil

import loading.LoadErrorAction
import loading.LoadOwner
import loading.Loadable
import loading.Loader
import loading.LoaderCallback
import loading.LoaderState

import messaging.BinaryMessageHandler
import messaging.BinaryMessenger
import messaging.EngineMessenger
import messaging.EventSink
import messaging.EventSinkHolder
import messaging.Messenger
import messaging.StreamHandler
import messaging.TaskQueue
import messaging.TaskQueueOptions

import o.k_2

import remote.CallCompletion
import remote.CallParams
import remote.Parcels
import remote.RemoteCall
import remote.ServiceClient
import remote.ServiceProxy

import textinput.CornerProjector
import textinput.InputConfiguration
import textinput.InputTarget
import textinput.TextEditState

import video.RenderedFirstFrameReport
import video.VideoRenderer
import video.VideoSinkListener

/**
 * Adapter whose behaviour depends on [kind]; [delegate] holds the object it works on for that kind.
 */
class DelegatingAdapter(
    val delegate: Any?,
    val kind: Int,
) : d_2,
    RemoteCall,
    VideoSinkListener, k_2, LoaderCallback,
    Animations,

    StreamHandler, BinaryMessenger,

    DataStore,
    EmojiProcessCallback

{
    // Copies the given entries into a new EnumMap, so later putConsent calls change only this copy
    // and not the caller's map.
    constructor(map: EnumMap<ConsentType, ConsentSource>) : this(
        (EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)).apply { putAll(map) },
        21,
    )

    // Builds one row of ArcKeyPoint per interval between consecutive seekPoints. Type 3 flips
    // between modes 1 and 2, starting from the last mode set by type 1, 2 or 3. Types 0, 4 and 5
    // set modes 3, 4 and 5 without changing that memory. Any other type keeps the previous mode.
    // Example: types [1, 3, 3, 0] give modes 1, 2, 1, 3.
    constructor(types: IntArray, seekPoints: FloatArray, durationFractions: Array<FloatArray>) : this(
        run {
        var lastMode = 1
        var mode = 1
        // n seekPoints make n - 1 intervals, so types needs at least n - 1 entries and
        // durationFractions needs at least n rows. A single seek point gives an empty result, and
        // an empty seekPoints makes the array size negative, which throws.
        val scheduleCount = seekPoints.size - 1
        val keyPoints = arrayOfNulls<Array<ArcKeyPoint?>>(scheduleCount)
        for (i in 0 until scheduleCount) {
            when (types[i]) {
                0 -> mode = 3
                1 -> {
                    lastMode = 1
                    mode = 1
                }
                2 -> {
                    lastMode = 2
                    mode = 2
                }
                3 -> {
                    lastMode = if (lastMode == 1) 2 else 1
                    mode = lastMode
                }
                4 -> mode = 4
                5 -> mode = 5
            }
            val values = durationFractions[i]
            // One point per pair of values, rounded up. For example, 4 values give 2 points,
            // reading indices (0,1) and (2,3) from row i and the same indices from row i + 1.
            val points = arrayOfNulls<ArcKeyPoint>(values.size / 2 + values.size % 2)
            for (j in points.indices) {
                val di = j * 2
                points[j] =
                    ArcKeyPoint(
                        mode,
                        seekPoints[i],
                        seekPoints[i + 1],
                        durationFractions[i][di],
                        durationFractions[i][di + 1],
                        durationFractions[i + 1][di],
                        durationFractions[i + 1][di + 1],
                    )
            }
            keyPoints[i] = points
        }
        keyPoints
    } as Any, 18)

    // Kind 2 starts with an empty CopyOnWriteArrayList. Kind 6 starts with a state cell holding
    // UnInitialized, which updateState and getState use. Kind 21 starts with an empty consent map.
    // Any other kind gets whatever W4.d_2(19, false) returns.
    constructor(kind: Int) : this(
        when (kind) {
            2 ->
                CopyOnWriteArrayList<Any?>()

            6 ->
                StateCells.of(
                    UnInitialized,
                )

            21 -> EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)

            else -> {
                W4.d_2(19, false)
            }
        },
        kind,
    )

    // Kind 11: getData and updateData forward to this store.
    constructor(delegate: DataStore) : this(
        delegate,
        11,
    )

    constructor(view: TextView) : this(
        u1.g_2(view),
        15,
    )

    // Replaces any source already stored for the type. Needs the kind 21 EnumMap delegate.
    fun putConsent(
        type: ConsentType,
        consent: ConsentSource,
    ) {
        @Suppress("UNCHECKED_CAST")
        (delegate as EnumMap<ConsentType, ConsentSource>).put(type, consent)
    }

    // Returns the adapter itself rather than anything derived from delegate.
    override fun getResult(): Any = this

    // The queue is requested with a default TaskQueueOptions.
    override fun makeBackgroundTaskQueue(): TaskQueue {
        return (delegate as EngineMessenger).makeBackgroundTaskQueue(TaskQueueOptions())
    }

    override fun send(
        channel: String,
        message: ByteBuffer?,
        callback: Messenger.BinaryReply?,
    ) {
        (delegate as EngineMessenger).send(channel, message, callback)
    }

    // Compares the text in [start, end) with the delegate string. On a match it keeps only the low
    // two bits of flags, sets the 4 bit and returns false. Example: flags 11 becomes (11 and 3) or
    // 4 = 7. A null delegate never matches a slice, so that case returns true.
    override fun handleEmoji(
        text: CharSequence,
        start: Int,
        end: Int,
        rasterizer: EmojiRasterizer,
    ): Boolean {
        if (TextUtils.equals(text.subSequence(start, end), delegate as String?)) {
            rasterizer.flags = rasterizer.flags and 3 or 4
            return false
        }
        return true
    }

    // checkStateNotNull throws when there is no output surface. The report is posted only when the
    // listener has a handler, and it carries the elapsedRealtime taken here. renderedFirstFrame is
    // set whether or not anything was posted.
    override fun onFirstFrameRendered() {
        val renderer = delegate as VideoRenderer
        Assertions.checkStateNotNull(renderer.outputSurface)
        val surface = renderer.outputSurface
        val listener = renderer.eventListener
        val handler = listener.handler
        if (handler != null) {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            handler.post(RenderedFirstFrameReport(listener, surface, elapsedRealtime))
        }
        renderer.renderedFirstFrame = true
    }

    override fun onFrameDropped() {
        (delegate as VideoRenderer).updateDroppedBufferCounters(0, 1)
    }

    // Cancellation is ignored for this adapter.
    override fun onLoadCanceled(
        loadable: Loadable,
        elapsedRealtimeMs: Long,
        loadDurationMs: Long,
        released: Boolean,
    ) {
    }

    // index is ignored, so every index yields the same spec.
    override fun get(index: Int): FloatAnimationSpec = delegate as FloatAnimationSpec

    override fun getData() = (delegate as DataStore).getData()

    override fun onLoadError(
        loadable: Loadable,
        elapsedRealtimeMs: Long,
        loadDurationMs: Long,
        error: IOException,
        errorCount: Int,
    ): LoadErrorAction {
        (delegate as LoadOwner).errorSink.onError(error)
        // The error is always passed to owner.errorSink first, and the same Loader.DONT_RETRY is
        // returned for every error count.
        return Loader.DONT_RETRY
    }

    override fun setMessageHandler(
        channel: String,
        handler: BinaryMessageHandler?,
        taskQueue: TaskQueue?,
    ) {
        (delegate as EngineMessenger).setMessageHandler(channel, handler, taskQueue)
    }

    override fun onLoadCompleted(
        loadable: Loadable,
        elapsedRealtimeMs: Long,
        loadDurationMs: Long,
    ) {
        val owner = delegate as LoadOwner
        // The flag is read under LoaderState.lock. While it is unset, the load is reported as an
        // IOException wrapping a ConcurrentModificationException instead of completing.
        val initialized = synchronized(LoaderState.lock) { LoaderState.initialized }
        if (!initialized) {
            owner.errorSink.onError(IOException(ConcurrentModificationException()))
        } else {
            owner.complete()
        }
    }

    // Two-argument overload: same as the three-argument send with no reply callback.
    override fun send(
        channel: String,
        message: ByteBuffer?,
    ) {
        (delegate as EngineMessenger).send(channel, message, null)
    }

    // Same as the three-argument form with no task queue.
    override fun setMessageHandler(
        channel: String,
        handler: BinaryMessageHandler?,
    ) {
        (delegate as EngineMessenger).setMessageHandler(channel, handler, null)
    }

    // After the one-way transact returns, the completion is resolved with null. If transact
    // throws, the parcel is still recycled and setResult is not reached.
    override fun accept(
        client: Any,
        completion: Any,
    ) {
        val request = client as ServiceClient
        val source = completion as CallCompletion
        val proxy: x_2 = request.getService() as ServiceProxy
        // Layout: interface token, then a 0/1 presence flag, then params only when present.
        // The transaction is one-way, so no reply parcel is passed.
        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken(proxy.e)
        Parcels.classLoader
        val params = delegate as CallParams?
        if (params == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            params.writeToParcel(parcel, 0)
        }
        try {
            // Transaction code 1 with FLAG_ONEWAY. The parcel is recycled right after this call.
            proxy.d.transact(1, parcel, null, IBinder.FLAG_ONEWAY)
        } finally {
            parcel.recycle()
        }
        source.setResult(null)
    }

    // Clearing the sink ends what onListen started.
    override fun onCancel(arguments: Any) {
        (delegate as EventSinkHolder).eventSink = null
    }

    // The raw transform is wrapped in an UpdateFunction, and the delegate's result is returned as
    // is.
    override fun updateData(
        transform: Function2<Any?, Any?, Any?>,
        continuation: Continuation<Any?>,
    ): Any? {
        return (delegate as DataStore).updateData(UpdateFunction(transform, null), continuation)
    }

    fun getState() =
        (delegate as StateCell).value as State

    // Stores the sink so later events go to it until onCancel clears it.
    override fun onListen(
        arguments: Any,
        events: EventSink,
    ) {
        (delegate as EventSinkHolder).eventSink = events
    }

    // The order matters. The plugin's listener is removed from the old editable before it is
    // replaced and is added to the new one last, so it listens to one editable.
    // restartInputPending makes the next updateEditingState call restartInput.
    fun attachTextInput(
        clientId: Int,
        configuration: InputConfiguration,
    ) {
        val plugin = delegate as io.flutter.plugin.editing.TextInputPlugin
        plugin.notifyViewExited()
        plugin.configuration = configuration
        plugin.inputTarget = InputTarget(2, clientId, 8)
        plugin.editable.removeEditingStateListener(plugin)
        plugin.editable = io.flutter.plugin.editing.ListenableEditingState(configuration.autofill?.editState, plugin.view)
        plugin.updateAutofillConfiguration(configuration)
        plugin.restartInputPending = true
        if (plugin.inputTarget.type == 3) {
            plugin.inputConnectionLocked = false
        }
        plugin.lastClientRect = null
        plugin.editable.addEditingStateListener(plugin)
    }

    // r holds [x0, x1, y0, y1] in logical units. The resulting Rect uses r[0] and r[2] as left and
    // top, and r[1] and r[3] as right and bottom.
    fun updateTransformRect(
        x: Double,
        y: Double,
        matrix: DoubleArray,
    ) {
        (delegate as io.flutter.plugin.editing.TextInputPlugin).apply {
            val r = DoubleArray(4)
            // Both x bounds start at the projected origin (matrix[12] / matrix[15]) and both y
            // bounds at matrix[13] / matrix[15]. The three projector.widen calls then extend them to
            // the other three corners.
            val originX = matrix[12] / matrix[15]
            r[1] = originX
            r[0] = originX
            val originY = matrix[13] / matrix[15]
            r[3] = originY
            r[2] = originY
            // The flag passed is true only when entries 3 and 7 are zero and entry 15 is one.
            val projector =
                CornerProjector(
                    matrix[3] == 0.0 &&
                        matrix[7] == 0.0 &&
                        matrix[15] == 1.0,
                    matrix,
                    r,
                )
            projector.widen(x, 0.0)
            projector.widen(x, y)
            projector.widen(0.0, y)
            // After scaling by density, left and top are truncated and right and bottom are
            // rounded up. Example: density 2.0 with r = [10.2, 50.4, 5.6, 20.1] gives Rect(20, 11,
            // 101, 41).
            val density = view.context.resources.displayMetrics.density.toDouble()
            lastClientRect =
                Rect(
                    (r[0] * density).toInt(),
                    (r[2] * density).toInt(),
                    ceil((r[1] * density)).toInt(),
                    ceil((r[3] * density)).toInt(),
                )
        }
    }

    // When no restart is pending, a restart is needed if the previous composing region has a
    // different length from the new one or any of its characters differ. Example: previous "ab"
    // and new "ac" mark a restart. If the previous state had no composing region (start below 0 or
    // end not after start), the flag stays as it was.
    fun updateEditingState(state: TextEditState) {
        val plugin = delegate as io.flutter.plugin.editing.TextInputPlugin
        val view = plugin.view
        if (!plugin.restartInputPending) {
            // Restart input when the composing text changed.
            val previous = plugin.lastKnownEditingState
            if (previous != null) {
                val start = previous.composingStart
                if (start >= 0) {
                    val end = previous.composingEnd
                    if (end > start) {
                        val len = end - start
                        var changed = true
                        if (len == state.composingEnd - state.composingStart) {
                            changed = false
                            for (offset in 0 until len) {
                                if (previous.text[start + offset] != state.text[state.composingStart + offset]) {
                                    changed = true
                                    break
                                }
                            }
                        }
                        plugin.restartInputPending = changed
                    }
                }
            }
        }
        // The new state is stored and passed to plugin.editable before restartInput, so the
        // restarted input reads the new text.
        plugin.lastKnownEditingState = state
        plugin.editable.setEditingState(state)
        // The flag is cleared after restarting, so one change causes one restart.
        if (plugin.restartInputPending) {
            plugin.imm.restartInput(view)
            plugin.restartInputPending = false
        }
    }

    // Kinds other than 21 fall back to the default Object string.
    @Suppress("UNCHECKED_CAST")
    override fun toString(): String =
        when (kind) {
            // Starts with '1', then appends one value per ConsentType entry in enum order. Types with
            // no entry are written as UNSET.
            21 -> {
                buildString {
                    append('1')
                    ConsentType.values().forEach {
                        val consent =
                            (delegate as EnumMap<ConsentType, ConsentSource>)[it]
                                ?: ConsentSource.UNSET
                        append(consent.code)
                    }
                }
            }

            else -> {
                super.toString()
            }
        }

    // Compare-and-set retry loop. ReadException or UnInitialized is always replaced, Data only by a
    // state with a larger version, and Final is kept. Any other value throws.
    fun updateState(newState: State) {
        // A null value is swapped for NullSurrogate.NULL in both arguments to compareAndSet. The
        // loop repeats only when another writer changed the cell between the read and the CAS.
        // Example: Data version 3 with newState version 5 is replaced. With newState version 2,
        // the same Data is written back and the loop ends.
        val state = delegate as StateCell
        var expected: Any?
        var next: Any?
        do {
            expected = state.value
            val current = expected as State?
            next = current
            if (next !is ReadException && next != UnInitialized) {
                if (next !is Data) {
                    if (next !is Final) {
                        throw UnexpectedStateException(0)
                    }
                } else if (newState.version > next.version) {
                    next = newState
                }
            } else {
                next = newState
            }
        } while (!state.compareAndSet(expected ?: NullSurrogate.NULL, next ?: NullSurrogate.NULL))
    }

    // When a new session is due at the current wall-clock time, startPending is set. A session
    // starts here only if the process importance is IMPORTANCE_FOREGROUND. Otherwise the flag
    // stays set, and onForegroundEvent starts the session later.
    fun checkForeground() {
        val tracker = delegate as SessionTracker
        tracker.checkOnWorkerThread()
        val service = tracker.service
        val prefs = service.prefs
        MeasurementService.checkInitialized(prefs)
        if (prefs.isNewSessionDue(System.currentTimeMillis())) {
            val session = service.prefs
            MeasurementService.checkInitialized(session)
            session.startPending.set(true)
            val runningAppProcessInfo = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(runningAppProcessInfo)
            if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                val log = service.logger
                MeasurementService.checkInitialized(log)
                log.debug.log("Detected application was in foreground")
                startSession(System.currentTimeMillis())
            }
        }
    }

    fun isDebugLoggable(): Boolean {
        val service = delegate as MeasurementService
        if (TextUtils.isEmpty(service.appId)) {
            val log = service.logger
            MeasurementService.checkInitialized(log)
            // The result is true only when service.appId is empty and the tag is loggable at debug.
            if (Log.isLoggable(log.logTag(), Log.DEBUG)) {
                return true
            }
        }
        return false
    }

    // Sets startPending and resets the session timer when a session is due at timestamp.
    // lastActivity is recorded in every case. A session starts whenever startPending is set,
    // including a flag left over by checkForeground.
    fun onForegroundEvent(
        timestamp: Long,
        now: Boolean,
    ) {
        val tracker = delegate as SessionTracker
        tracker.checkOnWorkerThread()
        tracker.checkInitialized()
        val service = tracker.service
        val prefs = service.prefs
        MeasurementService.checkInitialized(prefs)
        val startNewSession = prefs.isNewSessionDue(timestamp)
        val session = service.prefs
        if (startNewSession) {
            MeasurementService.checkInitialized(session)
            session.startPending.set(true)
            service.sessionTimer().reset()
        }
        MeasurementService.checkInitialized(session)
        session.lastActivity.set(timestamp)
        if (session.startPending.get()) {
            startSession(timestamp)
        }
    }

    // Does nothing when the service is disabled, which leaves any pending start in place for a
    // later call.
    fun startSession(timestamp: Long) {
        val tracker = delegate as SessionTracker
        tracker.checkOnWorkerThread()
        val service = tracker.service
        if (service.isEnabled()) {
            val prefs = service.prefs
            MeasurementService.checkInitialized(prefs)
            prefs.lastActivity.set(timestamp)
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val log = service.logger
            MeasurementService.checkInitialized(log)
            log.debug.log(elapsedRealtime, "Session started, time")
            // Whole seconds, truncated: 12_345 ms gives 12. The same value is written to _sid,
            // prefs.sessionId and the _s bundle.
            val seconds = timestamp / 1000L
            val properties = service.events
            MeasurementService.checkInitialized(properties)
            properties.setUserProperty(timestamp, seconds, "auto", "_sid")
            MeasurementService.checkInitialized(prefs)
            prefs.sessionId.set(seconds)
            prefs.startPending.set(false)
            val bundle = Bundle()
            bundle.putLong("_sid", seconds)
            MeasurementService.checkInitialized(properties)
            properties.logEvent(timestamp, bundle, "auto", "_s")
            // The _ssr event with the referrer is logged only for a non-empty referrer.
            val referrer = prefs.referrer.get()
            if (!TextUtils.isEmpty(referrer)) {
                val referrerBundle = Bundle()
                referrerBundle.putString("_ffr", referrer)
                MeasurementService.checkInitialized(properties)
                properties.logEvent(timestamp, referrerBundle, "auto", "_ssr")
            }
        }
    }

    // Maps a priority to a source: -30 to TCF, -10 to MANIFEST, 30 to INITIALIZATION, and both -20
    // and 0 to API. Any other value, for example 10, stores UNSET.
    fun putConsentFromPriority(
        type: ConsentType,
        priority: Int,
    ) {
        val consent =
            when (priority) {
                -30 -> ConsentSource.TCF
                -20 -> ConsentSource.API
                -10 -> ConsentSource.MANIFEST
                0 -> ConsentSource.API
                30 -> ConsentSource.INITIALIZATION
                else -> ConsentSource.UNSET
            }
        @Suppress("UNCHECKED_CAST")
        (delegate as EnumMap<ConsentType, ConsentSource>).put(type, consent)
    }
}
