/*
 * Defines the byte-buffer messaging contract between app and engine, plus an engine-side messenger
 * that records every send and keeps at most one handler per channel. Replies travel through
 * Messenger.BinaryReply, and stream handlers are told when listening starts and when it is
 * cancelled.
 */
package messaging

import java.nio.ByteBuffer

interface BinaryMessenger {
    fun makeBackgroundTaskQueue(): TaskQueue

    fun send(channel: String, message: ByteBuffer?, callback: Messenger.BinaryReply?)

    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?, taskQueue: TaskQueue?)

    fun send(channel: String, message: ByteBuffer?)

    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?)
}

interface BinaryMessageHandler

interface TaskQueue

class TaskQueueOptions

interface EventSink

interface StreamHandler {
    fun onCancel(arguments: Any)

    fun onListen(arguments: Any, events: EventSink)
}

/** Holds the sink of the stream that is listened to. */
class EventSinkHolder {
    var eventSink: EventSink? = null
}

/** Engine-side messenger: records sends and keeps one handler per channel. */
open class EngineMessenger {
    val sent = ArrayList<Triple<String, ByteBuffer?, Messenger.BinaryReply?>>()
    /**
     * Keyed by channel name, so a second setMessageHandler for the same channel replaces the first
     * handler and its task queue.
     */
    val handlers = HashMap<String, Pair<BinaryMessageHandler, TaskQueue?>>()

    fun send(channel: String, message: ByteBuffer?, callback: Messenger.BinaryReply?) {
        sent += Triple(channel, message, callback)
    }

    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?, taskQueue: TaskQueue?) {
        // A null handler unregisters the channel and drops its task queue as well.
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler to taskQueue
    }

    /**
     * Each call returns a new, distinct TaskQueue object.
     */
    fun makeBackgroundTaskQueue(options: TaskQueueOptions): TaskQueue = object : TaskQueue {}
}
