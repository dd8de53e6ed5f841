// Stand-in for a Play services measurement helper: only the velocity-sample call this library makes.
package com.google.android.gms.internal.measurement

import pointer.PointerChange
import unit.VelocityValues
import velocity.PlanarVelocityTracker

object y1_2 {
    /** Adds the change's position to both axis trackers at its time. */
    fun g(t: PlanarVelocityTracker, ch: PointerChange) {
        t.xTracker.addSample(ch.uptimeMillis, VelocityValues.xOf(ch.position))
        t.yTracker.addSample(ch.uptimeMillis, VelocityValues.yOf(ch.position))
        t.lastTimestamp = ch.uptimeMillis
    }
}
