/*
 * Shows the Contact Us screen: it inflates its layout, then, after the activity is created,
 * attaches a FragmentClickListener with type 2 to the toolbar action and makes that toolbar the
 * action bar when the host is an AppCompatActivity.
 */
package app.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.valvotro.ncaa.R
import com.valvotro.ncaa.analytics.AnalyticsFragment
import ui.feedback.FragmentClickListener

class ContactUsFragment : AnalyticsFragment() {

    override val screenName: String
        get() = "Contact Us"

    /**
     * Assigned in onCreateView and needed by onActivityCreated, which must come later.
     */
    lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.layout_contact, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val layout: Toolbar = rootView.findViewById(R.id.contact_toolbar)

        layout.findViewById<View>(R.id.contact_toolbar_action)?.setOnClickListener(
            FragmentClickListener(this, 2)
        )

        // The cast is repeated because activity is a property getter, so Kotlin cannot smart-cast
        // it.
        if (activity is AppCompatActivity) {
            (activity as AppCompatActivity).setSupportActionBar(layout)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reported on every resume.
        mobileTracker?.ga4TrackScreen("Contact Us")
    }

}
