/*
 * Checks the video data path. A ListViewModel and a HeadlineViewModel from one ViewModelFactory
 * fetch page 2 of the video listing and the game highlights. With the server stopped, both are
 * then answered from what the first fetches stored.
 */
package com.valvotro.ncaa.watch

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.valvotro.ncaa.TestHost
import com.valvotro.ncaa.TestHost.awaitNext
import com.valvotro.ncaa.common.net.Resource
import com.valvotro.ncaa.watch.repository.DefaultWebService
import com.valvotro.ncaa.watch.viewmodel.HeadlineViewModel
import com.valvotro.ncaa.watch.viewmodel.ListViewModel
import com.valvotro.ncaa.watch.viewmodel.ViewModelFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoDataTest {
    @get:Rule
    val host = TestHost.App()

    @Test
    fun factoryModelsPostTheListingThenTheStoredCopies() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val provider = ViewModelProvider(activity, ViewModelFactory(activity, DefaultWebService()))
        val list = provider.get(ListViewModel::class.java)
        val highlights = provider.get(HeadlineViewModel::class.java)
        // Each lambda makes its request and waits for the next value its LiveData posts. That lets
        // it be called again after the server stops.
        val listing = { awaitNext(list.dataVideoGridListing) { list.getVideoGridListing(2) } }
        val games = { awaitNext(highlights.dataGameHighlights) { highlights.getGameHighlights() } }
        assertEquals("30021", listing().data?.data?.first()?.id)
        assertEquals(2, games().data?.data?.gamehighlights?.size)

        TestHost.stopServer()
        val cachedListing = listing()
        assertTrue(cachedListing is Resource.Success)
        // The stored listing is the page fetched earlier, holding only its one video.
        assertEquals(listOf("30021"), cachedListing.data?.data?.map { it.id })
        assertEquals(2, games().data?.data?.gamehighlights?.size)
    }
}
