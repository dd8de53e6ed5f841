package v5

import java.nio.ByteBuffer

/** Messenger: records sends and keeps one handler per channel. */
open class i {
    val sent = ArrayList<Triple<String, ByteBuffer?, D5.e_2?>>()
    val handlers = HashMap<String, Pair<D5.d_2, t1.c_2?>>()

    fun c(ch: String, msg: ByteBuffer?, cb: D5.e_2?) {
        sent += Triple(ch, msg, cb)
    }

    fun i(ch: String, h: D5.d_2?, q: t1.c_2?) {
        if (h == null) handlers.remove(ch) else handlers[ch] = h to q
    }

    fun d(o: D5.m_2): t1.c_2 = object : t1.c_2 {}
}
