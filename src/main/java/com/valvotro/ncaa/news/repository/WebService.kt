/*
 * A blocking contract in which every fetch returns a Resource. A CacheDao is optional and defaults
 * to null, and DefaultWebService then skips all cache reads and writes.
 */
package com.valvotro.ncaa.news.repository

import com.valvotro.ncaa.common.HeadlineArticle
import com.valvotro.ncaa.common.NewsGridListing
import com.valvotro.ncaa.common.gno.GetNewsDetails
import com.valvotro.ncaa.common.net.Resource
import com.valvotro.ncaa.database.dao.CacheDao

interface WebService {
    fun getHeadline(cacheDao: CacheDao? = null): Resource<HeadlineArticle>
    fun getLatestPage(): Resource<Int>
    fun getNewsDetails(articleId: String, cacheDao: CacheDao? = null): Resource<GetNewsDetails>
    fun getNewsListing(page: Int = 1, cacheDao: CacheDao? = null): Resource<NewsGridListing>
}
