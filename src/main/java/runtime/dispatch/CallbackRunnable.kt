/*
 * Runs one of several unrelated deferred actions on whatever thread executes it, choosing the
 * action by an integer tag fixed at construction and reading up to three untyped slots as that
 * action's inputs. Callers must fill the slots with exactly the types the chosen case casts to, or
 * run fails with a ClassCastException before doing any work. Case 0 is started by TaskRunnable's
 * case 0, which passes a TaskSource in second and then blocks until this case completes it. Case 7
 * is the only case that reads the callback field set by the secondary constructor.
 */
package runtime.dispatch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.AttachedSurfaceControl
import android.view.KeyEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.fragment.app.C0_2
import androidx.fragment.app.q0_2
import androidx.fragment.app.x0_2

import assertions.Assertions

import collect.FixedList
import collect.ListBuilder

import com.adapty.internal.crossplatform.ui.CrossplatformUiHelper
import com.adapty.ui.internal.cache.SingleMediaHandler
import com.appsflyer.internal.AFa1zSDK
import com.appsflyer.internal.AFc1dSDK
import com.appsflyer.internal.AFi1iSDK
import com.appsflyer.internal.AFj1zSDK

import common.SurfaceSyncCompat

import delivery.DecoratingBackend

import emoji.FontMetadataLoader
import emoji.LoadCallback
import emoji.MetadataLoader
import emoji.MetadataRepoLoaderCallback

import firebase.App

import graphics.TransactionCompat

import input.KeyResponder

import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry

import java.io.InputStream
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Logger

import keys.KeyIds

import loader.EmojiFontLoader

import loading.MediaLoadData

import media.EventDispatcher

import org.apache.tika.metadata.Metadata
import org.apache.tika.parser.external.ExternalParser

import persistence.EventStore

import playback.PeriodInfo

import player.MediaQueueNotifier

import scheduling.DefaultScheduler
import scheduling.ScheduledSend

import session.SessionController
import session.SessionHost
import session.SessionItem

import shared.ScheduleCallback
import shared.SurfaceControlCompat

import source.MediaPeriodId
import source.MediaSourceListener

import tasks.TaskSource

import tracking.MediaPeriodQueueTracker

import transport.TransportContext
import transport.TransportEvent

import util.Utils

import video.SurfaceSyncHelper
import video.SyncCallback

import webview.CompatWebViewClient
import webview.PlatformWebViewClient
import webview.ReplyCallback

/**
 * Runnable whose work is picked by [caseIndex]; each case casts the stored values
 * back to the types it needs.
 */
