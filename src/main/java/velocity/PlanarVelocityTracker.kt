/*
 * Each axis keeps its last 20 samples in a ring. addPointerInputChange splits a packed position
 * into x and y and feeds them to separate trackers. calculateVelocity walks back from the newest
 * sample and fits a line, so the two axes share timestamps but are computed independently.
 */
package velocity

import pointer.PointerChange
import unit.VelocityValues

class Sample(val time: Long, val value: Float)

/** Ring buffer of recent samples; index is the newest. */
class AxisTracker {
    val samples = arrayOfNulls<Sample>(20)
    var index = 0

    fun addSample(time: Long, value: Float) {
        // The index advances before the write, so the first sample lands in slot 1, and the 21st
        // sample overwrites the oldest.
        index = (index + 1) % samples.size
        samples[index] = Sample(time, value)
    }

    /**
     * Slope in units/second of the least-squares line through the samples of the last 100 ms,
     * stopping at a gap over 40 ms; 0 for fewer than two samples; clamped to ±max.
     */
    fun calculateVelocity(max: Float): Float {
        val ts = ArrayList<Double>()
        val vs = ArrayList<Double>()
        var i = index
        // An empty tracker yields 0 at once.
        var prev = samples[i] ?: return 0f
        val newest = prev.time
        // The walk reads at most one full ring.
        while (ts.size < samples.size) {
            val s = samples[i] ?: break
            // Example: with samples at 0, 10 and 60 ms, the walk from 60 stops at 10 because of
            // the 50 ms gap, so only one sample counts and the result is 0.
            if (newest - s.time > 100 || prev.time - s.time > 40) break
            // Times are seconds relative to the newest sample, which makes the slope units per
            // second.
            ts += (s.time - newest) / 1000.0
            vs += s.value.toDouble()
            prev = s
            i = (i + samples.size - 1) % samples.size
        }
        if (ts.size < 2) return 0f
        // Example: values 0 and 5 at -0.01 s and 0 s give mean time -0.005, num 0.025 and den
        // 0.00005, so the slope is 500 per second.
        val mt = ts.average()
        val mv = vs.average()
        var num = 0.0
        var den = 0.0
        for (k in ts.indices) {
            num += (ts[k] - mt) * (vs[k] - mv)
            den += (ts[k] - mt) * (ts[k] - mt)
        }
        return (num / den).toFloat().coerceIn(-max, max)
    }
}

class PlanarVelocityTracker {
    val xTracker = AxisTracker()
    val yTracker = AxisTracker()
    var lastTimestamp = 0L
}

/** Adds the change's position to both axis trackers at its time. */
fun addPointerInputChange(tracker: PlanarVelocityTracker, change: PointerChange) {
    // Both axes get the same uptimeMillis, so their sample windows line up.
    tracker.xTracker.addSample(change.uptimeMillis, VelocityValues.xOf(change.position))
    tracker.yTracker.addSample(change.uptimeMillis, VelocityValues.yOf(change.position))
    tracker.lastTimestamp = change.uptimeMillis
}
