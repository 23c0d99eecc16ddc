/*
 * Holds four optional strings read from snake_case JSON keys, each left null when its key is
 * absent. It can also cross Android Parcels: writeToParcel writes the four strings and the private
 * Parcel constructor reads them back.
 */
package com.valvotro.ncaa.common

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Subsection(
    @SerialName("ssec_id") val ssecID: String? = null,
    @SerialName("ssec_name") val ssecName: String? = null,
    @SerialName("ssec_stub") val ssecStub: String? = null,
    @SerialName("zone_story") val zoneStory: String? = null
): Parcelable {
    class Creator: Parcelable.Creator<Subsection> {
        override fun createFromParcel(parcel: Parcel): Subsection = Subsection(parcel)
        override fun newArray(size: Int): Array<out Subsection?> = arrayOfNulls(size)
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; reordering either side would
     * put values into the wrong properties.
     */
    private constructor(parcel: Parcel): this(
        ssecID = parcel.readString(),
        ssecName = parcel.readString(),
        ssecStub = parcel.readString(),
        zoneStory = parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(ssecID)
            writeString(ssecName)
            writeString(ssecStub)
            writeString(zoneStory)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
