// Stand-in for the Play services measurement helpers: only the members this library calls.
package com.google.android.gms.internal.measurement

import android.os.IBinder
import android.os.IInterface

/** Projects points through column-major 4x4 matrix [m] and widens bounds [r] (minX, maxX, minY, maxY). */
class G1_2(val affine: Boolean, val m: DoubleArray, val r: DoubleArray) {
    fun f(x: Double, y: Double) {
        val w = if (affine) 1.0 else 1 / (m[3] * x + m[7] * y + m[15])
        val tx = (m[0] * x + m[4] * y + m[12]) * w
        val ty = (m[1] * x + m[5] * y + m[13]) * w
        if (tx < r[0]) r[0] = tx else if (tx > r[1]) r[1] = tx
        if (ty < r[2]) r[2] = ty else if (ty > r[3]) r[3] = ty
    }
}

/** Binder proxy base: remote [d], interface descriptor [e]. */
open class x_2(val d: IBinder, val e: String) : IInterface {
    override fun asBinder() = d
}
