/*
 * Article story that travels both as JSON, with kotlinx.serialization mapping the snake_case keys,
 * and as a Parcel through the hand-written CREATOR and writeToParcel. The parcel layout is the
 * eight strings in constructor order, then an int flag, then the Section's own parcel data only
 * when the flag is 1.
 */
package com.valvotro.ncaa.common.gno

import android.os.Parcel
import android.os.Parcelable
import com.valvotro.ncaa.common.Section
import kotlinx.parcelize.parcelableCreator
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The story of a news article: what the article screen shows (main is the HTML body) and the
 * timestamp "yyyy-MM-dd HH:mm:ss" that analytics reads.
 */
@Serializable
data class Story(
    val title: String? = null,
    val kicker: String? = null,
    @SerialName("special_author") val specialAuthor: String? = null,
    @SerialName("article_url") val articleURL: String? = null,
    val main: String? = null,
    @SerialName("post_date") val postDate: String? = null,
    @SerialName("image_url") val imageURL: String? = null,
    val timestamp: String? = null,
    val section: Section? = null
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Story> {
        override fun createFromParcel(parcel: Parcel) = Story(
            parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
            if (parcel.readInt() == 0) null else parcelableCreator<Section>().createFromParcel(parcel)
        )

        override fun newArray(size: Int) = arrayOfNulls<Story?>(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This list order must match the readString order in createFromParcel; a new string field
        // has to go in at the same place in both, or every later field reads shifted.
        for (value in listOf(title, kicker, specialAuthor, articleURL, main, postDate, imageURL, timestamp)) {
            dest.writeString(value)
        }
        if (section == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            section.writeToParcel(dest, flags)
        }
    }
}
