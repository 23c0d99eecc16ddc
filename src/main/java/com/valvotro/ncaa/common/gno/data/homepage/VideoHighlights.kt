/*
 * Wraps a Data payload with collection and counter strings. Data has no default, so it is required
 * when deserializing. Parcelling writes Data's own fields first and then the two strings, and
 * Creator reads them back in that same order.
 */
package com.valvotro.ncaa.common.gno.data.homepage

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import kotlinx.serialization.Serializable

@Serializable
data class VideoHighlights(
    val data: Data,
    val collection: String = "",
    val counter: String = ""
) :Parcelable
{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Data is written inline with no class marker, so reading must call Data's creator
        // directly rather than readParcelable.
        data.writeToParcel(parcel, flags)
        parcel.writeString(collection)
        parcel.writeString(counter)

    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoHighlights> = Creator()
    }

    class Creator : Parcelable.Creator<VideoHighlights> {
        override fun createFromParcel(parcel: Parcel): VideoHighlights {
            return VideoHighlights(
                parcelableCreator<Data>().createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<VideoHighlights?> {
            return arrayOfNulls(size)
        }
    }
}
