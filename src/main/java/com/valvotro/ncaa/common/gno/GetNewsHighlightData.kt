/*
 * Describes one news highlight item as kotlinx.serialization decodes it, with snake_case input
 * keys mapped to the Kotlin property names through SerialName.
 */
package com.valvotro.ncaa.common.gno

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so a key missing from the input decodes to null
 * instead of failing; the four Empty-suffixed flags are held as strings, not booleans.
 */
@Serializable
data class GetNewsHighlightData(
    val type: String? = null,
    @SerialName("is_display_stats")
    val isDisplayStats: Boolean? = null,
    @SerialName("is_latest_video")
    val isLatestVideo: Boolean? = null,
    val url: String? = null,
    val title: String? = null,
    val thumbnail: String? = null,
    @SerialName("alt_text")
    val altText: String? = null,
    val description: String? = null,
    @SerialName("boxscores_url")
    val boxscoresURL: String? = null,
    val isTitleEmpty: String? = null,
    val isAltTextEmpty: String? = null,
    val isThumbnailEmpty: String? = null,
    val isLeadOverrideEmpty: String? = null,
    @SerialName("date_modified")
    val dateModified: String? = null,
    @SerialName("date_published")
    val datePublished: String? = null
)
