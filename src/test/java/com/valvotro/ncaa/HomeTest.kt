/*
 * Checks Home's bottom tabs and its deep links under Robolectric, with TestHost's App rule
 * preparing providers, the server and the database. selectedTabs reads which tabs have their first
 * child selected. The tests open Home, from a link where needed, through TestHost.home and read
 * the top screen with shown.
 */
package com.valvotro.ncaa

import android.view.ViewGroup
import android.widget.TextView
import app.screens.MoreFragment
import com.valvotro.ncaa.TestHost.home
import com.valvotro.ncaa.TestHost.shown
import com.valvotro.ncaa.common.FullGameVideo
import com.valvotro.ncaa.news.DetailFragment
import com.valvotro.ncaa.watch.VideoArticleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val host = TestHost.App()

    private fun selectedTabs(home: Home): List<Int> {
        val tabs = home.findViewById<ViewGroup>(R.id.tabs)
        // Each tab is a group whose first child carries the selected state and whose second child
        // is the label, which the color check reads.
        return (0 until tabs.childCount).filter { (tabs.getChildAt(it) as ViewGroup).getChildAt(0).isSelected }
    }

    @Test
    fun aTapSelectsOnlyItsTab() {
        val home = home()
        val tabs = home.findViewById<ViewGroup>(R.id.tabs)
        tabs.getChildAt(2).performClick()
        assertTrue(shown(home) is MoreFragment)
        assertEquals(listOf(2), selectedTabs(home))
        // The first tab is not selected, so its label shows the disabled color.
        assertEquals(home.getColor(R.color.tab_label_color_disabled), ((tabs.getChildAt(0) as ViewGroup).getChildAt(1) as TextView).currentTextColor)
    }

    @Test
    fun deepLinksOpenTheirScreens() {
        // c names the screen and i the item: a story id opens its detail, watch selects tab 1, and
        // video starts VideoArticleActivity with the id inside the parcelled FullGameVideo.
        assertTrue(shown(home("ncaa://open?i=20101&c=story")) is DetailFragment)

        assertEquals(listOf(1), selectedTabs(home("ncaa://open?c=watch")))

        val video = home("ncaa://open?i=30011&c=video")
        val started = shadowOf(video).nextStartedActivity
        assertEquals(VideoArticleActivity::class.java.name, started.component!!.className)
        assertEquals("30011", started.getBundleExtra("extra")!!.getParcelable<FullGameVideo>("data")!!.id)

        // With no c, an id alone leaves Home on its item screen and starts nothing.
        val none = home("ncaa://open?i=20101")
        assertTrue(shown(none) is com.valvotro.ncaa.news.ItemFragment)
        assertNull(shadowOf(none).nextStartedActivity)
    }
}
