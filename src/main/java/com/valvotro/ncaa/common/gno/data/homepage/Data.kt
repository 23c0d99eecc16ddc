/*
 * Holds homepage content lists decoded from JSON and passable between Android components as a
 * Parcelable.
 */
package com.valvotro.ncaa.common.gno.data.homepage

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The three lists have no defaults, so each key must appear in the JSON, though its value may be
 * null.
 */
@Parcelize
@Serializable
data class Data(

    @SerialName("featured_articles")
    val featuredArticles: List<FeaturedArticlesItem>?,

    val details: List<DetailsItem>?,

    val gamehighlights: List<GamehighlightsItem>?,

    val type: String = ""
) : Parcelable
