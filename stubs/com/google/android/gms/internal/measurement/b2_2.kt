// Stand-in for a Play services measurement class used as the emoji metadata loader callback: only the members this library calls.
package com.google.android.gms.internal.measurement

abstract class b2_2 {
    abstract fun onLoaded(data: Any?)

    abstract fun v(t: Throwable)
}
