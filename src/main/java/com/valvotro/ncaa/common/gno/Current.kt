/*
 * Models one content item decoded from JSON, with snake_case keys mapped to camelCase properties,
 * and lets it travel between Android components as a Parcelable. Three helper methods derive
 * display strings from its data: allTags joined by commas, timestamp reformatted as a long-form
 * date, and title with HTML removed. The Parcelable support is hand-written: writeToParcel emits
 * every property in declaration order, and Creator.createFromParcel reads the same sequence back
 * positionally. The two must stay in step field by field, or every value after the first mismatch
 * lands in the wrong property.
 */
package com.valvotro.ncaa.common.gno

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import androidx.core.text.HtmlCompat
import com.valvotro.ncaa.common.Section
import kotlinx.parcelize.parcelableCreator
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so a key absent from the JSON decodes to null
 * instead of failing. The one Boolean, comments, and the list and object fields still need
 * matching JSON types.
 */
@Serializable
data class Current(
    val id: String? = null,
    val description: String? = null,
    @SerialName("video_desc")
    val videoDesc: String? = null,
    val transcript: String? = null,
    val filename: String? = null,
    val tags: String? = null,
    val date: String? = null,
    val status: String? = null,
    @SerialName("type_id")
    val typeID: String? = null,
    val author: String? = null,
    @SerialName("date_upload")
    val dateUpload: String? = null,
    @SerialName("file_path")
    val filePath: String? = null,
    val region: String? = null,
    val breaking: String? = null,
    val social: String? = null,
    @SerialName("social_header")
    val socialHeader: String? = null,
    @SerialName("show_id")
    val showID: String? = null,
    @SerialName("provider_id")
    val providerID: String? = null,
    val thumbnail: String? = null,
    @SerialName("comment_status")
    val commentStatus: String? = null,
    val duration: String? = null,
    @SerialName("image_filename")
    val imageFilename: String? = null,
    @SerialName("video_filename")
    val videoFilename: String? = null,
    @SerialName("thumbnail_path")
    val thumbnailPath: String? = null,
    @SerialName("youtube_id")
    val youtubeID: String? = null,
    @SerialName("dailymotion_id")
    val dailymotionID: String? = null,
    @SerialName("default_player")
    val defaultPlayer: String? = null,
    @SerialName("youtube_thumbnail")
    val youtubeThumbnail: String? = null,
    val url: String? = null,
    val live: String? = null,
    val wap: String? = null,
    val flipboard: String? = null,
    val counter: String? = null,
    @SerialName("microsoft_feed")
    val microsoftFeed: String? = null,
    @SerialName("instant_article")
    val instantArticle: String? = null,
    val pep: String? = null,
    @SerialName("related_tags")
    val relatedTags: String? = null,
    @SerialName("updated_when")
    val updatedWhen: String? = null,
    val dailymotion: String? = null,
    val btic: String? = null,
    @SerialName("geo_exception")
    val geoException: String? = null,
    @SerialName("video_url")
    val videoURL: String? = null,
    @SerialName("fulleps_shelf_poster")
    val fullepsShelfPoster: String? = null,
    @SerialName("permanent_url")
    val permanentURL: String? = null,
    val title: String? = null,
    val teaser: String? = null,
    val stub: String? = null,
    val timestamp: String? = null,
    @SerialName("date_time")
    val dateTime: String? = null,
    @SerialName("video_file")
    val videoFile: String? = null,
    @SerialName("image_file")
    val imageFile: String? = null,
    val comments: Boolean? = null,
    @SerialName("image_url")
    val imageURL: String? = null,
    val provider: String? = null,
    @SerialName("show_stub")
    val showStub: String? = null,
    val link: String? = null,
    val elink: String? = null,
    @SerialName("show_name")
    val showName: String? = null,
    @SerialName("all_tags")
    val allTags: List<String>? = null,
    val reporters: List<Reporter>? = null,
    val section: Section? = null,
    @SerialName("base_url")
    val baseURL: String? = null
) : Parcelable {

    // Joins allTags with ", " and puts no separator after the last tag. For example, ["a", "b",
    // "c"] gives "a, b, c". A null or empty list gives "".
    fun getGAKeywords(): String {
        var ret = StringBuilder()
        // A null list counts as 0, and forEachIndexed then does nothing.
        val count = allTags?.count() ?: 0
        allTags?.forEachIndexed { index, keyword ->
            ret.append(keyword)
            if (index < count - 1) {
                ret.append(", ")
            }
        }
        return ret.toString()
    }

    // Reads timestamp as "yyyy-MM-dd HH:mm:ss" and rewrites it as a full month name, a two-digit
    // day, a comma and the year. Locale.US keeps the month names in English whatever the device
    // locale is. Both formats use the default time zone, so the calendar day is not shifted. Any
    // parse failure is logged and the method returns "".
    fun getGAPublishDate(): String {
        val inputPattern = "yyyy-MM-dd HH:mm:ss"
        val outputPattern = "MMMM dd, yyyy"
        val inputFormat = SimpleDateFormat(inputPattern, Locale.US)
        val outputFormat = SimpleDateFormat(outputPattern, Locale.US)

        var date: Date? = null
        var str: String = ""

        try {
            // A null timestamp becomes "", which parse rejects with an exception, so the result
            // stays "".
            date = inputFormat.parse(timestamp ?: "")
            date?.let {
                str = outputFormat.format(it)
            }
        } catch (ex: Exception) {
            // An exception without a message is swallowed without logging.
            ex.message?.let {
                Log.e(Current::class.java.name, it)
            }
        }

        return str
    }

    // Strips HTML markup and decodes entities, e.g. "A &amp; B" gives "A & B". A null title gives
    // "".
    fun getGATitle(): String {
        return HtmlCompat.fromHtml(title ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT)
            .toString()
    }

    // @JvmField exposes CREATOR as a plain static field on Current. The Android Parcelable
    // contract looks up that field when it rebuilds the object.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Current> = Creator()
    }

    // The constructor arguments are positional, so their order must match both the property
    // declarations and the write order in writeToParcel. A new property has to be added in all
    // three places.
    class Creator : Parcelable.Creator<Current> {
        override fun createFromParcel(parcel: Parcel): Current {
            // The nullable comments flag is read as two ints: a presence marker, then the value
            // when the marker is non-zero. The reporters list and section each start with a
            // presence int before their payload.
            return Current(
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
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList(),
                if (parcel.readInt() == 0) null else {
                    // Size followed by each reporter written without null markers
                    val size = parcel.readInt()
                    // The list is presized to the count that writeToParcel wrote before the
                    // reporters.
                    val list = ArrayList<Reporter>(size)
                    for (i in 0 until size) {
                        // Each reporter is read straight from the parcel with no per-item marker,
                        // matching the loop in writeToParcel that writes them back to back.
                        list.add(Reporter.CREATOR.createFromParcel(parcel))
                    }
                    list
                },
                if (parcel.readInt() != 0) parcelableCreator<Section>().createFromParcel(parcel) else null,
                parcel.readString()
            )
        }

        /**
         * Part of the Parcelable.Creator contract: it returns an array of the requested size with
         * every slot null.
         */
        override fun newArray(size: Int): Array<Current?> {
            return arrayOfNulls(size)
        }
    }

    // Returns 0, meaning the parcel carries no special objects that need flagging.
    override fun describeContents(): Int {
        return 0
    }

    // The write order here is the read order in Creator.createFromParcel. Strings go through
    // writeString, which accepts null and round-trips it through readString.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(id)
            writeString(description)
            writeString(videoDesc)
            writeString(transcript)
            writeString(filename)
            writeString(tags)
            writeString(date)
            writeString(status)
            writeString(typeID)
            writeString(author)
            writeString(dateUpload)
            writeString(filePath)
            writeString(region)
            writeString(breaking)
            writeString(social)
            writeString(socialHeader)
            writeString(showID)
            writeString(providerID)
            writeString(thumbnail)
            writeString(commentStatus)
            writeString(duration)
            writeString(imageFilename)
            writeString(videoFilename)
            writeString(thumbnailPath)
            writeString(youtubeID)
            writeString(dailymotionID)
            writeString(defaultPlayer)
            writeString(youtubeThumbnail)
            writeString(url)
            writeString(live)
            writeString(wap)
            writeString(flipboard)
            writeString(counter)
            writeString(microsoftFeed)
            writeString(instantArticle)
            writeString(pep)
            writeString(relatedTags)
            writeString(updatedWhen)
            writeString(dailymotion)
            writeString(btic)
            writeString(geoException)
            writeString(videoURL)
            writeString(fullepsShelfPoster)
            writeString(permanentURL)
            writeString(title)
            writeString(teaser)
            writeString(stub)
            writeString(timestamp)
            writeString(dateTime)
            writeString(videoFile)
            writeString(imageFile)
            // A nullable Boolean has no direct Parcel call, so it is written as a presence int and
            // then 1 or 0. Null writes 0; true writes 1 then 1; false writes 1 then 0.
            if (comments == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (comments) 1 else 0)
            }
            writeString(imageURL)
            writeString(provider)
            writeString(showStub)
            writeString(link)
            writeString(elink)
            writeString(showName)
            // writeStringList records a null list as length -1, and createStringArrayList on the
            // reading side turns that back into null.
            writeStringList(allTags)
            // Writes a presence int, then the size, then each reporter in list order, with no
            // marker per item.
            if (reporters == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(reporters.size)
                for (reporter in reporters) {
                    reporter.writeToParcel(this, flags)
                }
            }
            // Writes a presence int and then lets section write itself. The reader checks the
            // marker before calling the Section creator.
            if (section == null) {
                writeInt(0)
            } else {
                writeInt(1)
                section.writeToParcel(this, flags)
            }
            // baseURL is the last value written and the last constructor argument read.
            writeString(baseURL)
        }
    }
}
