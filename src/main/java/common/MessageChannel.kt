/*
 * Sends messages over a named channel by encoding them with the codec, and wraps an optional reply
 * so the returned bytes are decoded before they reach the caller. ResultRelay either posts an
 * error to the main thread as a task or stores it locally. SurfaceSyncCompat builds a named sync
 * group.
 */
package common

import android.os.Handler
import android.os.Looper
import android.window.SurfaceSyncGroup
import messaging.MessageCodec
import messaging.Messenger
import runtime.dispatch.TaskRunnable

class MessageChannel(val messenger: Messenger, val name: String, val codec: MessageCodec, val taskQueue: Any?) {
    fun interface Reply {
        fun reply(reply: Any?)
    }

    /**
     * With a null callback the messenger gets no reply object, so any reply is dropped; otherwise
     * each reply passes through codec.decodeMessage first.
     */
    fun send(message: Any?, callback: Reply?) {
        messenger.send(name, codec.encodeMessage(message), callback?.let { cb ->
            Messenger.BinaryReply { cb.reply(codec.decodeMessage(it)) }
        })
    }
}

/** Passes an error on to [delegate] on the main looper; a relay with no relay delegate keeps it. */
class ResultRelay(val delegate: Any? = null) {
    var lastError: List<Any?>? = null

    fun error(details: Any?, code: String, message: String?) {
        if (delegate is ResultRelay) {
            // The handler runs the task later on the main thread, so delivery is asynchronous; the
            // task gets this relay with code, message and details.
            Handler(Looper.getMainLooper()).post(TaskRunnable(this, code, message, details))
        } else {
            // Overwrites any earlier error, so only the latest one is kept.
            lastError = listOf(details, code, message)
        }
    }
}

object SurfaceSyncCompat {
    @JvmStatic
    fun create(): SurfaceSyncGroup = SurfaceSyncGroup("SurfaceSyncCompat")
}
