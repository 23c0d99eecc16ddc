/*
 * Fetches the headline, listing pages, article details and latest page count over HTTP and decodes
 * the JSON with kotlinx.serialization. Each pair* helper returns the raw response text together
 * with the decoded Success, so the caller can store that text in the Cache table under a fixed or
 * per-article identifier. When a request, a decode or a null response throws, getHeadline,
 * getNewsDetails and getNewsListing read the cached text back and decode it again, or return an
 * Error if nothing is stored. getLatestPage keeps no cache and only maps failures to Error.
 */
package com.valvotro.ncaa.news.repository

import com.valvotro.ncaa.common.HeadlineArticle
import com.valvotro.ncaa.common.NewsGridListing
import com.valvotro.ncaa.common.gno.GetNewsDetails
import com.valvotro.ncaa.common.net.HttpClientHelper
import com.valvotro.ncaa.common.net.Resource
import com.valvotro.ncaa.database.dao.CacheDao
import com.valvotro.ncaa.database.entities.Cache

import kotlinx.serialization.json.Json

import org.json.JSONObject

class DefaultWebService : WebService {
    private val newsCache = "news_cache"

    private val newsCacheHeadline = "news_cache_headline"

    /**
     * Has no try block, so a failed request, a null response (the !! below) or a decode error
     * propagates to getNewsListing's catch. All pages share the one newsCache row, so each
     * successful fetch overwrites the text of whichever page was stored before.
     */
    private fun getNewsResource(
        page: Int,
        json: Json,
        cacheDao: CacheDao?
    ): Resource<NewsGridListing> {
        val httpClientHelper = HttpClientHelper()
        val response = httpClientHelper.doGet(
            getUrl = ApiConst.newsGridListing
                .replace("{page_number}", "$page"),
        )

        val (dataNewsGridListing, successNewsGridListing) = pairNewsGridListing(
            response.responseData?.toString()!!,
            json
        )

        // Upsert: copying the stored row's id makes updateAll overwrite that row instead of adding
        // a second one with the same identifier. With a null cacheDao every call is skipped by the
        // safe calls.
        Cache().apply {
            identifier = newsCache
            strings = dataNewsGridListing
        }.also { cache ->
            val stored = cacheDao?.findByIdentifier(newsCache)
            if (stored != null) {
                cache.id = stored.id
                cacheDao?.updateAll(cache)
            } else {
                cacheDao?.insertAll(cache)
            }
        }

        return successNewsGridListing
    }

    /**
     * Builds the path segment from the id's last three characters in reverse order, e.g. "12345"
     * gives "345" and then "543". An id shorter than three characters makes substring throw, and
     * getNewsDetails catches that.
     */
    private fun getUrlForDetails(articleId: String): String {
        val lastThree = articleId.substring(articleId.length - 3)
        val padded = charArrayOf('0', '0', '0')
        lastThree.forEachIndexed { index, char -> padded[index] = char }
        val id = String(padded).reversed()

        val urlForDetails = ApiConst.newsDetailsUrl
            .replace("{last_3_article_id_reversed}", id)
            .replace("{article_id}", articleId)

        return urlForDetails
    }

    /**
     * Decode failures throw out of these helpers to the caller. The raw string is returned
     * unchanged, so the cache stores the response exactly as received.
     */
    private fun pairNewsDetail(
        json: Json,
        dataNewsDetails: String
    ): Pair<String, Resource.Success<GetNewsDetails>> {
        val detail = json.decodeFromString<GetNewsDetails>(dataNewsDetails)
        return dataNewsDetails to Resource.Success(data = detail)
    }

    private fun pairNewsGridListing(
        dataNewsGridListing: String,
        json: Json
    ): Pair<String, Resource.Success<NewsGridListing>> {
        val list = json.decodeFromString<NewsGridListing>(dataNewsGridListing)
        return dataNewsGridListing to Resource.Success(data = list)
    }

    private fun pairNewsHeadline(
        dataNewsHeadline: String,
        json: Json
    ): Pair<String, Resource.Success<HeadlineArticle>> {
        val news = json.decodeFromString<HeadlineArticle>(dataNewsHeadline)
        return dataNewsHeadline to Resource.Success(data = news)
    }

