package D5

import java.nio.ByteBuffer

/** Message handler. */
interface d_2

/** Binary reply callback. */
interface e_2

/** Event sink. */
interface h_2

/** Task queue options. */
class m_2

/** Binary messenger. */
interface f_2 {
    fun b(): t1.c_2

    fun c(channel: String, message: ByteBuffer?, callback: e_2?)

    fun i(channel: String, handler: d_2?, taskQueue: t1.c_2?)

    fun k(channel: String, message: ByteBuffer?)

    fun l(channel: String, handler: d_2?)
}

/** Stream handler. */
interface i {
    fun n(arguments: Any)

    fun q(arguments: Any, events: h_2)
}
