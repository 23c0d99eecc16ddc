/*
 * Holds one full-game video record that is decoded from JSON through kotlinx.serialization, with
 * snake_case keys mapped by SerialName, and passed between Android components as a Parcelable.
 * Identity rests on id alone, so equals and hashCode ignore every other field.
 */
package com.valvotro.ncaa.common

import android.os.Parcelable
import com.valvotro.ncaa.common.gno.GetVideoDetail
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class FullGameVideo(
    val id: String? = null,
    val title: String? = null,
    val lead: String? = null,
    @SerialName("publish_timestamp")
    val publishTimestamp: String? = null,
    @SerialName("publish_datetime")
    val publishDatetime: String? = null,
    @SerialName("publish_date")
    val publishDate: String? = null,
    @SerialName("fulleps_shelf_poster")
    val fullepsShelfPoster: String? = null,
    val type: String? = null,
    val video: Video? = null,
    val photo: Photo? = null,
    val show: Show? = null,
    val reporter: Reporter? = null,
    val tags: String? = null,
    val section: Section? = null,

    val link: String? = null,
    val status: String? = null
) : Parcelable {

    // Serialized, but not written to the parcel
    @IgnoredOnParcel
    var dataElement: DataElement? = null

    /**
     * Like dataElement, this is left out of the parcel, so it comes back null after unparcelling.
     */
    @IgnoredOnParcel
    var detail: GetVideoDetail? = null

    /**
     * Only id is compared, so two videos that both have null ids count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FullGameVideo

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        // Kept consistent with equals, so a null id hashes to 0.
        return id?.hashCode() ?: 0
    }

    override fun toString(): String {
        // Shows just three fields instead of the full data class output.
        return "FullGameVideo(id=$id, title=$title, publishDatetime=$publishDatetime)"
    }
}
