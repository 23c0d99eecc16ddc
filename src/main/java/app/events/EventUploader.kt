/*
 * Sends one batch of events, given as a JSON string, to the client's endpoint as a POST and
 * reports the outcome back to the client. The call runs synchronously on whatever thread executes
 * this Runnable, with a UTF-8 request body. On a 200 status the start and end offsets go into an
 * UploadCompletedTask, which is posted to the client's upload worker handler. Any other status or
 * any thrown exception is logged, and the client's uploadInProgress flag is then cleared.
 */
package app.events

import android.util.Log
import java.io.IOException
import java.net.ConnectException
import java.net.UnknownHostException
import java.nio.charset.Charset
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.internal.checkOffsetAndCount

class EventUploader(
    val client: EventsClient,
    val body: String,
    val startOffset: Long,
    val endOffset: Long
) : Runnable {
    override fun run() {
        val httpClient = client.httpClient
        // The type string already names utf-8, so charset resolves to UTF-8; the append branch
        // runs only for a type without a charset parameter.
        var mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
        var charset: Charset = Charsets.UTF_8
        if (mediaType != null) {
            val mediaTypeCharset = mediaType.charset(null)
            if (mediaTypeCharset == null) {
                mediaType = "$mediaType; charset=utf-8".toMediaTypeOrNull()
            } else {
                charset = mediaTypeCharset
            }
        }
        val bytes = body.toByteArray(charset)
        val length = bytes.size
        checkOffsetAndCount(bytes.size.toLong(), 0, length.toLong())
        val requestBody = bytes.toRequestBody(mediaType, 0, length)
        val builder = Request.Builder()
        builder.url(client.endpointUrl!!)
        builder.method("POST", requestBody)
        val request = builder.build()

        var response: Response? = null
        var uploadSucceeded = false
        try {
            response = httpClient!!.newCall(request).execute()
            val responseBody = response.body!!.string()
            if (response.code != 200) {
                Log.w(
                    "com.events.api.EventsClient",
                    "Upload failed, $responseBody, will attempt to reupload later"
                )
            } else {
                uploadSucceeded = true
                val worker = client.uploadWorker
                val completedTask = UploadCompletedTask(client, startOffset, endOffset)
                worker.ensureStarted()
                worker.handler.post(completedTask)
            }
        } catch (e: ConnectException) {
            // ConnectException and UnknownHostException are subclasses of IOException, so they
            // must be caught ahead of it to keep their own messages.
            Log.e(
                "com.events.api.EventsClient",
                "ConnectException: No internet connection found, unable to upload events"
            )
        } catch (e: UnknownHostException) {
            Log.e(
                "com.events.api.EventsClient",
                "UnknownHostException: No internet connection found, unable to upload events"
            )
        } catch (e: IOException) {
            Log.e("com.events.api.EventsClient", "IOException: $e")
        } catch (e: AssertionError) {
            Log.e("com.events.api.EventsClient", "AssertionError:", e)
        } catch (e: Exception) {
            Log.e("com.events.api.EventsClient", "Exception:", e)
        } finally {
            EventsClient.closeQuietly(response)
        }
        // Only a failed upload clears the flag here; after a 200 it is still set when run returns.
        if (!uploadSucceeded) {
            client.uploadInProgress.set(false)
        }
    }
}
