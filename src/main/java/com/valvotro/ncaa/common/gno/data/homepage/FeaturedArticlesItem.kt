/*
 * Holds one featured article's text fields, decoded by kotlinx.serialization and passed between
 * Android components as a Parcelable.
 */
package com.valvotro.ncaa.common.gno.data.homepage

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to an empty string, so decoding still succeeds when a key is missing.
 */
@Parcelize
@Serializable
data class FeaturedArticlesItem(
    val thumbnail: String = "",
    @SerialName("date_modified")
    val dateModified: String = "",
    @SerialName("alt_text")
    val altText: String = "",
    @SerialName("date_published")
    val datePublished: String = "",
    val description: String = "",
    val title: String = "",
    val url: String = ""
) : Parcelable
