package shared

import android.view.AttachedSurfaceControl
import android.view.SurfaceControl

interface ScheduleCallback

object SurfaceControlCompat {
    @JvmStatic
    fun applyTransactionOnDraw(root: AttachedSurfaceControl, transaction: SurfaceControl.Transaction): Boolean =
        root.applyTransactionOnDraw(transaction)
}
