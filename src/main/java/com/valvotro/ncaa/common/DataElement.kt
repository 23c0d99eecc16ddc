/*
 * A record of one content item whose fields are all nullable strings, decoded from JSON through
 * kotlinx.serialization and passed between Android components as a Parcel. The SerialName entries
 * map snake_case JSON keys onto the camelCase properties. Parcel values carry no field names, so
 * writeToParcel and Creator stay in step only by keeping the same fourteen-field order.
 */
package com.valvotro.ncaa.common

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DataElement(
    val url: String? = null,
    val title: String? = null,
    val thumbnail: String? = null,
    @SerialName("alt_text")
    val altText: String? = null,
    val description: String? = null,
    val isTitleEmpty: String? = null,
    val isAltTextEmpty: String? = null,
    val isThumbnailEmpty: String? = null,
    val isLeadOverrideEmpty: String? = null,
    @SerialName("date_modified")
    val dateModified: String? = null,
    @SerialName("date_published")
    val datePublished: String? = null,
    @SerialName("is_live")
    val isLive: String? = null,
    @SerialName("youtube_id")
    val youtubeID: String? = null,
    val type: String? = null,
) : Parcelable {

    /**
     * Writes every property in constructor order. Adding, removing or reordering a field here
     * without changing createFromParcel to match would shift every later value into the wrong
     * property.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(title)
        parcel.writeString(thumbnail)
        parcel.writeString(altText)
        parcel.writeString(description)
        parcel.writeString(isTitleEmpty)
        parcel.writeString(isAltTextEmpty)
        parcel.writeString(isThumbnailEmpty)
        parcel.writeString(isLeadOverrideEmpty)
        parcel.writeString(dateModified)
        parcel.writeString(datePublished)
        parcel.writeString(isLive)
        parcel.writeString(youtubeID)
        parcel.writeString(type)
    }

    /**
     * Zero tells Android that the flattened object holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is how Android finds a Parcelable's
         * creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DataElement> = Creator()
    }

    class Creator : Parcelable.Creator<DataElement> {
        override fun createFromParcel(parcel: Parcel): DataElement {
            // The arguments are positional, so each readString fills the constructor parameter at
            // the same index as its matching write.
            return DataElement(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
            )
        }

        /**
         * Every slot starts as null.
         */
        override fun newArray(size: Int): Array<DataElement?> {
            return arrayOfNulls(size)
        }
    }
}
