/*
 * Each WebViewClient callback is forwarded as one message. send builds a channel name from a fixed
 * prefix and the method name, wraps the registrar's messenger and codec in a MessageChannel, and
 * sends the client, view and event objects as an ordered list. The caller's callback gets the
 * reply through ReplyHandler. ReplyCallback is one such callback, and it keeps only the latest
 * result.
 */
package webview

import android.net.http.SslError
import android.os.Message
import android.webkit.ClientCertRequest
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import common.MessageChannel
import messaging.MessageCodec
import messaging.Messenger
import replies.ReplyHandler

class ProxyApiRegistrar(val messenger: Messenger, private val codec: MessageCodec) {
    fun codec(): MessageCodec = codec
}

/** Sends WebViewClient callbacks to the Dart side, one pigeon channel per method. */
class WebViewClientProxyApi(val registrar: ProxyApiRegistrar) {
    private fun send(method: String, args: List<Any?>, callback: (Result<Unit>) -> Unit) {
        // Example: onReceivedHttpError goes out on the name ending in
        // WebViewClient.onReceivedHttpError; the receiver tells methods apart only by this name.
        val name = "dev.flutter.pigeon.webview_flutter_android.WebViewClient.$method"
        // A new channel is built on each call, so nothing is cached between callbacks, and the
        // same name goes to ReplyHandler.
        MessageChannel(registrar.messenger, name, registrar.codec(), null).send(args, ReplyHandler(callback, 0, name))
    }

    /**
     * The argument order is the wire order: client first, then view, then the event objects.
     */
    fun onReceivedClientCertRequest(client: WebViewClient, view: WebView, request: ClientCertRequest, callback: (Result<Unit>) -> Unit) =
        send("onReceivedClientCertRequest", listOf(client, view, request), callback)

    fun onRequestLoading(client: WebViewClient, view: WebView, request: WebResourceRequest, callback: (Result<Unit>) -> Unit) =
        send("onRequestLoading", listOf(client, view, request), callback)

    fun onReceivedHttpError(
        client: WebViewClient, view: WebView, request: WebResourceRequest, response: WebResourceResponse, callback: (Result<Unit>) -> Unit,
    ) = send("onReceivedHttpError", listOf(client, view, request, response), callback)

    fun onFormResubmission(client: WebViewClient, view: WebView, dontResend: Message, resend: Message, callback: (Result<Unit>) -> Unit) =
        send("onFormResubmission", listOf(client, view, dontResend, resend), callback)

    fun onReceivedSslError(client: WebViewClient, view: WebView, handler: SslErrorHandler, error: SslError, callback: (Result<Unit>) -> Unit) =
        send("onReceivedSslError", listOf(client, view, handler, error), callback)
}

/**
 * Both client kinds forward through the same api and add nothing to WebViewClient here.
 */
class CompatWebViewClient(val api: WebViewClientProxyApi) : WebViewClient()

class PlatformWebViewClient(val api: WebViewClientProxyApi) : WebViewClient()

/** End of a forwarded callback: the Dart side's answer needs no action, it is only kept. */
class ReplyCallback(val id: Int) : (Result<Unit>) -> Unit {
    var lastResult: Result<Unit>? = null

    /**
     * Each reply overwrites the earlier one; a failure is stored, not thrown.
     */
    override fun invoke(result: Result<Unit>) {
        lastResult = result
    }
}
