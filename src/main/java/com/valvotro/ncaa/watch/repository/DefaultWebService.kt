/*
 * Fetches full-game listings, video details, the headline page and game highlights over HTTP,
 * decodes each one into its model, and returns it wrapped in a Resource. Four of the fetch methods
 * follow the same path. Each builds a lenient Json decoder, sends a GET to a URL from ApiConst,
 * decodes the body with the matching pair helper, and then writes the raw body to CacheDao under a
 * fixed or per-item identifier. getLatestPage is different: it reads one integer with JSONObject
 * and never touches the cache.
 */
package com.valvotro.ncaa.watch.repository

import com.valvotro.ncaa.common.FullGameVideo
import com.valvotro.ncaa.common.GetFullGames
import com.valvotro.ncaa.common.HeadlineArticle
import com.valvotro.ncaa.common.gno.GetVideoDetail
import com.valvotro.ncaa.common.gno.data.homepage.VideoHighlights
import com.valvotro.ncaa.common.net.HttpClientHelper
import com.valvotro.ncaa.common.net.Resource
import com.valvotro.ncaa.database.dao.CacheDao
import com.valvotro.ncaa.database.entities.Cache
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.json.JSONObject

/**
 * Each fetch runs GET, decode, store the raw body under its identifier, and return. On any
 * exception it falls back to the stored body and returns Error only when nothing is stored. A null
 * cacheDao skips both storing and fallback.
 */
class DefaultWebService : WebService {
    private val videoCacheHeadline = "video_headline_cache"
    /**
     * This is a prefix rather than a full key. A listing key adds "_page" and the page number,
     * while a detail key appends the article id with no separator, so article 123 is stored as
     * "video_cache123".
     */
    private val videoCache = "video_cache"
    private val gameHighlightCache = "game_highlight_cache"

    @OptIn(ExperimentalSerializationApi::class)
    override fun getVideoListing(
        page: Int,
        cacheDao: CacheDao?
    ): Resource<GetFullGames> {
        // Unknown fields are skipped, non-strict JSON is accepted, and a null or unknown enum
        // value falls back to the property's default, so small schema changes on the server do not
        // make decoding fail.
        val json = Json {
            ignoreUnknownKeys = true
            isLenient = true
            coerceInputValues = true
        }

        // One entry per page, for example "video_cache_page2" for page 2.
        val listingCache = "${videoCache}_page$page"
        var cacheString: String? = null

        return try {
            val url = ApiConst.fullGameVideoListing.replace("{page_number}", "$page")
            val response = HttpClientHelper().doGet(url)

            // The !! turns a missing body into a NullPointerException, which the catch below
            // treats like a network failure, so it falls back to the cached copy.
            cacheString = response.responseData?.toString()!!

            // The body is decoded before it is stored, so a response that fails to decode never
            // replaces the previously cached entry.
            val (body, result) = pairListing(cacheString, json)

            val cache = Cache().apply {
                identifier = listingCache
                strings = body
            }

            // If a row with this identifier exists, its id is copied onto the new Cache before
            // updateAll; otherwise the entry is inserted, so each identifier is written through a
            // single stored row.
            val stored = cacheDao?.findByIdentifier(listingCache)
            if (stored != null) {
                cache.id = stored.id
                cacheDao?.updateAll(cache)
            } else {
                cacheDao?.insertAll(cache)
            }

            val data = result.data

            if (data != null) {
                // Filtering is applied after the raw body is cached. The fallback path below
                // filters the cached data the same way.
                val filtered = data.filter("1", true)

                fillDetails(filtered.data, cacheDao)

                Resource.Success(filtered)
            } else {
                result
            }
        }
        catch (e: Exception) {
            // Any exception raised in the try lands here, whether from the GET, a null body,
            // decoding, the DAO or filtering. So a failure that happens after the body was stored
            // falls back to that copy just written.
            val cache = cacheDao?.findByIdentifier(listingCache)

            if (cache != null) {
                // An exception thrown here, for example from !! or from decoding a damaged cached
                // body, is not caught again and reaches the caller.
                val result = Resource.Success(pairListing(cache.strings, json).second.data!!.filter("1", true))
                fillDetails(result.data?.data, cacheDao)

                result
            }
            else {
                // An exception with no message gives an Error with an empty string.
                Resource.Error(e.message ?: "")
            }
        }
    }

    @OptIn(ExperimentalSerializationApi::class)
    override fun getDetails(
        articleId: String,
        cacheDao: CacheDao?
    ): Resource<GetVideoDetail> {
        val json = Json {
            ignoreUnknownKeys = true
            isLenient = true
            coerceInputValues = true
        }
        val detailCache = "$videoCache$articleId"
        var cacheString: String? = null

        return try {
            val url = getUrlForDetails(articleId)

            val response = HttpClientHelper().doGet(url)

            cacheString = response.responseData?.toString()!!

            val (body, result) = pairDetail(json, cacheString)

            val cache = Cache().apply {
                identifier = detailCache
                strings = body
            }

            val stored = cacheDao?.findByIdentifier(detailCache)
            if (stored != null) {
                cache.id = stored.id
                cacheDao?.updateAll(cache)
            } else {
                cacheDao?.insertAll(cache)
            }

            result
        }
        catch (e: Exception) {
            val cache = cacheDao?.findByIdentifier(detailCache)

            if (cache != null) {
                pairDetail(json, cache.strings).second
            }
            else {
                Resource.Error(e.message ?: "")
            }
        }
    }

