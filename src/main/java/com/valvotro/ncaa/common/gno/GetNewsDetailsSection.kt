/*
 * Holds an article section's landing zone value, decoded from "zone_landing", and parcels it as a
 * single string.
 */
package com.valvotro.ncaa.common.gno

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GetNewsDetailsSection(
    @SerialName("zone_landing") val zoneLanding: String? = null
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<GetNewsDetailsSection> {
        override fun createFromParcel(parcel: Parcel) = GetNewsDetailsSection(parcel.readString())
        override fun newArray(size: Int) = arrayOfNulls<GetNewsDetailsSection?>(size)
    }

    override fun describeContents() = 0

    /**
     * Writes only this one string, which createFromParcel reads back from the same position; a
     * null value round-trips as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(zoneLanding)
    }
}
