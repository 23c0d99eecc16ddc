/*
 * Holds a news article's details, decoded by kotlinx.serialization from snake_case keys, and
 * builds display strings from them: a reformatted publish date from the nested story timestamp, a
 * shortened story title and a comma-joined tag list. Parcelable is written by hand, so
 * writeToParcel and createFromParcel must handle the same fields in the same order. Each nested
 * nullable object is preceded by a 0/1 presence flag.
 */
package com.valvotro.ncaa.common.gno

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import text.truncate

@Serializable
data class GetNewsDetails(
    @SerialName("title") val title: String? = null,
    @SerialName("story") val story: Story? = null,
    @SerialName("zone_story") val zoneStory: String? = null,
    @SerialName("section") val section: GetNewsDetailsSection? = null,
    @SerialName("all_tags") val allTags: List<String>? = null,
    @SerialName("tag_array") val tagArray: List<String>? = null,
    @SerialName("description") val description: String? = null,
    @SerialName("next_article_id") val nextArticleID: String? = null
) : Parcelable {
    /**
     * Parses the story timestamp as "yyyy-MM-dd HH:mm:ss" and reformats it as "MMMM dd, yyyy" with
     * a full US month name. A missing story or timestamp parses an empty string, which throws, so
     * any failure is logged when it has a message and returns an empty string.
     */
    fun getGAPublishDate(): String {
        return try {
            val dateEmitted = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .parse(story?.timestamp ?: "")
            val gaFormatDate = SimpleDateFormat("MMMM dd, yyyy", Locale.US)
            gaFormatDate.format(dateEmitted ?: throw Exception())
        } catch (e: Exception) {
            e.message?.let {
                Log.e(GetNewsDetails::class.java.name, it)
            }
            ""
        }
    }

    // Story title cut down to 63 characters
    fun getGATitle(): String {
        val title = story?.title ?: ""
        return title.truncate(63).toString()
    }

    /**
     * Joins allTags with ", " and skips the separator after the last index, so ["a","b","c"] gives
     * "a, b, c"; a null or empty list gives "".
     */
    fun getGAKeywords(): String {
        val tags = StringBuilder()
        for ((index, tag) in (allTags?:return "").withIndex()) {
            tags.append(tag)
            if (index != (allTags?.size ?: 0 ) -1){
                tags.append(", ")
            }
        }
        return tags.toString()
    }

    companion object CREATOR : Parcelable.Creator<GetNewsDetails> {
        override fun createFromParcel(parcel: Parcel): GetNewsDetails {
            return GetNewsDetails(
                parcel.readString(),
                parcel.readInt().let { if(it == 0) null else Story.createFromParcel(parcel)},
                parcel.readString(),
                parcel.readInt().let { if(it == 0) null else GetNewsDetailsSection.createFromParcel(parcel)},
                parcel.createStringArrayList(),
                parcel.createStringArrayList(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int) =  arrayOfNulls<GetNewsDetails?>(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        // A 0 marks null; a 1 is followed by the story's own parcel data, which createFromParcel
        // reads only when the flag is nonzero.
        if (story == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            story.writeToParcel(dest, flags)
        }
        dest.writeString(zoneStory)
        if (section == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            section.writeToParcel(dest, flags)
        }
        dest.writeStringList(allTags)
        dest.writeStringList(tagArray)
        dest.writeString(description)
        dest.writeString(nextArticleID)
    }
}