    @OptIn(ExperimentalSerializationApi::class)
    override fun getHeadline(cacheDao: CacheDao?): Resource<HeadlineArticle> {
        val json = Json {
            ignoreUnknownKeys = true
            isLenient = true
            coerceInputValues = true
        }
        var cacheString: String? = null

        return try {

            val response = HttpClientHelper().doGet(ApiConst.headlineUrl)

            cacheString = response.responseData?.toString()!!

            val (body, result) = pairHeadline(cacheString, json)

            val cache = Cache().apply {
                identifier = videoCacheHeadline
                strings = body
            }

            val stored = cacheDao?.findByIdentifier(videoCacheHeadline)
            if (stored != null) {
                cache.id = stored.id
                cacheDao?.updateAll(cache)
            } else {
                cacheDao?.insertAll(cache)
            }

            result
        }
        catch (e: Exception) {
            val cache = cacheDao?.findByIdentifier(videoCacheHeadline)

            if (cache != null) {
                pairHeadline(cache.strings, json).second
            }
            else {
                Resource.Error(e.message ?: "")
            }
        }
    }

    /**
     * A missing or non-numeric "count" field makes getInt throw, which is returned as an Error;
     * there is no cached fallback for this value.
     */
    override fun getLatestPage(): Resource<Int> {

        return try {

            val response = HttpClientHelper().doGet(ApiConst.latestPageTracker)

            val body = response.responseData?.toString()!!

            val count = JSONObject(body).getInt("count")

            Resource.Success(count)
        }
        catch (e: Exception) {

            Resource.Error(e.message ?: "")
        }
    }

    private fun getUrlForDetails(
        articleId: String
    ) : String {
        // Ids shorter than three characters make substring throw, so the whole id is used instead.
        // For example, "12" yields "12", which is then written over "000" to give "120".
        val digits = try {
            articleId.substring(0, 3)
        } catch (e: Exception) {
            articleId
        }
        // Shorter ids are padded with trailing zeros
        val digitsArray = charArrayOf('0', '0', '0')

        // digits never has more than three characters, so index stays within 0..2.
        digits.forEachIndexed { index, char ->
            digitsArray.set(index, char)
        }

        val articleDigits = String(digitsArray)

        // The id is inserted in full; only the directory part uses the first three characters.
        val url = ApiConst
            .pageDetailUrl
            .replace("{first_three_id_digits}", articleDigits, false)
            .replace("{id}", articleId, false)
        return url
    }

    @OptIn(ExperimentalSerializationApi::class)
    private fun pairListing(cacheString: String, json: Json): Pair<String, Resource.Success<GetFullGames>> {
        val result = json.decodeFromString<GetFullGames>(cacheString)
        return Pair(cacheString, Resource.Success(result))
    }

    @OptIn(ExperimentalSerializationApi::class)
    private fun pairGameHighlights(
        cacheString: String, json: Json
    ): Pair<String, Resource.Success<VideoHighlights>> {
        val result = json.decodeFromString<VideoHighlights>(cacheString)
        return Pair(cacheString, Resource.Success(result))
    }

    /**
     * Unlike the other pair helpers, this one takes the Json instance first.
     */
    @OptIn(ExperimentalSerializationApi::class)
    private fun pairDetail(
        json: Json , cacheString: String
    ): Pair<String, Resource.Success<GetVideoDetail>> {
        val result = json.decodeFromString<GetVideoDetail>(cacheString)
        return Pair(cacheString, Resource.Success(result))
    }

    @OptIn(ExperimentalSerializationApi::class)
    private fun pairHeadline(
        cacheString: String,
        json: Json
    ): Pair<String, Resource.Success<HeadlineArticle>> {
        val result = json.decodeFromString<HeadlineArticle>(cacheString)
        return Pair(cacheString, Resource.Success(result))
    }

    private fun fillDetails(list: List<FullGameVideo>?, cacheDao: CacheDao?) {
    }

    /**
     * Game highlights use the fixed gameHighlightCache key, so only the latest homepage body is
     * kept. The result is returned without any filtering.
     */
    override fun getGameHighlights(cacheDao: CacheDao?): Resource<VideoHighlights> {
        val json = Json {
            ignoreUnknownKeys = true
            isLenient = true
            coerceInputValues = true
        }
        var cacheString: String? = null

        return try {

            val response = HttpClientHelper().doGet(ApiConst.gameHighlightsUrl)

            cacheString = response.responseData?.toString()!!

            val (body, result) = pairGameHighlights(cacheString, json)

            val cache = Cache().apply {
                identifier = gameHighlightCache
                strings = body
            }

            val stored = cacheDao?.findByIdentifier(gameHighlightCache)
            if (stored != null) {
                cache.id = stored.id
                cacheDao?.updateAll(cache)
            } else {
                cacheDao?.insertAll(cache)
            }

            result
        }
        catch (e: Exception) {
            val cache = cacheDao?.findByIdentifier(gameHighlightCache)

            if (cache != null) {
                pairGameHighlights(cache.strings, json).second
            }
            else {
                Resource.Error(e.message ?: "")
            }
        }
    }
}
