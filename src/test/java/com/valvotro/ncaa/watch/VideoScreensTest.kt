/*
 * Drives Home's Videos tab: its highlights RecyclerView and games list, the article and YouTube
 * player that taps open, and what a failed fetch or refresh leaves on screen. It also covers the
 * paging guard that keeps a bottom scroll from asking for a page while one is loading. Most tests
 * start from videosTab. The paging test instead steps the repository's worker threads and the main
 * looper by hand through awaitRequests and settle, so it can choose which answers have landed when
 * it scrolls.
 */
package com.valvotro.ncaa.watch

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.commitNow
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.valvotro.ncaa.Home
import com.valvotro.ncaa.R
import com.valvotro.ncaa.TestHost
import com.valvotro.ncaa.TestHost.shown
import com.valvotro.ncaa.TestHost.text
import com.valvotro.ncaa.TestHost.until
import com.valvotro.ncaa.common.FullGameVideo
import com.valvotro.ncaa.common.gno.data.homepage.GamehighlightsItem
import com.valvotro.ncaa.common.net.Resource
import com.valvotro.ncaa.common.widgets.GenericOkayDialog
import com.valvotro.ncaa.watch.modelview.ItemRecyclerViewAdapter
import com.valvotro.ncaa.watch.viewmodel.HeadlineViewModel
import com.valvotro.ncaa.watch.viewmodel.ListViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import worker.RepositoryWorkerTask

@RunWith(RobolectricTestRunner::class)
class VideoScreensTest {
    @get:Rule
    val host = TestHost.App()

    /** Home with its Videos tab tapped, once the tab's games list shows. */
    private fun videosTab(): Home {
        val home = TestHost.home()
        // The second child of the tabs strip is the Videos tab.
        home.findViewById<ViewGroup>(R.id.tabs).getChildAt(1).performClick()
        val tab = shown(home).requireView()
        // One games card means the tab's first listing fetch has been shown.
        until { tab.findViewById<RecyclerView>(R.id.list).childCount == 1 }
        return home
    }

    @Test
    fun tabShowsHighlightsAndGamesAndEachHighlightOpensItsVideo() {
        val home = videosTab()
        val headline = home.findViewById<RecyclerView>(R.id.headline)
        until { headline.visibility == View.VISIBLE && headline.childCount > 0 }
        assertEquals(2, headline.adapter!!.itemCount)
        assertEquals("Full game: Sample Tigers vs Sample Bears", text(home.findViewById<RecyclerView>(R.id.list).getChildAt(0), R.id.card_name))

        // Each highlight is scrolled into view first, because a RecyclerView only has view holders
        // for positions it has laid out.
        for (position in 0 until 2) {
            headline.scrollToPosition(position)
            until { headline.findViewHolderForAdapterPosition(position) != null }
            headline.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            // The highlight reaches VideoArticleActivity as a Parcelable under data inside the
            // extra bundle. toVideoDetail gives its video id.
            val started = shadowOf(home).nextStartedActivity
            assertEquals(VideoArticleActivity::class.java.name, started.component!!.className)
            val highlight = started.getBundleExtra("extra")!!.getParcelable<GamehighlightsItem>("data")!!
            assertEquals(listOf("30011", "30021")[position], highlight.toVideoDetail().id)
        }
    }

    @Test
    fun failedFetchShowsRetry() {
        TestHost.stopServer()
        val home = TestHost.home()
        home.findViewById<ViewGroup>(R.id.tabs).getChildAt(1).performClick()
        val tab = shown(home).requireView()
        until { tab.findViewById<View>(R.id.retry_layout).visibility == View.VISIBLE }
        // A failed fetch leaves the highlights row gone while the retry layout shows.
        assertEquals(View.GONE, tab.findViewById<View>(R.id.headline).visibility)
    }

