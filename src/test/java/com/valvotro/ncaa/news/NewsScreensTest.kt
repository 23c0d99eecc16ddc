/*
 * Drives the news screens in Robolectric against the server that TestHost.App provides. Splash
 * hands over to Home, and Home fills its RecyclerView and headline. A scroll to the bottom loads
 * the next page, and a tap opens a story over the list. Failed fetches show the retry layout and a
 * GenericOkayDialog. Each check waits with until for the screen to reach its state before
 * asserting, since fetches finish after the calls that start them.
 */
package com.valvotro.ncaa.news

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvotro.brilanex.BrilanexScannerActivity
import com.valvotro.ncaa.Home
import com.valvotro.ncaa.R
import com.valvotro.ncaa.Splash
import com.valvotro.ncaa.TestHost
import com.valvotro.ncaa.TestHost.shown
import com.valvotro.ncaa.TestHost.text
import com.valvotro.ncaa.TestHost.until
import com.valvotro.ncaa.common.NewsHeadlinesDatum
import com.valvotro.ncaa.common.widgets.GenericOkayDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewsScreensTest {
    @get:Rule
    val host = TestHost.App()

    @Test
    fun launcherShowsTheLatestPageScansAndPagesDown() {
        val app = RuntimeEnvironment.getApplication()
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        // Splash starts Home on its own after setup, so the test waits until a started activity is
        // queued.
        until { shadowOf(app).peekNextStartedActivity() != null }
        val next = shadowOf(app).nextStartedActivity
        assertEquals(Home::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        // Home is built from the intent Splash sent, so it starts as the launcher flow would start
        // it.
        val home = Robolectric.buildActivity(Home::class.java, next).setup().get()
        val list = home.findViewById<RecyclerView>(R.id.list)
        // Two cards and a visible headline mean the first fetch has been shown.
        until { list.childCount == 2 && home.findViewById<View>(R.id.headline).visibility == View.VISIBLE }
        assertEquals("Sample Tigers clinch the top seed", text(list.getChildAt(0), R.id.card_name))
        assertEquals("March 9, 2024 6:30pm", text(list.getChildAt(0), R.id.card_published_date))

        home.findViewById<View>(R.id.toolbar_brilanex_button).performClick()
        assertEquals(BrilanexScannerActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // scrolling to the bottom pages down to the next page
        val scroll = home.findViewById<androidx.core.widget.NestedScrollView>(R.id.scroll_view)
        // Scrolling to the child's bottom minus the viewport height puts the end of the content at
        // the bottom edge, the furthest the view can scroll.
        scroll.scrollTo(0, scroll.getChildAt(0).bottom - scroll.height)
        // A third card appears only once the next page has been fetched and appended.
        until { list.childCount == 3 }
        assertEquals("Sample Owls edge Sample Hawks in overtime", text(list.getChildAt(2), R.id.card_name))
    }

    @Test
    fun failedFetchShowsRetryAndTheDialog() {
        // Stopping the server before Home is built makes the very first fetch fail.
        TestHost.stopServer()
        val home = TestHost.home()
        until { home.supportFragmentManager.fragments.any { it is GenericOkayDialog } }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.retry_layout).visibility)
        val dialog = home.supportFragmentManager.fragments.first { it is GenericOkayDialog }
        assertEquals(home.getString(R.string.error_fetching_news_list), text(dialog.requireView(), R.id.txt_message))
    }

    @Test
    fun aTappedStoryCoversTheListAndShowsTheStory() {
        val home = TestHost.home()
        val list = home.findViewById<RecyclerView>(R.id.list)
        until { list.childCount == 2 }
        list.getChildAt(0).performClick()
        val story = shown(home).requireView()
        // the story hides the list beneath it and keeps its touches
        assertTrue(story.background != null && story.isClickable)
        // The story's details arrive after it opens, so the test waits for the byline before
        // checking the fields.
        until { text(story, R.id.card_reported_by).isNotEmpty() }
        assertEquals("Sample League", text(story, R.id.card_kicker))
        assertEquals("By Sample Desk", text(story, R.id.card_reported_by))
        // The story shows the date without the time of day that the list card carries.
        assertEquals("March 9, 2024", text(story, R.id.card_published_date))
    }

    @Test
    fun everyHeadlineGetsItsOwnCardBesideTheAds() {
        val home = TestHost.home()
        val list = home.findViewById<RecyclerView>(R.id.list)
        until { list.childCount == 2 }
        val news = shown(home) as ItemFragment
        // The two fetched stories plus three added make five headlines.
        news.itemDataList += (1..3).map { NewsHeadlinesDatum(id = "9$it", title = "Extra $it") }
        list.adapter!!.notifyDataSetChanged()
        until { list.childCount >= 5 }
        // the fifth slot is an ad, the fifth headline follows it
        assertEquals(6, list.childCount)
        assertEquals("Extra 3", text(list.getChildAt(5), R.id.card_name))

        // a card that showed a photo shows none for a headline without one
        news.itemDataList[0] = NewsHeadlinesDatum(id = "90", title = "No photo")
        // A payload-only change rebinds the card in part, yet the image left from the earlier
        // story must still be cleared.
        list.adapter!!.notifyItemChanged(0, "title")
        until { text(list.getChildAt(0), R.id.card_name) == "No photo" }
        assertNull(list.getChildAt(0).findViewById<ImageView>(R.id.card_image).drawable)
    }

    @Test
    fun aFailedRefreshEmptiesTheListAndItsDialogOutlivesRotation() {
        val controller = Robolectric.buildActivity(Home::class.java).setup()
        val list = controller.get().findViewById<RecyclerView>(R.id.list)
        until { list.childCount == 2 }
        TestHost.stopServer()
        // With the server stopped, the pull-to-refresh fetch fails.
        TestHost.pull(controller.get().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_n))
        until { controller.get().supportFragmentManager.fragments.any { it is GenericOkayDialog } }
        // The list drops its children only on a layout pass, so the test waits until no layout is
        // pending.
        until { !list.isLayoutRequested }
        assertEquals(0, list.childCount)

        // recreate destroys and rebuilds the activity as a rotation does, and the dialog must come
        // back with its message.
        val home = controller.recreate().get()
        val dialog = home.supportFragmentManager.fragments.first { it is GenericOkayDialog }
        assertEquals(home.getString(R.string.error_fetching_news_list), text(dialog.requireView(), R.id.txt_message))
    }
}
