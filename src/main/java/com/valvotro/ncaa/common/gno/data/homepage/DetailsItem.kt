/*
 * Holds one homepage details entry decoded by kotlinx.serialization, mapping snake_case JSON keys
 * to properties and defaulting absent keys to empty strings. It can also be passed between Android
 * components as a Parcelable. writeToParcel writes all thirteen strings in constructor order, and
 * Creator reads them back in that same order, so both sequences must change together.
 */
package com.valvotro.ncaa.common.gno.data.homepage

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DetailsItem(
    val thumbnail: String = "",
    val boxscores: String = "",
    val title: String = "",
    @SerialName("is_thumbnail_empty")
    val isThumbnailEmpty: String = "",
    @SerialName("youtube_id")
    val youtubeId: String = "",
    val url: String = "",
    @SerialName("is_box_scores_empty")
    val isBoxScoresEmpty: String = "",
    @SerialName("date_modified")
    val dateModified: String = "",
    @SerialName("alt_text")
    val altText: String = "",
    @SerialName("date_published")
    val datePublished: String = "",
    @SerialName("is_alt_text_empty")
    val isAltTextEmpty: String = "",
    @SerialName("is_live")
    val isLive: String = "",
    @SerialName("is_title_empty")
    val isTitleEmpty: String = ""
) : Parcelable {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(thumbnail)
    parcel.writeString(boxscores)
    parcel.writeString(title)
    parcel.writeString(isThumbnailEmpty)
    parcel.writeString(youtubeId)
    parcel.writeString(url)
    parcel.writeString(isBoxScoresEmpty)
    parcel.writeString(dateModified)
    parcel.writeString(altText)
    parcel.writeString(datePublished)
    parcel.writeString(isAltTextEmpty)
    parcel.writeString(isLive)
    parcel.writeString(isTitleEmpty)
  }

  /**
   * Zero means no contents need special handling, such as file descriptors.
   */
  override fun describeContents(): Int {
    return 0
  }

  class Creator : Parcelable.Creator<DetailsItem> {
    /**
     * A null string in the parcel throws here; writeToParcel cannot produce one, since every
     * property is a non-null String.
     */
    override fun createFromParcel(parcel: Parcel): DetailsItem = DetailsItem(
      parcel.readString()!!,
      parcel.readString()!!,
      parcel.readString()!!,
      parcel.readString()!!,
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

    override fun newArray(size: Int): Array<DetailsItem?> = arrayOfNulls(size)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<DetailsItem> = Creator()
  }
}
