package k4

import android.os.Parcel
import android.os.Parcelable

/** Call parameters written after the presence flag. */
class n_2(val a: Int) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(a)

    override fun describeContents() = 0
}
