/*
 * ScheduleCallback reports how one scheduling attempt ended. SurfaceControlCompat forwards
 * applyTransactionOnDraw to the attached root and returns the root's own result.
 */
package shared

import android.view.AttachedSurfaceControl
import android.view.SurfaceControl

/** Told how scheduling an event ended: null on success, else the error. */
fun interface ScheduleCallback {
    fun onSchedule(error: Exception?)
}

object SurfaceControlCompat {
    @JvmStatic
    fun applyTransactionOnDraw(root: AttachedSurfaceControl, transaction: SurfaceControl.Transaction): Boolean =
        root.applyTransactionOnDraw(transaction)
}
