/*
 * Checks the news data path without any screen. A ListViewModel made by ViewModelFactory over
 * DefaultWebService asks for the latest page number, pages down, and falls back to stored data
 * once the server stops. Each step goes through awaitNext, which makes a call and takes the next
 * value posted to the given LiveData. The other tests cover HttpClientHelper's status and body
 * handling and one JSON field mapping.
 */
package com.valvotro.ncaa.news

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.valvotro.ncaa.TestHost
import com.valvotro.ncaa.TestHost.awaitNext
import com.valvotro.ncaa.common.gno.GetNewsHighlightData
import com.valvotro.ncaa.common.net.HttpClientHelper
import com.valvotro.ncaa.common.net.Resource
import com.valvotro.ncaa.news.repository.DefaultWebService
import com.valvotro.ncaa.news.viewmodel.ListViewModel
import com.valvotro.ncaa.news.viewmodel.ViewModelFactory
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewsDataTest {
    @get:Rule
    val host = TestHost.App()

    @Test
    fun factoryModelPagesDownFromTheTrackerThenFallsBackToTheStoredPage() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val model = ViewModelProvider(activity, ViewModelFactory(activity, DefaultWebService())).get(ListViewModel::class.java)
        val latest = awaitNext(model.latestPageResource) { model.getLatestPage() }.data!!
        val ids = { page: Int -> awaitNext(model.dataNewsGridListing) { model.getNewsGridListing(page) }.data?.data?.map { it.id } }
        assertEquals(listOf("20203", "20204"), ids(latest))
        // the draft (status 0) stays off the list
        assertEquals(listOf("20101"), ids(latest - 1))

        TestHost.stopServer()
        // the row holds the page stored last
        val cached = awaitNext(model.dataNewsGridListing) { model.getNewsGridListing(latest) }
        assertTrue(cached is Resource.Success)
        assertEquals("20101", cached.data?.data?.first()?.id)
        // The latest page number has no stored copy, so with the server gone it comes back as an
        // error.
        assertTrue(awaitNext(model.latestPageResource) { model.getLatestPage() } is Resource.Error)
    }

    @Test
    fun requestsKeepTheServersStatusAndTheBodysCharacters() {
        val server = TestHost.startServer()
        // A 404 comes back as the response code instead of being raised.
        assertEquals(404, HttpClientHelper().doGet("${server.url()}/nothing").responseCode)
        HttpClientHelper().doPost("${server.url()}/events", "{\"team\":\"Espa\u00f1a\"}")
        // The server records each request as its path, a space and its body. The ñ arrives exactly
        // as it was sent.
        assertEquals("/events {\"team\":\"Espa\u00f1a\"}", server.received().last())
    }

    @Test
    fun aHighlightKeepsItsBoxScoresLink() {
        val data = Json.decodeFromString(GetNewsHighlightData.serializer(), "{\"boxscores_url\":\"https://news.example/box/1\"}")
        // The JSON key boxscores_url maps to the boxscoresURL property.
        assertEquals("https://news.example/box/1", data.boxscoresURL)
    }
}
