/*
 * Shows the More screen and routes its toolbar action and two buttons through ActionClickListener
 * with types 0, 1 and 2, each emitting an Action through callback. The host activity supplies the
 * action bar and, if it implements ActionCallback, the callback itself. Both are set up in
 * onActivityCreated, so events fired before then reach no one.
 */
package app.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.valvotro.ncaa.R
import com.valvotro.ncaa.analytics.AnalyticsFragment
import com.valvotro.ncaa.common.TemporaryMemory
import com.valvotro.ncaa.common.events.ActionCallback
import com.valvotro.ncaa.database.AppDatabase

class MoreFragment : AnalyticsFragment() {

    override val screenName: String
        get() = getString(R.string.fragment_name_more)

    /**
     * Evaluated once, when the fragment is constructed, and true only if the shared map holds an
     * AppDatabase under that key.
     */
    private val isAdmin = TemporaryMemory.ram["ncaa-database"] is AppDatabase

    var rootView : View? = null
    var callback: ActionCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.layout_more, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val host = activity
        if (host is AppCompatActivity) {
            // The toolbar and its action listener are set up only for an AppCompatActivity host,
            // while the buttons below are wired for any host.
            val toolbar = rootView?.findViewById<Toolbar>(R.id.more_toolbar)
            host.setSupportActionBar(toolbar)
            toolbar?.findViewById<View>(R.id.more_toolbar_action)?.setOnClickListener(
                ActionClickListener(this, 0)
            )
        }
        // Otherwise callback stays null and every click is dropped.
        if (host is ActionCallback) { callback = host }
        rootView?.findViewById<Button>(R.id.more_about_button)?.setOnClickListener(ActionClickListener(this, 1))
        rootView?.findViewById<Button>(R.id.more_contact_button)?.setOnClickListener(ActionClickListener(this, 2))
    }

    override fun onResume() {
        super.onResume()
        // Reports the fixed name "More", while screenName comes from a string resource.
        mobileTracker?.ga4TrackScreen("More")
    }
}
