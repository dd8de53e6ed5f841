/*
 * Turns a channel reply into a Result for the callback. A list of two or more items is an error
 * built from code, message and details, any other list is success, and anything else is a
 * connection error that names the channel.
 */
package replies

import common.MessageChannel

class ChannelError(val code: String, message: String?, val details: Any?) : Exception(message)

/** Decodes a pigeon reply for [callback]; [id] 28 is the Compat request-error channel, 29 the plain one. */
class ReplyHandler(
    val callback: (Result<Unit>) -> Unit,
    val id: Int,
    val channel: String = "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError" +
        if (id == 28) "Compat" else "",
) : MessageChannel.Reply {
    override fun reply(reply: Any?) {
        callback(
            when {
                // For example listOf("bad", "msg", 5) fails with code "bad" and details 5, while
                // an empty list succeeds.
                reply is List<*> && reply.size > 1 ->
                    Result.failure(ChannelError(reply[0] as String, reply[1] as String?, reply[2]))
                reply is List<*> -> Result.success(Unit)
                else -> Result.failure(
                    ChannelError("channel-error", "Unable to establish connection on channel: '$channel'.", ""),
                )
            },
        )
    }
}
