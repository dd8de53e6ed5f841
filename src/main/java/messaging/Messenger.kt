/*
 * Single-method messenger and codec contracts, plus an in-process codec that never serializes:
 * messages stay in a table and only their index crosses as bytes.
 */
package messaging

import java.nio.ByteBuffer

fun interface Messenger {
    fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?)

    fun interface BinaryReply {
        fun reply(reply: ByteBuffer?)
    }
}

interface MessageCodec {
    fun encodeMessage(message: Any?): ByteBuffer?

    fun decodeMessage(message: ByteBuffer?): Any?
}

/** In-process codec: each message is kept in [table] and encoded as its 4-byte index. */
class TableCodec : MessageCodec {
    val table = ArrayList<Any?>()

    override fun encodeMessage(message: Any?): ByteBuffer? = message?.let {
        synchronized(table) {
            table.add(it)
            // The index is size minus one after add, so the first message encodes as 0 and the
            // fifth as 4, written at absolute position 0 so the buffer position stays 0.
            ByteBuffer.allocate(4).putInt(0, table.size - 1)
        }
    }

    /**
     * Reads the int at absolute position 0 whatever the buffer position is; null in gives null
     * out.
     */
    override fun decodeMessage(message: ByteBuffer?): Any? =
        message?.let { synchronized(table) { table[it.getInt(0)] } }
}
