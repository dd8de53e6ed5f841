package l2

import android.os.Handler

/** Video renderer: [n1] is the output surface, [q1] set once the first frame is reported. */
class l_2(val c1: RenderListener) {
    var n1: Any? = null
    var q1 = false
    var droppedInput = 0
    var droppedDecoder = 0

    fun G0(droppedIn: Int, droppedDecoder: Int) {
        droppedInput += droppedIn
        this.droppedDecoder += droppedDecoder
    }
}

/** Receives rendered-frame reports on handler [e]. */
class RenderListener(val e: Handler?) {
    val frames = ArrayList<Pair<Any?, Long>>()

    fun a(surface: Any?, timeMs: Long) {
        frames += surface to timeMs
    }
}

class y_2(val d: RenderListener, val surface: Any?, val timeMs: Long) : Runnable {
    override fun run() = d.a(surface, timeMs)
}

interface z_2 {
    fun e()

    fun f()
}
