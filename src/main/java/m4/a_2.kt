package m4

import android.os.IBinder

import com.google.android.gms.internal.measurement.x_2

/** Proxy of the remote service. */
class a_2(remote: IBinder) : x_2(remote, "m4.IRemoteService")

/** Client holding the connected service. */
class c_2(val service: Any?) {
    fun t() = service
}
