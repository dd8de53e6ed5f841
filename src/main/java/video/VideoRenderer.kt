/*
 * VideoRenderer adds dropped-buffer counts cumulatively and holds the surface and the first-frame
 * flag. RenderedFirstFrameReport is a Runnable that can be posted to the listener's handler.
 * RenderListener keeps each reported surface with its time, in arrival order.
 */
package video

import android.os.Handler

/** Video renderer: [outputSurface], [renderedFirstFrame] set once the first frame is reported. */
class VideoRenderer(val eventListener: RenderListener) {
    var outputSurface: Any? = null
    var renderedFirstFrame = false
    var droppedInput = 0
    var droppedDecoder = 0

    fun updateDroppedBufferCounters(droppedInputCount: Int, droppedDecoderCount: Int) {
        // Each call adds to the running totals; nothing here resets them.
        droppedInput += droppedInputCount
        droppedDecoder += droppedDecoderCount
    }
}

/** Receives rendered-frame reports on [handler]. */
class RenderListener(val handler: Handler?) {
    val frames = ArrayList<Pair<Any?, Long>>()

    fun onRenderedFirstFrame(surface: Any?, timeMs: Long) {
        frames += surface to timeMs
    }
}

class RenderedFirstFrameReport(val listener: RenderListener, val surface: Any?, val timeMs: Long) : Runnable {
    override fun run() = listener.onRenderedFirstFrame(surface, timeMs)
}

interface VideoSinkListener {
    fun onFirstFrameRendered()

    fun onFrameDropped()
}
