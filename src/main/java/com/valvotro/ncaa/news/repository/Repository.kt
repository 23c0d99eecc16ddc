/*
 * Runs each WebService call on a new background thread and stores the result in the matching
 * read-only property. It then calls callback.onDataReady on that same worker thread, not on the
 * caller's. Every property starts as Loading, so callers should read it only after the callback.
 * Each call starts another thread, and when calls overlap, the last one to finish leaves its
 * result in the property.
 */
package com.valvotro.ncaa.news.repository

import com.valvotro.ncaa.common.HeadlineArticle
import com.valvotro.ncaa.common.NewsGridListing
import com.valvotro.ncaa.common.gno.GetNewsDetails
import com.valvotro.ncaa.common.net.RepositoryCallback
import com.valvotro.ncaa.common.net.Resource
import com.valvotro.ncaa.database.dao.CacheDao

import kotlin.concurrent.thread

class Repository(
    private val webService: WebService,
    private val cacheDao: CacheDao? = null,
) {
    var listResource: Resource<NewsGridListing> = Resource.Loading()
        private set

    var detailResource: Resource<GetNewsDetails> = Resource.Loading()
        private set

    var headlineResource: Resource<HeadlineArticle> = Resource.Loading()
        private set

    var latestPageResource: Resource<Int> = Resource.Loading()
        private set

    fun getHeadline(callback: RepositoryCallback) {
        thread {
            headlineResource = webService.getHeadline(cacheDao)
            callback.onDataReady()
        }
    }

    fun getLatestPage(callback: RepositoryCallback) {
        thread {
            latestPageResource = webService.getLatestPage()
            callback.onDataReady()
        }
    }

    fun getNewsDetail(articleId: String, callback: RepositoryCallback) {
        thread {
            detailResource = webService
                .getNewsDetails(articleId, cacheDao)
            callback.onDataReady()
        }
    }

    /**
     * The page defaults to 1. The results of all pages go into the single listResource property.
     */
    fun getNewsListing(page: Int = 1, callback: RepositoryCallback) {
        thread {
            listResource = webService
                .getNewsListing(page, cacheDao)
            callback.onDataReady()
        }
    }
}
