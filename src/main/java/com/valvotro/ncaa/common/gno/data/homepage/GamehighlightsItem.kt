/*
 * Holds one game highlight video entry decoded from JSON by kotlinx.serialization. The SerialName
 * annotations map snake_case keys to these properties, and any missing key becomes an empty
 * string. Parcelable is implemented by hand: writeToParcel writes the nine strings in declaration
 * order, and Creator reads them back positionally into the constructor, so the two sequences must
 * stay aligned.
 */
package com.valvotro.ncaa.common.gno.data.homepage

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GamehighlightsItem(
    val thumbnail: String = "",
    @SerialName(value = "date_modified")
    val dateModified: String = "",
    @SerialName(value = "alt_text")
    val altText: String = "",
    @SerialName(value = "date_published")
    val datePublished: String = "",
    @SerialName(value = "is_live")
    val isLive: String = "",
    val description: String = "",
    val title: String = "",
    @SerialName(value = "youtube_id")
    val youtubeId: String = "",
    val url: String = ""
) : Parcelable
{
    override fun describeContents(): Int {
        return 0
    }

    // The write order here defines the parcel layout, so reordering or adding a property needs the
    // same change in createFromParcel.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(thumbnail)
        parcel.writeString(dateModified)
        parcel.writeString(altText)
        parcel.writeString(datePublished)
        parcel.writeString(isLive)
        parcel.writeString(description)
        parcel.writeString(title)
        parcel.writeString(youtubeId)
        parcel.writeString(url)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android finds by reflection when
         * unparceling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<GamehighlightsItem> = Creator()
    }

    class Creator : Parcelable.Creator<GamehighlightsItem> {
        override fun createFromParcel(parcel: Parcel): GamehighlightsItem {
            // The arguments are positional, so each readString fills the property written at the
            // same position, and the !! throws on a null string.
            return GamehighlightsItem(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<GamehighlightsItem?> {
            return arrayOfNulls(size)
        }
    }
}
