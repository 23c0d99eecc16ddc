/*
 * Shows an About screen: it inflates its layout, then, once the host activity exists, installs the
 * layout's toolbar as the action bar, attaches a FragmentClickListener with type 1 to the toolbar
 * action, and fills a text view with this app's version name and code.
 */
package app.screens

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.valvotro.ncaa.R
import com.valvotro.ncaa.analytics.AnalyticsFragment
import ui.feedback.FragmentClickListener

class AboutFragment : AnalyticsFragment() {

    override val screenName: String
        get() = "About"

    /**
     * Set in onCreateView and read in onActivityCreated, so reading it before the view is created
     * throws.
     */
    lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.layout_about, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val layout: Toolbar = rootView.findViewById(R.id.base_toolbar)
        val version: TextView = rootView.findViewById(R.id.about_version)

        layout.findViewById<View>(R.id.base_toolbar_action)?.setOnClickListener(FragmentClickListener(this, 1))

        val host = activity
        if (host is AppCompatActivity) { host.setSupportActionBar(layout) }

        // Flags 0 ask for the basic package info of this app itself.
        val pm = requireActivity().packageManager.getPackageInfo(requireActivity().packageName, 0)
        // From API 28 the long version code is used, and before that the deprecated int code, so
        // versionName "2.1" with code 40 shows "App Version: 2.1-40".
        version.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            "App Version: ${pm.versionName}-${pm.longVersionCode}"
        } else {
            @Suppress("DEPRECATION") "App Version: ${pm.versionName}-${pm.versionCode}"
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only on first creation, and is skipped when no tracker is set.
        mobileTracker?.ga4TrackScreen("About")
    }

}
