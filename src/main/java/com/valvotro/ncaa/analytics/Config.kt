/*
 * Lazily built tracking ID strings; UA_ID supplies the default trackingId for getInstance.
 */
package com.valvotro.ncaa.analytics

object Config {
    val UA_ID by lazy { "UA-000000-1" }

    val WEB_UA_ID by lazy { "UA-000000-2" }
}
