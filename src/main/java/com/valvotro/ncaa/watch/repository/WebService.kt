/*
 * Declares the network operations the repository relies on. Each returns a Resource wrapping the
 * outcome, and each call that takes a CacheDao defaults it to null.
 */
package com.valvotro.ncaa.watch.repository

import com.valvotro.ncaa.common.GetFullGames
import com.valvotro.ncaa.common.HeadlineArticle
import com.valvotro.ncaa.common.gno.GetVideoDetail
import com.valvotro.ncaa.common.gno.data.homepage.VideoHighlights
import com.valvotro.ncaa.common.net.Resource
import com.valvotro.ncaa.database.dao.CacheDao

interface WebService {
    fun getHeadline(cacheDao: CacheDao? = null): Resource<HeadlineArticle>
    fun getDetails(articleId: String, cacheDao: CacheDao? = null): Resource<GetVideoDetail>
    fun getLatestPage(): Resource<Int>
    fun getGameHighlights(cacheDao: CacheDao? = null): Resource<VideoHighlights>
    /**
     * page defaults to 1, the same default Repository.getVideoListing uses.
     */
    fun getVideoListing(page: Int = 1, cacheDao: CacheDao? = null): Resource<GetFullGames>
}
