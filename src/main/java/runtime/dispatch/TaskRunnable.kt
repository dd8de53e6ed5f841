/*
 * Runs one of several deferred actions chosen by an integer tag, reading its inputs from four
 * untyped slots that callers must fill with the types each case casts to. Case 0 validates and
 * builds Firebase options and initializes the app. It then starts CallbackRunnable case 0 on the
 * plugin's cached pool and blocks until that inner TaskSource completes, relaying the result or
 * any Exception to its own TaskSource. Most other cases forward WebView client events to the Dart
 * side. Any index other than 0 to 11 reports an error through a ResultRelay.
 */
package runtime.dispatch

import android.app.Activity
import android.net.http.SslError
import android.os.Looper
import android.os.Message
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import checks.Preconditions

import com.adapty.internal.crossplatform.AdaptyCallHandler
import com.adapty.internal.crossplatform.MakePurchaseArgs
import com.adapty.internal.crossplatform.ResultCallback
import com.adapty.internal.crossplatform.ui.AdaptyUiActivity
import com.adapty.internal.crossplatform.ui.AdaptyUiDialog
import com.adapty.internal.crossplatform.ui.AdaptyUiDialogConfig
import com.adapty.internal.crossplatform.ui.CrossplatformUiHelper

import common.MessageChannel
import common.ResultRelay

import firebase.App
import firebase.AppOptions

import io.flutter.plugins.firebase.core.FlutterFirebasePlugin

import loading.MediaLoadData

import media.EventDispatcher

import replies.ReplyHandler

import source.MediaPeriodId
import source.MediaSourceListener

import tasks.TaskSource

import util.Utils

import webcompat.ResourceErrorCompat

import webview.CompatWebViewClient
import webview.PlatformWebViewClient
import webview.ReplyCallback

/**
 * Runnable whose work is picked by [caseIndex]; each case casts the stored values
 * back to the types it needs.
 */