    override fun getHeadline(cacheDao: CacheDao?): Resource<HeadlineArticle> {
        val json = Json {
            ignoreUnknownKeys = true
            explicitNulls = true
        }

        // Caching happens only after a successful decode, so text that fails to decode never
        // replaces a good cached copy.
        return try {
            val headlineArticle =
                HttpClientHelper().doGet(getUrl = ApiConst.newsHeadlineUrl).responseData?.toString()!!

            val (dataNewsHeadline, successNewsHeadline) = pairNewsHeadline(
                headlineArticle,
                json
            )
            Cache().apply {
                identifier = newsCacheHeadline
                strings = dataNewsHeadline
            }.also { cache ->
                val stored = cacheDao?.findByIdentifier(newsCacheHeadline)
                if (stored != null) {
                    cache.id = stored.id
                    cacheDao?.updateAll(cache)
                } else {
                    cacheDao?.insertAll(cache)
                }
            }

            successNewsHeadline
        } catch (e: Exception) {
            // attempt to obtain data from database
            cacheDao?.findByIdentifier(newsCacheHeadline)
                ?.run {
                    // This runs inside the catch block. An exception here, such as a stored row
                    // with null strings, propagates out of getHeadline.
                    pairNewsHeadline(strings!!, json).second
                }
                ?: Resource.Error(message = e.message ?: "")
        }
    }

    /**
     * Reads the integer "count" field of the tracker JSON. A missing field, text that is not JSON
     * or a null response becomes an Error that carries the exception message.
     */
    override fun getLatestPage(): Resource<Int> {
        return try {
            val readText = HttpClientHelper().doGet(getUrl = ApiConst.pageTrackerUrl).responseData
            val page = JSONObject(readText?.toString()!!).getInt("count")
            Resource.Success(data = page)
        } catch (e: Exception) {
            Resource.Error(message = e.message ?: "")
        }
    }

    override fun getNewsDetails(
        articleId: String,
        cacheDao: CacheDao?
    ): Resource<GetNewsDetails> {
        // Only the details decoder sets isLenient, so article JSON is parsed less strictly than
        // the headline and listing JSON.
        val json = Json {
            ignoreUnknownKeys = true
            explicitNulls = true
            isLenient = true
        }

        // Gives each article its own cache row, e.g. id "12345" is stored as "news_cache12345",
        // apart from the listing's "news_cache" row.
        val cacheIdentifier = newsCache + articleId

        return try {
            val (dataNewsDetails, successNewsDetail) = getNewsDetails(articleId, json)

            Cache().apply {
                identifier = cacheIdentifier
                strings = dataNewsDetails
            }.also { cache ->
                val stored = cacheDao?.findByIdentifier(cacheIdentifier)
                if (stored != null) {
                    cache.id = stored.id
                    cacheDao?.updateAll(cache)
                } else {
                    cacheDao?.insertAll(cache)
                }
            }

            successNewsDetail
        } catch (e: Exception) {
            // attempt to obtain data from database
            cacheDao?.findByIdentifier(cacheIdentifier)
                ?.run {
                    pairNewsDetail(json, strings!!).second
                }
                ?: Resource.Error(message = e.message ?: "")
        }
    }

    override fun getNewsListing(page: Int, cacheDao: CacheDao?): Resource<NewsGridListing> {
        val json = Json {
            ignoreUnknownKeys = true
            explicitNulls = true
        }

        return try {
            val successNewsGridListing = getNewsResource(page, json, cacheDao)
            // The filter result replaces the data only when both data and filter return non-null.
            // Otherwise the unfiltered resource is returned. The cache keeps the unfiltered text,
            // so the fallback below returns unfiltered data.
            successNewsGridListing.data
                ?.filter("1", ignoreAuthor = true)
                ?.let { Resource.Success(data = it) }
                ?: successNewsGridListing
        } catch (e: Exception) {
            // attempt to obtain data from database
            cacheDao?.findByIdentifier(newsCache)
                ?.run {
                    pairNewsGridListing(strings!!, json).second
                }
                ?: Resource.Error(message = e.message ?: "")
        }
    }

    /**
     * Fetches and decodes without touching the cache. The public getNewsDetails handles caching
     * and catches anything thrown here.
     */
    private fun getNewsDetails(
        articleId: String,
        json: Json
    ): Pair<String, Resource.Success<GetNewsDetails>> {
        val urlForDetails = getUrlForDetails(articleId)
        val response = HttpClientHelper().doGet(
            getUrl = urlForDetails
        )

        return pairNewsDetail(
            json,
            response.responseData?.toString()!!,
        )
    }
}