    @Test
    fun aFailedRefreshEmptiesTheList() {
        val home = videosTab()
        val list = home.findViewById<RecyclerView>(R.id.list)
        TestHost.stopServer()
        TestHost.pull(home.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_w))
        until { home.supportFragmentManager.fragments.any { it is GenericOkayDialog } }
        // Children are dropped on the next layout pass, so the test waits until none is pending.
        until { !list.isLayoutRequested }
        assertEquals(0, list.childCount)
    }

    @Test
    fun aTappedGameOpensTheArticleAndPlayOpensThePlayer() {
        val home = videosTab()
        home.findViewById<RecyclerView>(R.id.list).getChildAt(0).performClick()
        val started = shadowOf(home).nextStartedActivity
        // The game goes to the article as a FullGameVideo Parcelable with id 30021.
        assertEquals("30021", started.getBundleExtra("extra")!!.getParcelable<FullGameVideo>("data")!!.id)
        val article = Robolectric.buildActivity(VideoArticleActivity::class.java, started).setup().get()
        val root = article.window.decorView
        until { text(root, R.id.card_published_date).isNotEmpty() }
        assertEquals("Full game: Sample Tigers vs Sample Bears", text(root, R.id.card_name))
        // Trailing commas and spaces are trimmed before comparing, so the check holds whether or
        // not the label ends with a separator.
        assertEquals("Sample Reporter, Second Sample", text(root, R.id.card_reported_by).trimEnd(',', ' '))
        assertEquals("Uploaded on March 7, 2024", text(root, R.id.card_published_date))

        root.findViewById<View>(R.id.play_btn).performClick()
        val play = shadowOf(article).nextStartedActivity
        val player = Robolectric.buildActivity(YoutubePlayerActivity::class.java, play).setup().get()
        // The player embeds the video's id in the HTML it loads into its WebView. The play is
        // logged as played_a_video, with the game's id as content_id.
        assertTrue(shadowOf(player.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains("videoId: \"sample30021\""))
        assertTrue(FirebaseAnalytics.getInstance().logged().any { it.first == "played_a_video" && it.second.getString("content_id") == "30021" })
        player.findViewById<View>(R.id.btn_close).performClick()
        assertTrue(player.isFinishing)
    }

    /** Waits out the repository's requests; their answers wait on the main looper. */
    private fun awaitRequests() {
        // RepositoryWorkerTask is a Thread, so requests are still running while any such thread is
        // alive. Polling every 5 ms waits until all of them have ended.
        while (Thread.getAllStackTraces().keys.any { it is RepositoryWorkerTask }) Thread.sleep(5)
    }

    /** Waits out the repository's requests, then lets their answers reach the screen. */
    private fun settle() {
        awaitRequests()
        // idle runs every task queued on the main looper, so the posted answers reach the LiveData
        // and the screen.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aBottomScrollWhileAPageLoadsStartsNoOtherPage() {
        val tab = shown(videosTab())
        val list = ViewModelProvider(tab)[ListViewModel::class.java]
        val scroll = tab.requireView().findViewById<NestedScrollView>(R.id.scroll_view)
        var answers = 0
        // observeForever delivers the current value at once if one is set. The count is reset
        // after registering so that it counts only new answers.
        list.dataVideoGridListing.observeForever { answers++ }
        answers = 0

        // The latest page's number arrives and its page is asked for; the user scrolls to the bottom.
        list.latestPageResource.value = Resource.Success(2)
        scroll.scrollTo(0, scroll.getChildAt(0).bottom - scroll.height)
        settle()
        // The one answer is the page asked for when the number arrived. The bottom scroll during
        // that load asked for nothing more.
        assertEquals(1, answers)

        // The highlights' answer lands while the page is still loading.
        scroll.scrollTo(0, 0)
        val highlights = ViewModelProvider(tab)[HeadlineViewModel::class.java]
        val before = highlights.dataGameHighlights.value
        // The highlights request is made and finished before the page number is set again. Its
        // answer is therefore queued on the main looper ahead of the page's answer.
        highlights.getGameHighlights()
        awaitRequests()
        list.latestPageResource.value = Resource.Success(2)
        // Running one task at a time until the highlights value changes delivers only that answer.
        // The page's answer is still queued when the list scrolls to the bottom.
        while (highlights.dataGameHighlights.value === before) shadowOf(Looper.getMainLooper()).runOneTask()
        scroll.scrollTo(0, scroll.getChildAt(0).bottom - scroll.height)
        settle()
        // Two means the earlier answer plus this page's answer. The highlights landing mid-load
        // did not let the scroll start another page.
        assertEquals(2, answers)
    }

    @Test
    fun aRebuiltTabViewShowsItsListsAgain() {
        val home = videosTab()
        val tab = shown(home)
        // Detaching destroys the tab's view and attaching builds a new one. commitNow runs each at
        // once, so the rebuilt view exists when requireView is called.
        home.supportFragmentManager.commitNow { detach(tab) }
        home.supportFragmentManager.commitNow { attach(tab) }
        val view = tab.requireView()
        until { view.findViewById<RecyclerView>(R.id.list).childCount == 1 && view.findViewById<RecyclerView>(R.id.headline).childCount > 0 }
    }

    @Test
    fun everyVideoGetsACardBesideTheAds() {
        val tab = shown(videosTab())
        val list = tab.requireView().findViewById<RecyclerView>(R.id.list)
        val videos = (1..5).map { FullGameVideo(id = "$it", title = "Game $it") }
        // A new adapter over five videos replaces the tab's own, so the rows come only from this
        // list.
        list.adapter = ItemRecyclerViewAdapter(list, videos, null, tab)
        until { !list.isLayoutRequested }
        // Ad rows have no card_name view and are skipped, leaving the video titles in row order.
        val cards = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView?>(R.id.card_name)?.text?.toString() }
        assertEquals(videos.map { it.title }, cards)
    }
}
