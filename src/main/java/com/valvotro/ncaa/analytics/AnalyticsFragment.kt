/*
 * Base fragment that requires subclasses to give a full analytics screen name and creates a
 * tracker once the fragment's view exists.
 */
package com.valvotro.ncaa.analytics

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

abstract class AnalyticsFragment : Fragment() {
    /**
     * @return full screen-name appropriate for analytics
     */
    abstract val screenName: String
    var mobileTracker: AnalyticsTracker? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireActivity throws if the fragment is detached, so the tracker is only built while
        // attached.
        mobileTracker = AnalyticsTracker.getInstance(requireActivity())
    }
}
