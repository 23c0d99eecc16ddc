package com.valvotro.ncaa.common

/**
 * Every read of sharingBaseUrl returns the same fixed URL prefix.
 */
object Constants {
    /**
     * @return Base URL of Sharing
     */
    val sharingBaseUrl: String
        get() = "https://www.news-site.example/news/"

}
