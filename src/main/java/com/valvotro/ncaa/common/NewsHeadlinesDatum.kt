/*
 * Holds one news headline record that can be decoded from JSON and passed between Android
 * components as a Parcelable. Every field is nullable with a null default, so keys missing from
 * the input decode to null, and the snake_case keys are mapped to camelCase properties. Two
 * records with the same id but different titles still compare equal.
 */
package com.valvotro.ncaa.common

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class NewsHeadlinesDatum(
        val id: String? = null,
        val title: String? = null,
        val lead: String? = null,
        @SerialName("article_url") val articleURL: String? = null,
        @SerialName("publish_timestamp") val publishTimestamp: String? = null,
        @SerialName("publish_datetime") val publishDatetime: String? = null,
        @SerialName("publish_date") val publishDate: String? = null,
        val type: String? = null,
        val photo: Photo? = null,
        val section: Section? = null,
        val subsection: Subsection? = null,
        val show: Show? = null,
        val author: String? = null,
        val tags: String? = null,
        val link: String? = null,
        @SerialName("permanent_url") val permanentURL: String? = null,
        val status: String? = null
) : Parcelable {
    // Equality and hashing depend on the id only
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NewsHeadlinesDatum

        // Two records whose ids are both null also count as equal here.
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        // A null id hashes to 0, which matches equals treating all null-id records as equal.
        return id?.hashCode() ?: 0
    }

    override fun toString(): String {
        // Prints only id, title and publishDatetime, so the other fields never show in logs.
        return "NewsHeadlinesDatum(id=$id, title=$title, publishDatetime=$publishDatetime)"
    }
}
