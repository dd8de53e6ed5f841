// Stand-in for the Play services binder proxy base: only the members this library calls.
package com.google.android.gms.internal.measurement

import android.os.IBinder
import android.os.IInterface

/** Binder proxy base: remote [d], interface descriptor [e]. */
open class x_2(val d: IBinder, val e: String) : IInterface {
    override fun asBinder() = d
}
