/*
 * Checks how PubAdWebView rewrites the markup it is given. The rewritten HTML is read back from
 * the shadow's record of the last loadDataWithBaseURL call. In this environment each img tag comes
 * back 380 px wide, with its height scaled by the same ratio.
 */
package com.valvotro.ncaa.ads.widgets

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PubAdWebViewTest {
    @Test
    fun everyTagIsFittedToTheScreenWidth() {
        val view = PubAdWebView(RuntimeEnvironment.getApplication())
        view.enableRectAds(false)
        view.loadData("<img width=\"748\" height=\"364\"><img style=\"width: 500px; height: 250px;\">", "text/html", "UTF-8")
        val html = shadowOf(view).lastLoadDataWithBaseURL.data
        // 364 × 380/748 ≈ 184.9 is written as 184, so the height is cut rather than rounded. The
        // second tag gives 250 × 380/500 = 190.
        assertTrue(html, html.contains("<img width=\"380.0px\" height=\"184px\">"))
        assertTrue(html, html.contains("<img style=\"width: 380.0px; height: 190px\">"))

        // a tag with no width of its own keeps its height, whatever width the tag before it had
        view.loadData("<img width=\"760\" height=\"100\"><img style=\"height: 250px;\">", "text/html", "UTF-8")
        val next = shadowOf(view).lastLoadDataWithBaseURL.data
        // Had the first tag's ratio of 380/760 = 0.5 carried over, this height would read 125px.
        assertTrue(next, next.contains("<img style=\"height: 250px\">"))
    }
}
