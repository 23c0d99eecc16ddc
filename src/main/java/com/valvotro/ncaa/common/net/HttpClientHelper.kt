/*
 * Performs blocking GET and POST requests over HttpURLConnection and returns the status code and
 * body text in an HttpClientResponse. Constructing an instance replaces the process-wide default
 * HTTPS socket factory with one built from the platform's default trust managers, so the change
 * reaches every HttpsURLConnection opened afterwards, not only this helper's. Both request methods
 * share the same setup: optional Basic auth from HttpAuth, identical Content-Type and Accept
 * headers, and fixed timeouts. They then connect, read the status and collect the body through
 * readResponseData.
 */
package com.valvotro.ncaa.common.net

import android.content.Context

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyStore
import java.security.SecureRandom

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory

class HttpClientHelper(private val ctx: Context? = null, private val httpAuth: HttpAuth? = null) {

    companion object {
        private const val GET = "GET"
        private const val POST = "POST"
        private const val AUTHORIZATION = "Authorization"
        private const val CONTENT_TYPE = "Content-Type"
        private const val ACCEPT = "Accept"
        private const val UTF_8 = "UTF-8"
        private val defaultIndent = "    "
        private val defaultDiscriminator = "type"
    }

    init {
        try {
            // Uses the platform's default certificate validation
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // Passing a null KeyStore makes the factory load the system's default trusted
            // certificates.
            trustManagerFactory.init(null as KeyStore?)
            val trustManagers: Array<TrustManager> = trustManagerFactory.trustManagers
            val sc: SSLContext = SSLContext.getInstance("SSL")
            sc.init(null, trustManagers, SecureRandom())
            // This is a static setter, so the change is global and is repeated each time a helper
            // is constructed.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.socketFactory)
        } catch (e: Exception) {
            // Setup failures are ignored; the existing default socket factory stays in place
        }
    }

    @Throws(IOException::class)
    private fun createBufferedReader(connection: HttpURLConnection): BufferedReader {
        // A non-null error stream means the server sent an error body, which is read instead of
        // inputStream, because inputStream throws for error status codes.
        return if (connection.errorStream != null) {
            BufferedReader(InputStreamReader(connection.errorStream, UTF_8))
        } else {
            BufferedReader(InputStreamReader(connection.inputStream, UTF_8))
        }
    }

    @Throws(IOException::class)
    private fun readResponseData(connection: HttpURLConnection): String {
        val reader = createBufferedReader(connection)

        var line = reader.readLine()
        var responseData = ""
        // Lines are joined with no separator, so line breaks are not kept; a body of "a\nb"
        // becomes "ab".
        while (null != line) {
            responseData = "${responseData}${line}"
            line = reader.readLine()
        }

        return responseData
    }

    private fun getConnectTimeout(): Int {
        // Milliseconds allowed to establish the connection.
        return 5000
    }

    private fun getReadTimeout(): Int {
        // Milliseconds allowed between reads once connected.
        return 60000
    }

    /**
     * An HTTP error status that has a body is returned with that body rather than thrown; a
     * malformed URL or a network failure throws.
     */
    fun doGet(getUrl: String, contentType: String = "application/json; charset=utf-8"): HttpClientResponse {
        val httpClientResponse = HttpClientResponse()

        val url = URL(getUrl)
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = GET
        connection.doInput = true
        connection.useCaches = false
        if (httpAuth != null) {
            // The header value is rebuilt from httpAuth on every request.
            connection.addRequestProperty(AUTHORIZATION, httpAuth.getBasicAuthHeader())
        }
        connection.addRequestProperty(CONTENT_TYPE, contentType)
        connection.addRequestProperty(ACCEPT, contentType)
        connection.connectTimeout = getConnectTimeout()
        connection.readTimeout = getReadTimeout()

        connection.connect()
        // Reading responseCode blocks until the response headers arrive.
        val responseCode: Int = connection.responseCode
        httpClientResponse.responseCode = responseCode
        val data = readResponseData(connection)

        httpClientResponse.responseData = data
        connection.disconnect()

        return httpClientResponse
    }

    fun doPost(postUrl: String, postBody: String, contentType: String = "application/json"): HttpClientResponse {
        val httpClientResponse = HttpClientResponse()

        val url = URL(postUrl)
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = POST
        connection.doInput = true
        connection.doOutput = true
        connection.useCaches = false
        if (httpAuth != null) {
            connection.addRequestProperty(AUTHORIZATION, httpAuth.getBasicAuthHeader())
        }
        connection.addRequestProperty(CONTENT_TYPE, contentType)
        connection.addRequestProperty(ACCEPT, contentType)
        connection.connectTimeout = getConnectTimeout()
        connection.readTimeout = getReadTimeout()

        connection.connect()
        // The body is written after connect(), as UTF-8.
        val wr = DataOutputStream(connection.outputStream)
        // Encoding explicitly as UTF-8 makes the bytes sent independent of the platform default
        // charset.
        wr.write(postBody.toByteArray(Charsets.UTF_8))
        wr.flush()
        // Closing the stream completes the request body before responseCode is read.
        wr.close()
        val responseCode = connection.responseCode

        httpClientResponse.responseCode = responseCode
        val data = readResponseData(connection)

        httpClientResponse.responseData = data

        connection.disconnect()

        return httpClientResponse
    }
}
