/*
 * Holds four optional strings read from JSON, with default_player and geo_exception mapped to
 * camelCase properties, and each left null when its key is missing. The same fields round-trip
 * through an Android Parcel in a fixed order.
 */
package com.valvotro.ncaa.common

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Video(
    val youtube: String? = null,
    val dailymotion: String? = null,
    @SerialName("default_player") val defaultPlayer: String? = null,
    @SerialName("geo_exception") val geoException: String? = null
): Parcelable {
    class Creator: Parcelable.Creator<Video> {
        override fun createFromParcel(parcel: Parcel): Video = Video(parcel)
        override fun newArray(size: Int): Array<out Video?> = arrayOfNulls(size)
    }

    /**
     * readString gives back null wherever null was written, so missing values survive the round
     * trip; the order must match writeToParcel.
     */
    private constructor(parcel: Parcel): this(
        youtube = parcel.readString(),
        dailymotion = parcel.readString(),
        defaultPlayer = parcel.readString(),
        geoException = parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(youtube)
            writeString(dailymotion)
            writeString(defaultPlayer)
            writeString(geoException)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * Exposed as a static field so the Android framework can find it when rebuilding a Video
         * from a Parcel.
         */
        @JvmField
        val CREATOR = Creator()
    }
}
