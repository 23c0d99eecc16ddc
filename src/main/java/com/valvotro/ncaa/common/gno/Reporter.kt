/*
 * Maps the reporter_name and reporter_stub keys to a reporter record that can also be passed
 * between Android components as a Parcelable.
 */
package com.valvotro.ncaa.common.gno

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable data class Reporter(
    @SerialName("reporter_name")
    val reporterName: String? = null,
    @SerialName("reporter_stub")
    val reporterStub: String? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reporterName)
        parcel.writeString(reporterStub)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Reporter> = Creator()
    }

    class Creator : Parcelable.Creator<Reporter> {
        override fun createFromParcel(parcel: Parcel): Reporter {
            // Fields are read by position, so the order here must match writeToParcel: name first,
            // then stub.
            return Reporter(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Reporter?> {
            return arrayOfNulls(size)
        }
    }
}
