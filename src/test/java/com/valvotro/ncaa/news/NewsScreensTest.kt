package com.valvotro.ncaa.news

import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.valvotro.ncaa.HostActivity
import com.valvotro.ncaa.R
import com.valvotro.ncaa.TestHost
import com.valvotro.ncaa.TestHost.until
import com.valvotro.ncaa.common.NewsHeadlinesDatum
import com.valvotro.ncaa.common.events.Action
import com.valvotro.ncaa.common.widgets.GenericOkayDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewsScreensTest {
    private val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()

    @Before
    fun providers() = TestHost.installProviders()

    @After
    fun release() = TestHost.releaseDatabase()

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    @Test
    fun listShowsTheLatestPageAndSendsTapsAndScans() {
        TestHost.startServer()
        val fragment = ItemFragment()
        host.show(fragment)
        val list = host.findViewById<RecyclerView>(R.id.list)
        until { list.childCount == 2 && host.findViewById<View>(R.id.headline).visibility == View.VISIBLE }
        assertEquals("Sample Tigers clinch the top seed", text(list.getChildAt(0), R.id.card_name))
        assertEquals("March 9, 2024 6:30pm", text(list.getChildAt(0), R.id.card_published_date))

        list.getChildAt(1).performClick()
        host.findViewById<View>(R.id.toolbar_brilanex_button).performClick()
        val click = host.events[0] as Action.Click
        assertEquals("20204", (click.args!!.getParcelable<NewsHeadlinesDatum>("data"))!!.id)
        assertTrue(host.events[1] is Action.Scan)

        // scrolling to the bottom pages down to the next page
        val scroll = host.findViewById<androidx.core.widget.NestedScrollView>(R.id.scroll_view)
        scroll.scrollTo(0, scroll.getChildAt(0).bottom - scroll.height)
        until { list.childCount == 3 }
        assertEquals("Sample Owls edge Sample Hawks in overtime", text(list.getChildAt(2), R.id.card_name))
    }

    @Test
    fun failedFetchShowsRetryAndTheDialog() {
        TestHost.startServer()
        TestHost.stopServer()
        host.show(ItemFragment())
        until { host.supportFragmentManager.fragments.any { it is GenericOkayDialog } }
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.retry_layout).visibility)
        val dialog = host.supportFragmentManager.fragments.first { it is GenericOkayDialog }
        assertEquals(host.getString(R.string.error_fetching_news_list), text(dialog.requireView(), R.id.txt_message))
    }

    @Test
    fun articleShowsTheStory() {
        TestHost.startServer()
        host.show(DetailFragment.newInstance(bundleOf("data" to NewsHeadlinesDatum(id = "20203"))))
        until { text(host.window.decorView, R.id.card_name).isNotEmpty() }
        assertEquals("Sample League", text(host.window.decorView, R.id.card_kicker))
        assertEquals("By Sample Desk", text(host.window.decorView, R.id.card_reported_by))
        assertEquals("March 9, 2024", text(host.window.decorView, R.id.card_published_date))
    }
}
