/*
 * Mutable holder for a status code and body; the code stays 0 until set.
 */
package com.valvotro.ncaa.common.net

class HttpClientResponse {
    var responseCode: Int = 0
    var responseData: Any? = null
}
