/*
 * Pieces of a remote service call: a call gets a client and a completion, the client exposes the
 * connected service, and the completion stores the result once it is set. CallParams writes its
 * value as a single int.
 */
package remote

import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable

import com.google.android.gms.internal.measurement.x_2

interface RemoteCall {
    fun accept(client: Any, completion: Any)
}

/** Proxy of the remote service. */
class ServiceProxy(remote: IBinder) : x_2(remote, "remote.IRemoteService")

/** Client holding the connected service. */
class ServiceClient(private val service: Any?) {
    fun getService() = service
}

/** Call parameters written after the presence flag. */
class CallParams(val value: Int) : Parcelable {
    /**
     * Writes exactly one int, so a reader must read one int to stay aligned.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(value)

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents() = 0
}

/** Completion of a call: [setResult] records the result in [value] and marks it done. */
class CallCompletion {
    var value: Any? = null
    var done = false

    /**
     * A later call overwrites the earlier result, and done stays true.
     */
    fun setResult(result: Any?) {
        value = result
        done = true
    }
}

object Parcels {
    /** Class loader used when reading parcels. */
    val classLoader: ClassLoader? = Parcels::class.java.classLoader
}
