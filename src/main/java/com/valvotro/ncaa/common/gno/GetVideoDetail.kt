/*
 * Holds an optional Current that kotlinx.serialization can decode and that can also cross Android
 * component boundaries as a Parcelable. writeToParcel and Creator.createFromParcel must agree on
 * the layout: a presence flag, then Current's own fields.
 */
package com.valvotro.ncaa.common.gno

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable data class GetVideoDetail(
    val current: Current? = null
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A leading 0/1 marks whether a nested Current follows.
        if (current == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            current.writeToParcel(dest, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetVideoDetail> = Creator()
    }

    class Creator : Parcelable.Creator<GetVideoDetail> {
        override fun createFromParcel(parcel: Parcel): GetVideoDetail {
            // The flag is read first. Any nonzero value counts as present, and the rest of the
            // parcel goes to Current's creator.
            return GetVideoDetail(
                if (parcel.readInt() == 0) null else Current.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<GetVideoDetail?> {
            return arrayOfNulls(size)
        }
    }
}
