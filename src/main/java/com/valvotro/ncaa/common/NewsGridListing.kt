/*
 * Holds one page of news headlines with paging fields, and makes copies narrowed by status and
 * author.
 */
package com.valvotro.ncaa.common

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class NewsGridListing (
    val data: List<NewsHeadlinesDatum>? = null,
    @SerialName("last_article") val lastArticle: String? = null,
    @SerialName("next_url") val nextURL: String? = null
): Parcelable {
    fun filter(status: String, ignoreAuthor: Boolean = false): NewsGridListing {
        val filteredData: ArrayList<NewsHeadlinesDatum> = arrayListOf()

        // Null data yields an empty list. An item is kept when its non-null status occurs within
        // the status text; unless ignoreAuthor is set, it also needs a non-empty author.
        data?.forEach {news ->
            if (ignoreAuthor) {
                if (news.status != null && status.contains(news.status)) {
                    filteredData.add(news)
                }
            } else {
                if (news.status != null && status.contains(news.status) && news.author?.isNotEmpty() == true) {
                    filteredData.add(news)
                }
            }
        }

        // The paging fields carry over unchanged.
        return NewsGridListing(data = filteredData, lastArticle = lastArticle, nextURL = nextURL)
    }
}
