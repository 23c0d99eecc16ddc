/*
 * Holds one video highlight entry decoded with kotlinx.serialization, where every property is
 * nullable and defaults to null, so any key missing from the input leaves that property null.
 */
package com.valvotro.ncaa.common.gno

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the annotated properties read snake_case keys; the others, such as isTitleEmpty, read keys
 * named exactly like the property. The is_live key and the is…Empty fields are typed String, so
 * they don't decode from JSON booleans, while the two other flags are Boolean.
 */
@Serializable
data class GetVideoHighlightData(
    val type: String? = null,
    @SerialName("is_display_stats")val isDisplayStats  : Boolean? = null,
    @SerialName("is_latest_video") val isLatestVideo         : Boolean? = null,
    val url                   : String?  = null,
    val title                 : String?  = null,
    val thumbnail             : String?  = null,
    @SerialName("alt_text") val altText               : String?  = null,
    val description           : String?  = null,
    @SerialName("boxscores_url") val boxscoresURL: String?  = null,
    val isTitleEmpty: String?  = null,
    val isAltTextEmpty: String?  = null,
    val isThumbnailEmpty: String?  = null,
    val isLeadOverrideEmpty: String?  = null,
    @SerialName("date_modified") val dateModified: String?  = null,
    @SerialName("date_published") val datePublished: String?  =  null,
    @SerialName("is_live") val isLive: String?  = null,
    @SerialName("youtube_id") val youtubeID: String?  = null
)
