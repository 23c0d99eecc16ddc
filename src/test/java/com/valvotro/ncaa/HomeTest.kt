package com.valvotro.ncaa

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.screens.MoreFragment
import com.valvotro.brilanex.BrilanexScannerActivity
import com.valvotro.ncaa.common.FullGameVideo
import com.valvotro.ncaa.common.events.Action
import com.valvotro.ncaa.news.DetailFragment
import com.valvotro.ncaa.watch.VideoArticleActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        TestHost.installProviders()
        TestHost.startServer()
    }

    @After
    fun release() = TestHost.releaseDatabase()

    private fun home(link: String? = null): Home {
        val intent = Intent(app, Home::class.java).setData(link?.let(Uri::parse))
        return Robolectric.buildActivity(Home::class.java, intent).setup().get()
    }

    private fun shown(home: Home) = home.supportFragmentManager.fragments.last()

    private fun selectedTabs(home: Home): List<Int> {
        val tabs = home.findViewById<ViewGroup>(R.id.tabs)
        return (0 until tabs.childCount).filter { (tabs.getChildAt(it) as ViewGroup).getChildAt(0).isSelected }
    }

    @Test
    fun launcherReachesHomeWithTheServersNews() {
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        TestHost.until { shadowOf(app).peekNextStartedActivity() != null }
        val next = shadowOf(app).nextStartedActivity
        assertEquals(Home::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        val home = Robolectric.buildActivity(Home::class.java, next).setup().get()
        assertTrue(shown(home) is com.valvotro.ncaa.news.ItemFragment)
        assertEquals(listOf(0), selectedTabs(home))
        val list = home.findViewById<RecyclerView>(R.id.list)
        TestHost.until { list.childCount > 0 }
        assertEquals("Sample Tigers clinch the top seed", list.getChildAt(0).findViewById<TextView>(R.id.card_name).text)
    }

    @Test
    fun aTapSelectsOnlyItsTab() {
        val home = home()
        val tabs = home.findViewById<ViewGroup>(R.id.tabs)
        tabs.getChildAt(2).performClick()
        home.supportFragmentManager.executePendingTransactions()
        assertTrue(shown(home) is MoreFragment)
        assertEquals(listOf(2), selectedTabs(home))
        assertEquals(home.getColor(R.color.tab_label_color_disabled), ((tabs.getChildAt(0) as ViewGroup).getChildAt(1) as TextView).currentTextColor)
    }

    @Test
    fun deepLinksOpenTheirScreens() {
        val story = home("ncaa://open?i=20101&c=story")
        story.supportFragmentManager.executePendingTransactions()
        assertTrue(shown(story) is DetailFragment)

        val watch = home("ncaa://open?c=watch")
        assertEquals(listOf(1), selectedTabs(watch))

        val video = home("ncaa://open?i=30011&c=video")
        val started = shadowOf(video).nextStartedActivity
        assertEquals(VideoArticleActivity::class.java.name, started.component!!.className)
        assertEquals("30011", started.getBundleExtra("extra")!!.getParcelable<FullGameVideo>("data")!!.id)

        val none = home("ncaa://open?i=20101")
        none.supportFragmentManager.executePendingTransactions()
        assertTrue(shown(none) is com.valvotro.ncaa.news.ItemFragment)
        assertNull(shadowOf(none).nextStartedActivity)
    }

    @Test
    fun scanStartsTheScanner() {
        val home = home()
        home.onActionEvent(Action.Scan(shown(home), null))
        assertEquals(BrilanexScannerActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
