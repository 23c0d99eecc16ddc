/*
 * Holds credentials and builds an HTTP Basic Authorization header value from the username and
 * password.
 */
package com.valvotro.ncaa.common.net

import android.util.Base64

data class HttpAuth(
    val username: String,
    val password: String,
    val apiKeyName: String,
    val apiKey: String
) {
    fun getBasicAuthHeader(): String {
        val authToken = "$username:$password"
        val encodedAuth: ByteArray = authToken.toByteArray()
        // NO_WRAP keeps the encoded token on one line, as a header value needs.
        val encoded = Base64.encodeToString(encodedAuth, Base64.NO_WRAP)
        return "Basic $encoded"
    }
}