class CallbackRunnable(
    @JvmField val owner: Any?,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val caseIndex: Int,
) : Runnable {

    /**
     * Set only by the secondary constructor and null otherwise; every use in case 7 is a safe
     * call, so a case 7 built with the primary constructor reports its outcome to no one.
     */
    private var callback: ScheduleCallback? = null

    /**
     * The stored values end up as owner = scheduler, first = context, second = event, and run
     * takes case 7, which tells [callback] how scheduling ended.
     */
    constructor(
        scheduler: DefaultScheduler,
        transportContext: TransportContext,
        callback: ScheduleCallback,
        event: TransportEvent,
    ) : this(scheduler, transportContext, event, 7) { this.callback = callback }

    /**
     * Any caseIndex outside 0 to 19, including negative values, reaches the final key-event
     * branch.
     */
    override fun run() {
        when (caseIndex) {
            0 -> {
                // Builds the reply for one app initialization and passes it to the TaskSource. Any
                // Exception, including the two explicit null checks below, goes to setException,
                // so the caller waiting on that source is released with an error instead of
                // hanging.
                val app = this.first as App
                val completion = this.second as TaskSource
                try {
                    app.checkNotDeleted()
                    val name = app.name
                    app.checkNotDeleted()
                    val options = FlutterFirebaseCorePlugin.toOptionsMessage(app.options)
                    val dataCollectionEnabled = app.isDataCollectionDefaultEnabled()
                    // Utils.await blocks this thread until the plugin-constants task finishes,
                    // which is why TaskRunnable case 0 submits this case to a pool thread rather
                    // than running it on its own thread.
                    @Suppress("UNCHECKED_CAST")
                    val pluginConstants = Utils.await(FlutterFirebasePluginRegistry.getPluginConstantsForFirebaseApp(app)) as Map<String, Any>?
                    val response = InitializeAppResponse()
                    // The name is read before it is null-checked, so a deleted app fails in
                    // checkNotDeleted first. A null name then surfaces as IllegalStateException
                    // through the catch.
                    if (name == null) {
                        throw IllegalStateException("Nonnull field \"name\" is null.")
                    }
                    response.name = name
                    response.options = options
                    response.dataCollectionEnabled = dataCollectionEnabled
                    if (pluginConstants == null) {
                        throw IllegalStateException("Nonnull field \"pluginConstants\" is null.")
                    }
                    response.pluginConstants = pluginConstants
                    completion.setResult(response)
                } catch (e: Exception) {
                    completion.setException(e)
                }
            }
            1 -> {
                val notifier = this.owner as MediaQueueNotifier
                // The builder is frozen here, and the tracker stores its own FixedList copy of the
                // result.
                val queue = (this.first as ListBuilder).build()
                val collector = notifier.collector
                val player = collector.player
                val tracker = collector.queueTracker
                tracker.queue = FixedList.copyOf(queue)
                // For a non-empty queue, element 0 becomes the playing period and second becomes
                // the reading period. For an empty queue, both keep their previous values.
                if (!queue.isEmpty()) {
                    tracker.playingPeriod = queue[0] as MediaPeriodId
                    val readingPeriod = this.second as MediaPeriodId
                    tracker.readingPeriod = readingPeriod
                }
                // The current period is computed from the player and the new queue only when it is
                // still unset. Timelines are refreshed in every case.
                if (tracker.currentPeriod == null) {
                    tracker.currentPeriod = MediaPeriodQueueTracker.findCurrentPeriod(
                        player,
                        tracker.queue as FixedList?,
                        tracker.playingPeriod,
                        tracker.period as PeriodInfo?,
                    )
                }
                tracker.updateTimelines(player.getCurrentTimeline())
            }
            2 -> {
                // Cases 2 and 3 forward to the compat client's api with ReplyCallback(2), and
                // cases 4 and 5 forward to the platform client's api with ReplyCallback(3).
                // Nothing in this runnable waits for the reply.
                val client = this.owner as CompatWebViewClient
                client.api.onReceivedClientCertRequest(client, this.first as WebView, this.second as ClientCertRequest, ReplyCallback(2))
            }
            3 -> {
                val client = this.owner as CompatWebViewClient
                client.api.onRequestLoading(client, this.first as WebView, this.second as WebResourceRequest, ReplyCallback(2))
            }
            4 -> {
                val client = this.owner as PlatformWebViewClient
                client.api.onReceivedClientCertRequest(client, this.first as WebView, this.second as ClientCertRequest, ReplyCallback(3))
            }
            5 -> {
                val client = this.owner as PlatformWebViewClient
                client.api.onRequestLoading(client, this.first as WebView, this.second as WebResourceRequest, ReplyCallback(3))
            }
            6 -> {
                val syncHelper = this.owner as SurfaceSyncHelper
                // If the view has no root surface control, the whole step is skipped and the
                // runnable in second never runs.
                val rootSurfaceControl: AttachedSurfaceControl? = (this.first as SurfaceView).getRootSurfaceControl()
                if (rootSurfaceControl != null) {
                    val syncGroup = SurfaceSyncCompat.create()
                    syncHelper.syncGroup = syncGroup
                    // A fresh sync group is stored on the helper before the root surface is added
                    // to it. checkState throws if add returns false, and it does so before the
                    // supplied runnable runs. Once the runnable has run, an empty transaction is
                    // applied on the next draw.
                    Assertions.checkState(syncGroup.add(rootSurfaceControl, SyncCallback(0)))
                    (this.second as Runnable).run()
                    SurfaceControlCompat.applyTransactionOnDraw(rootSurfaceControl, TransactionCompat.create())
                }
            }
            7 -> {
                val transportContext = this.first as TransportContext
                val backendName = transportContext.backendName
                val event = this.second as TransportEvent
                val scheduler = this.owner as DefaultScheduler
                val logger: Logger = DefaultScheduler.LOGGER
                try {
                    val backend = scheduler.backendRegistry.get(backendName)
                    // A missing backend is logged and the event dropped; the callback gets the
                    // error.
                    if (backend == null) {
                        val message = "Transport backend '" + backendName + "' is not registered"
                        logger.warning(message)
                        callback?.onSchedule(IllegalArgumentException(message))
                    } else {
                        // The decorated event travels with its context inside ScheduledSend, and
                        // the store runs it as a critical section. onSchedule(null) signals
                        // success only after runCriticalSection returns without throwing.
                        val decorated = (backend as DecoratingBackend).decorate(event)
                        val send = ScheduledSend(scheduler, transportContext, decorated, 0)
                        (scheduler.guard as EventStore).runCriticalSection(send)
                        callback?.onSchedule(null)
                    }
                } catch (e: Exception) {
                    // Errors from lookup, decoration or the store are logged and handed to the
                    // callback, so this runnable never throws.
                    logger.warning("Error scheduling event " + e.message)
                    callback?.onSchedule(e)
                }
            }
            8 -> {
                // The container's transition for the view in first is ended before the operation
                // in second is passed to c.a.c.
                val container = this.owner as ViewGroup
                val operation = this.second as androidx.fragment.app.e_2
                container.endViewTransition(this.first as View)
                operation.c.a.c(operation)
            }
            9 -> {
                val transitionInfo = this.second as androidx.fragment.app.l_2
                val inFragment = (this.owner as C0_2).c
                val outFragment = (this.first as C0_2).c
                // transitionInfo.o decides which stored c value is asked for its enter-transition
                // callback: the one from first when the flag is true, and the one from owner when
                // it is false.
                val isPop = transitionInfo.o
                q0_2.a
                if (isPop) {
                    outFragment.getEnterTransitionCallback()
                } else {
                    inFragment.getEnterTransitionCallback()
                }
            }
            10 -> {
                x0_2.g(this.first as View, this.second as Rect)
            }
            11 -> {
                // The controller's current id is taken from first and may be set to null. Only an
                // item with a non-null entry is stored under its id and marks the state dirty.
                // refresh runs whether or not anything was stored.
                val bridge = (this.owner as SessionHost).eventBridge
                val controller = bridge.target as SessionController
                controller.currentId = this.first as String?
                val item = this.second as SessionItem
                val entry = item.entry()
                val state = controller.state
                if (entry != null) {
                    val registry = state.registry
                    val id = item.id()
                    val table = registry.entries
                    table.byId.put(id, entry)
                    state.dirty = true
                }
                state.refresh()
            }
            12 -> {
                // Cases 12 to 16 and 18 only unpack the slots and pass them, in the helpers'
                // argument order, to static helpers. All of their behaviour lies in those helpers.
                CrossplatformUiHelper.d(this.owner as Activity, this.first as String, this.second as CrossplatformUiHelper.Callback)
            }
            13 -> {
                @Suppress("UNCHECKED_CAST")
                val onResult = this.second as Function1<Any?, Unit>
                @Suppress("UNCHECKED_CAST")
                SingleMediaHandler.a(this.owner as SingleMediaHandler, this.first as Function1<Any?, Unit>, onResult)
            }
            14 -> {
                val intent = this.second as Intent
                AFa1zSDK.b(this.owner as AFa1zSDK, this.first as Context, intent)
            }
            15 -> {
                val throwable = this.first as Throwable
                val message = this.second as String
                AFc1dSDK.a(this.owner as AFc1dSDK, throwable, message)
            }
            16 -> {
                val runnable = this.second as Runnable
                AFj1zSDK.c(this.owner as AFj1zSDK, this.first as AFi1iSDK, runnable)
            }
            17 -> {
                // The window index and period id are read from the dispatcher when the runnable
                // runs, not when it is created. The listener therefore sees the dispatcher's
                // values at the moment of delivery.
                val dispatcher = this.owner as EventDispatcher
                val windowIndex = dispatcher.windowIndex
                val loadData = this.second as MediaLoadData
                (this.first as MediaSourceListener).onDownstreamFormatChanged(windowIndex, dispatcher.mediaPeriodId, loadData)
            }
            18 -> {
                val metadata = this.second as Metadata
                ExternalParser.c(this.owner as ExternalParser, this.first as InputStream, metadata)
            }
            19 -> {
                val fontLoader = this.owner as EmojiFontLoader
                val loaderCallback = this.first as MetadataRepoLoaderCallback
                val threadPoolExecutor = this.second as ThreadPoolExecutor
                try {
                    val fontConfig = Utils.findFontProvider(fontLoader.context)
                    // A missing font provider is turned into an exception so that it follows the
                    // same failure path as any other error.
                    if (fontConfig == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    val metadataLoader = fontConfig.loader as FontMetadataLoader
                    // The pool is installed on the loader under the loader's lock before load is
                    // called, so whatever reads executor under that lock sees this pool.
                    synchronized(metadataLoader.lock) {
                        metadataLoader.executor = threadPoolExecutor
                    }
                    (fontConfig.loader as MetadataLoader).load(LoadCallback(loaderCallback, threadPoolExecutor))
                } catch (t: Throwable) {
                    // On failure the callback is told first, and then the pool is shut down.
                    loaderCallback.onFailed(t)
                    threadPoolExecutor.shutdown()
                }
            }
            else -> {
                // Replays the key as a synthetic event, passing false as the first argument and
                // reusing the physical key, logical key and timestamp of the original KeyEvent.
                val responder = this.owner as KeyResponder
                val keyIds = this.first as KeyIds
                responder.synthesizeEvent(false, keyIds.physicalKey, keyIds.logicalKey, (this.second as KeyEvent).getEventTime())
            }
        }
    }
}
