package com.valvotro.ncaa.watch

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.valvotro.ncaa.HostActivity
import com.valvotro.ncaa.R
import com.valvotro.ncaa.TestHost
import com.valvotro.ncaa.TestHost.until
import com.valvotro.ncaa.common.FullGameVideo
import com.valvotro.ncaa.common.TemporaryMemory
import com.valvotro.ncaa.common.events.Action
import com.valvotro.ncaa.common.widgets.GenericOkayDialog
import com.valvotro.ncaa.watch.repository.DefaultWebService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoScreensTest {
    @Before
    fun providers() = TestHost.installProviders()

    @After
    fun release() = TestHost.releaseDatabase()

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    @Test
    fun tabShowsHighlightsAndGamesAndATapOpensTheVideoArticle() {
        TestHost.startServer()
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        host.show(ItemFragment())
        val list = host.findViewById<RecyclerView>(R.id.list)
        val headline = host.findViewById<RecyclerView>(R.id.headline)
        until { list.childCount == 1 && headline.visibility == View.VISIBLE && headline.childCount > 0 }
        assertEquals(2, headline.adapter!!.itemCount)
        assertEquals("Full game: Sample Tigers vs Sample Bears", text(list.getChildAt(0), R.id.card_name))

        list.getChildAt(0).performClick()
        assertEquals("30021", (host.events[0] as Action.Click).args!!.getParcelable<FullGameVideo>("data")!!.id)
        val started = shadowOf(host).nextStartedActivity
        assertEquals(VideoArticleActivity::class.java.name, started.component!!.className)
        assertEquals("30021", started.getBundleExtra("extra")!!.getParcelable<FullGameVideo>("data")!!.id)
    }

    @Test
    fun failedFetchShowsRetryAndTheDialog() {
        TestHost.startServer()
        TestHost.stopServer()
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        host.show(ItemFragment())
        until { host.supportFragmentManager.fragments.any { it is GenericOkayDialog } }
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.retry_layout).visibility)
        assertEquals(View.GONE, host.findViewById<View>(R.id.headline).visibility)
    }

    @Test
    fun articleShowsTheVideoAndPlayOpensThePlayer() {
        TestHost.startServer()
        TemporaryMemory.ram["ncaa-watch-web"] = DefaultWebService()
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoArticleActivity::class.java)
            .putExtra("extra", bundleOf("data" to FullGameVideo(id = "30021")))
        val article = Robolectric.buildActivity(VideoArticleActivity::class.java, intent).setup().get()
        val root = article.window.decorView
        until { text(root, R.id.card_published_date).isNotEmpty() }
        assertEquals("Full game: Sample Tigers vs Sample Bears", text(root, R.id.card_name))
        assertEquals("Sample Reporter, Second Sample", text(root, R.id.card_reported_by).trimEnd(',', ' '))
        assertEquals("Uploaded on March 7, 2024", text(root, R.id.card_published_date))

        root.findViewById<View>(R.id.play_btn).performClick()
        val play = shadowOf(article).nextStartedActivity
        val player = Robolectric.buildActivity(YoutubePlayerActivity::class.java, play).setup().get()
        assertTrue(shadowOf(player.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains("videoId: \"sample30021\""))
        assertTrue(FirebaseAnalytics.getInstance().logged().any { it.first == "played_a_video" && it.second.getString("content_id") == "30021" })
        player.findViewById<View>(R.id.btn_close).performClick()
        assertTrue(player.isFinishing)
    }
}
