package com.valvotro.ncaa.news.repository

import com.blogspot.quademex.security.Camouflage

object ApiConst {
    // base URLs are stored as hidden character codes instead of plain strings
    private val PRODUCTION_BASE_URL = charArrayOf(
        Camouflage.hideChar(104), Camouflage.hideChar(116), Camouflage.hideChar(116),
        Camouflage.hideChar(112), Camouflage.hideChar(115), Camouflage.hideChar(58), Camouflage.hideChar(47),
        Camouflage.hideChar(47), Camouflage.hideChar(100), Camouflage.hideChar(97), Camouflage.hideChar(116),
        Camouflage.hideChar(97), Camouflage.hideChar(46), Camouflage.hideChar(112), Camouflage.hideChar(111),
        Camouflage.hideChar(114), Camouflage.hideChar(116), Camouflage.hideChar(97), Camouflage.hideChar(108),
        Camouflage.hideChar(46), Camouflage.hideChar(101), Camouflage.hideChar(120), Camouflage.hideChar(97),
        Camouflage.hideChar(109), Camouflage.hideChar(112), Camouflage.hideChar(108), Camouflage.hideChar(101)
    )

    private val PRODUCTION_BASE_URL_2 = charArrayOf(
        Camouflage.hideChar(104), Camouflage.hideChar(116), Camouflage.hideChar(116),
        Camouflage.hideChar(112), Camouflage.hideChar(115), Camouflage.hideChar(58), Camouflage.hideChar(47),
        Camouflage.hideChar(47), Camouflage.hideChar(100), Camouflage.hideChar(97), Camouflage.hideChar(116),
        Camouflage.hideChar(97), Camouflage.hideChar(50), Camouflage.hideChar(46), Camouflage.hideChar(112),
        Camouflage.hideChar(111), Camouflage.hideChar(114), Camouflage.hideChar(116), Camouflage.hideChar(97),
        Camouflage.hideChar(108), Camouflage.hideChar(46), Camouflage.hideChar(101), Camouflage.hideChar(120),
        Camouflage.hideChar(97), Camouflage.hideChar(109), Camouflage.hideChar(112), Camouflage.hideChar(108),
        Camouflage.hideChar(101)
    )

    /**
     * Chosen once, on first access. The four URLs below are built when this object initialises,
     * which forces the choice then, so every URL uses the same host for the whole process.
     */
    private val baseUrl by lazy {
        // Picks a random number from 1 to 10. The five even values select the second URL, so each
        // host is picked about half the time.
        // The content.server setting points the hosts at a content server on this machine (see README).
        System.getProperty("content.server") ?: if ((1..10).shuffled().first() % 2 == 0) {
            Camouflage.unhideString(PRODUCTION_BASE_URL_2)
        } else {
            Camouflage.unhideString(PRODUCTION_BASE_URL)
        }
    }

    /**
     * Callers fill the braced placeholders with String.replace, so these names must match the
     * literals in DefaultWebService exactly.
     */
    val newsGridListing = "${baseUrl}/gno/microsites/ncaa/listing/story_news/{page_number}"
    val newsDetailsUrl = "${baseUrl}/{last_3_article_id_reversed}/gno/story/{article_id}"
    val newsHeadlineUrl = "${baseUrl}/gno/microsites/ncaa/pagelayout/news"
    val pageTrackerUrl = "${baseUrl}/gno/microsites/ncaa/listing/story_news/tracker"
}