class TaskRunnable(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val caseIndex: Int,
) : Runnable {

    /**
     * The message goes into second and the code into third, which is the order the last branch of
     * run reads them back in.
     */
    constructor(
        relay: ResultRelay,
        errorCode: String,
        errorMessage: String?,
        details: Any?,
    ) : this(relay, errorMessage, errorCode, details, 12)

    override fun run() {
        when (caseIndex) {
            0 -> {
                val plugin = this.first as FlutterFirebaseCorePlugin
                val appName = this.third as String
                // In this case, the app name sits in third and the options in second, which is the
                // reverse of how they are declared.
                val options = this.second as FirebaseOptionsMessage
                val completion = this.fourth as TaskSource
                try {
                    val apiKey = options.apiKey
                    // An empty api key or app id is rejected before anything is created, and the
                    // resulting exception reaches completion through the outer catch.
                    Preconditions.checkNotEmpty(apiKey, "ApiKey must be set.")
                    val appId = options.appId
                    Preconditions.checkNotEmpty(appId, "ApplicationId must be set.")
                    val databaseUrl = options.databaseUrl
                    val messagingSenderId = options.messagingSenderId
                    val projectId = options.projectId
                    val storageBucket = options.storageBucket
                    val trackingId = options.trackingId
                    val appOptions = AppOptions(
                        appId, apiKey, databaseUrl, trackingId, messagingSenderId, storageBucket, projectId,
                    )
                    try {
                        // The looper is prepared on this thread before App.initialize is called,
                        // and a failure to prepare it does not stop initialization.
                        Looper.prepare()
                    } catch (e: Exception) {
                        // The thread may already have a Looper.
                    }
                    val authDomain = options.authDomain
                    // A custom auth domain is recorded per app name. When none is given, the map
                    // is left untouched, so an earlier value for the same name stays in place.
                    if (authDomain != null) {
                        FlutterFirebaseCorePlugin.customAuthDomain.put(appName, authDomain)
                    }
                    val app = App.initialize(appOptions, plugin.applicationContext, appName)
                    val pending = TaskSource()
                    // The reply is built on another pool thread while this thread blocks in await.
                    // If await throws, the exception reaches completion through the catch.
                    FlutterFirebasePlugin.cachedThreadPool.execute(CallbackRunnable(plugin, app, pending, 0))
                    completion.setResult(Utils.await(pending.task) as InitializeAppResponse)
                } catch (e: Exception) {
                    completion.setException(e)
                }
            }
            1 -> {
                // The four values are sent as one list on the compat request-error channel through
                // a ReplyHandler wrapping ReplyCallback(2). Case 7 does the same for the platform
                // client on the other channel with ReplyCallback(3).
                val callback = ReplyCallback(2)
                val client = this.first as CompatWebViewClient
                val api = client.api
                val webView = this.second as WebView
                val request = this.third as WebResourceRequest
                val error = this.fourth as ResourceErrorCompat
                val registrar = api.registrar
                val codec = registrar.codec()
                MessageChannel(
                    registrar.messenger,
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestErrorCompat",
                    codec,
                    null,
                ).send(listOf(client, webView, request, error), ReplyHandler(callback, 28))
            }
            2 -> {
                // Cases 2 to 6 and 8 hand their slots to the client api's matching method. Compat
                // clients get ReplyCallback(2) and platform clients get ReplyCallback(3), the same
                // pairing CallbackRunnable uses.
                val client = this.first as CompatWebViewClient
                client.api.onReceivedHttpError(client, this.second as WebView, this.third as WebResourceRequest, this.fourth as WebResourceResponse, ReplyCallback(2))
            }
            3 -> {
                val client = this.first as CompatWebViewClient
                client.api.onFormResubmission(client, this.second as WebView, this.third as Message, this.fourth as Message, ReplyCallback(2))
            }
            4 -> {
                val client = this.first as CompatWebViewClient
                client.api.onReceivedSslError(client, this.second as WebView, this.third as SslErrorHandler, this.fourth as SslError, ReplyCallback(2))
            }
            5 -> {
                val client = this.first as PlatformWebViewClient
                client.api.onFormResubmission(client, this.second as WebView, this.third as Message, this.fourth as Message, ReplyCallback(3))
            }
            6 -> {
                val client = this.first as PlatformWebViewClient
                client.api.onReceivedSslError(client, this.second as WebView, this.third as SslErrorHandler, this.fourth as SslError, ReplyCallback(3))
            }
            7 -> {
                val error = this.fourth as WebResourceError
                val callback = ReplyCallback(3)
                val client = this.first as PlatformWebViewClient
                val api = client.api
                val webView = this.second as WebView
                val request = this.third as WebResourceRequest
                val registrar = api.registrar
                val codec = registrar.codec()
                MessageChannel(
                    registrar.messenger,
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError",
                    codec,
                    null,
                ).send(listOf(client, webView, request, error), ReplyHandler(callback, 29))
            }
            8 -> {
                val client = this.first as PlatformWebViewClient
                client.api.onReceivedHttpError(client, this.second as WebView, this.third as WebResourceRequest, this.fourth as WebResourceResponse, ReplyCallback(3))
            }
            9 -> {
                // Cases 9 and 10 only pass the slots to static helpers, in the argument order
                // those helpers take.
                AdaptyCallHandler.i(this.first as Activity, this.second as MakePurchaseArgs, this.third as ResultCallback, this.fourth as AdaptyCallHandler)
            }
            10 -> {
                CrossplatformUiHelper.e(this.first as CrossplatformUiHelper, this.second as AdaptyUiDialog.Listener, this.third as AdaptyUiDialogConfig, this.fourth as AdaptyUiActivity)
            }
            11 -> {
                // Only the window index comes from the dispatcher. The period id is the one stored
                // in third and is fixed when the runnable is created, unlike CallbackRunnable case
                // 17, which reads it from the dispatcher.
                val windowIndex = (this.first as EventDispatcher).windowIndex
                val loadData = this.fourth as MediaLoadData
                (this.second as MediaSourceListener).onUpstreamDiscarded(windowIndex, this.third as MediaPeriodId, loadData)
            }
            else -> {
                // third holds the code and second the message, as placed by the secondary
                // constructor.
                val relay = this.first as ResultRelay
                // The error is forwarded to the relay's delegate rather than handled on this
                // relay, with fourth passed as the details argument ahead of the code and the
                // message.
                val errorCode = this.third as String
                (relay.delegate as ResultRelay).error(this.fourth, errorCode, this.second as String?)
            }
        }
    }
}
