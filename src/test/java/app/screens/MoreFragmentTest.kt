/*
 * Robolectric tests of the More tab. home is built through the TestHost rule with the tab at index
 * 2 selected, and shown(home) gives the fragment currently on screen.
 */
package app.screens

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valvotro.brilanex.BrilanexScannerActivity
import com.valvotro.ncaa.R
import com.valvotro.ncaa.TestHost
import com.valvotro.ncaa.TestHost.shown
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MoreFragmentTest {
    @get:Rule
    val host = TestHost.App()

    /**
     * The lazy delegate delays building home until first use in a test body, after the host rule
     * has been applied.
     */
    private val home by lazy { TestHost.home().also { it.findViewById<ViewGroup>(R.id.tabs).getChildAt(2).performClick() } }

    /** Taps More's button and returns the screen that covers More, checking that it hides and shields it. */
    private fun open(button: Int): View {
        shown(home).requireView().findViewById<View>(button).performClick()
        val screen = shown(home).requireView()
        assertTrue(screen.background != null && screen.isClickable)
        return screen
    }

    @Test
    fun scanStartsTheScannerAndContactUsCoversMore() {
        shown(home).requireView().findViewById<View>(R.id.more_toolbar_action).performClick()
        // The toolbar action starts BrilanexScannerActivity, which is read back as the class name
        // of the next started activity.
        assertEquals(BrilanexScannerActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        open(R.id.more_contact_button)
        assertTrue(shown(home) is ContactUsFragment)
    }

    @Test
    fun aboutShowsTheVersionAndGoesBack() {
        val about = open(R.id.more_about_button)
        assertEquals("App Version: 1.0-1", about.findViewById<TextView>(R.id.about_version).text)
        // The toolbar action on About must return to More, the fragment underneath.
        about.findViewById<View>(R.id.base_toolbar_action).performClick()
        assertTrue(shown(home) is MoreFragment)
    }
}
