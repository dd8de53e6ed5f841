/*
 * Creates a new empty SurfaceControl.Transaction that the caller owns.
 */
package graphics

import android.view.SurfaceControl

object TransactionCompat {
    @JvmStatic
    fun create(): SurfaceControl.Transaction = SurfaceControl.Transaction()
}
