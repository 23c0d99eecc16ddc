package app.screens

import android.view.View
import android.widget.TextView
import com.valvotro.ncaa.HostActivity
import com.valvotro.ncaa.R
import com.valvotro.ncaa.common.events.Action
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoreFragmentTest {
    private val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()

    @Test
    fun buttonsSendScanAboutAndContact() {
        host.show(MoreFragment())
        for (id in listOf(R.id.more_toolbar_action, R.id.more_about_button, R.id.more_contact_button)) {
            host.findViewById<View>(id).performClick()
        }
        assertTrue(host.events[0] is Action.Scan)
        assertEquals(listOf("aboutus", "contactus"), host.events.drop(1).map { (it as Action.Click).args!!.getString("action") })
    }

    @Test
    fun aboutShowsTheVersionAndGoesBack() {
        host.show(MoreFragment())
        host.supportFragmentManager.beginTransaction().replace(HostActivity.FRAME, AboutFragment()).addToBackStack(null).commit()
        host.supportFragmentManager.executePendingTransactions()
        val info = host.packageManager.getPackageInfo(host.packageName, 0)
        assertEquals("App Version: ${info.versionName}-${info.longVersionCode}", host.findViewById<TextView>(R.id.about_version).text)
        host.findViewById<View>(R.id.base_toolbar_action).performClick()
        host.supportFragmentManager.executePendingTransactions()
        assertTrue(host.supportFragmentManager.findFragmentById(HostActivity.FRAME) is MoreFragment)
    }
}
