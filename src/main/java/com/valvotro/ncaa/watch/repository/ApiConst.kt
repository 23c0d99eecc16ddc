/*
 * Builds the base URL of the content service and the endpoint templates that depend on it. Each
 * host is stored as an array of characters, each passed through Camouflage.hideChar. baseUrl turns
 * one of them back into a string with Camouflage.unhideString, unless the content.server system
 * property is set, in which case that value is used as it is. The public URL properties are set
 * when the object is first initialised, which resolves baseUrl at that moment. So every endpoint
 * in the process shares one host, and the property is read only once. DefaultWebService fills in
 * the brace placeholders before each request.
 */
package com.valvotro.ncaa.watch.repository

import com.blogspot.quademex.security.Camouflage
import kotlin.lazy

object ApiConst {
    private val PRODUCTION_BASE_URL = charArrayOf(
        Camouflage.hideChar('h'.code), Camouflage.hideChar('t'.code), Camouflage.hideChar('t'.code), Camouflage.hideChar('p'.code), Camouflage.hideChar('s'.code), Camouflage.hideChar(':'.code), Camouflage.hideChar('/'.code), Camouflage.hideChar('/'.code),
        Camouflage.hideChar('c'.code), Camouflage.hideChar('o'.code), Camouflage.hideChar('n'.code), Camouflage.hideChar('t'.code), Camouflage.hideChar('e'.code), Camouflage.hideChar('n'.code), Camouflage.hideChar('t'.code),
        Camouflage.hideChar('.'.code), Camouflage.hideChar('e'.code), Camouflage.hideChar('x'.code), Camouflage.hideChar('a'.code), Camouflage.hideChar('m'.code), Camouflage.hideChar('p'.code), Camouflage.hideChar('l'.code), Camouflage.hideChar('e'.code)
        )

    /**
     * Holds the same characters as PRODUCTION_BASE_URL with one extra character before the dot,
     * giving the second host.
     */
    private val PRODUCTION_BASE_URL_2 = charArrayOf(
        Camouflage.hideChar('h'.code), Camouflage.hideChar('t'.code), Camouflage.hideChar('t'.code), Camouflage.hideChar('p'.code), Camouflage.hideChar('s'.code), Camouflage.hideChar(':'.code), Camouflage.hideChar('/'.code), Camouflage.hideChar('/'.code),
        Camouflage.hideChar('c'.code), Camouflage.hideChar('o'.code), Camouflage.hideChar('n'.code), Camouflage.hideChar('t'.code), Camouflage.hideChar('e'.code), Camouflage.hideChar('n'.code), Camouflage.hideChar('t'.code),
        Camouflage.hideChar('2'.code), Camouflage.hideChar('.'.code), Camouflage.hideChar('e'.code), Camouflage.hideChar('x'.code), Camouflage.hideChar('a'.code), Camouflage.hideChar('m'.code), Camouflage.hideChar('p'.code), Camouflage.hideChar('l'.code), Camouflage.hideChar('e'.code)
    )

    // Picks one of the two hosts at random, once per process
    private val baseUrl by lazy {
        val list = (1..10).toMutableList()
        list.shuffle()

        // The first element is uniform over 1..10, which holds five even and five odd values, so
        // each host is picked half the time. Even selects PRODUCTION_BASE_URL_2.
        // The content.server setting points the hosts at a content server on this machine (see README).
        System.getProperty("content.server") ?: when (list.first() % 2) {
            0 -> Camouflage.unhideString(PRODUCTION_BASE_URL_2)
            else -> Camouflage.unhideString(PRODUCTION_BASE_URL)
        }
    }

    /**
     * getVideoListing replaces {page_number} with the page number, so page 2 requests a path
     * ending in /video_fullgames/2.
     */
    val fullGameVideoListing = "${baseUrl}/gno/microsites/ncaa/listing/video_fullgames/{page_number}"

    val headlineUrl = "${baseUrl}/gno/microsites/ncaa/pagelayout/fullgames"

    /**
     * getLatestPage reads the integer field "count" from this response.
     */
    val latestPageTracker = "${baseUrl}/gno/microsites/ncaa/listing/video_fullgames/tracker"

    /**
     * getUrlForDetails fills both placeholders, so id "12" gives /gno/video/120/12 and id "12345"
     * gives /gno/video/123/12345.
     */
    val pageDetailUrl = "${baseUrl}/gno/video/{first_three_id_digits}/{id}"

    val gameHighlightsUrl = "${baseUrl}/gno/microsites/ncaa/pagelayout/homepage"
}
