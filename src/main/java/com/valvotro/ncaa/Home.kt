/*
 * Hosts a three-tab screen whose tabs swap the news list, the watch list and the more menu into
 * R.id.frame. It also routes link intents and fragment action events to a tab, detail fragment or
 * activity. Tab clicks replace the frame without a back stack, while detail, about and contact
 * screens are added on top with a back stack entry. The tabViews list is filled once in onCreate,
 * and every handler indexes into it.
 */
package com.valvotro.ncaa

import app.screens.AboutFragment
import app.screens.ContactUsFragment
import app.screens.MoreFragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.commit

import com.valvotro.ncaa.analytics.AnalyticsFragment
import com.valvotro.ncaa.common.FullGameVideo
import com.valvotro.ncaa.common.FullscreenActivity
import com.valvotro.ncaa.common.events.Action
import com.valvotro.ncaa.common.events.ActionCallback
import com.valvotro.ncaa.news.DetailFragment
import com.valvotro.ncaa.news.ItemFragment
import com.valvotro.ncaa.watch.VideoArticleActivity
import com.valvotro.brilanex.BrilanexScannerActivity

class Home : FullscreenActivity(), ActionCallback {
    /**
     * Holds the children of R.id.tabs in layout order: index 0 is news, 1 is watch and 2 is more,
     * so the layout must have at least three children.
     */
    private val tabViews = ArrayList<View>()

    override val screenName: String
        get() = "Welcome Screen"

    // Handles links of the form "...://open?i=<story id>&c=<media type>"
    private fun handleDeepLink(intent: Intent?) {
        if (intent == null) {
            return
        }
        var linkIntent: Intent? = null
        val data = intent.data
        if (data != null) {
            val url = data.toString()
            val split = url.split("://open\\?".toRegex()).dropLastWhile {
                it.isEmpty()
            }.toTypedArray()
            linkIntent = Intent()
            val bundle = Bundle()
            linkIntent.putExtra("is_brilanex", true)
            // Anything other than exactly one "://open?" part leaves linkIntent null, so nothing happens.
            if (split.size == 2) {
                val query = split[1]
                for (param in query.split("&".toRegex()).dropLastWhile {
                    it.isEmpty()
                }.toTypedArray()) {
                    // Parameters are matched by substring, and "i=" is tested first, so "i=42"
                    // stores "42" and a parameter containing both keys counts as the story id.
                    if (param.contains("i=")) {
                        bundle.putString("story_id", param.replace("i=", ""))
                    } else if (param.contains("c=")) {
                        bundle.putString("media_type", param.replace("c=", ""))
                    }
                }
                linkIntent.putExtras(bundle)
            } else {
                linkIntent = null
            }
        }
        if (linkIntent != null) {
            val id = linkIntent.getStringExtra("story_id")
            val type = linkIntent.getStringExtra("media_type")
            // A link with no media type is ignored even if it has an id, and unknown types do
            // nothing.
            if (type != null) {
                when (type) {
                    "story" -> if (id != null) {
                        // The tab click replaces the frame first, then the detail is added above
                        // it, so pressing back returns to the news list.
                        tabViews[DEFAULT_TAB].performClick()
                        showFragmentWithBackStack(this, DetailFragment.newInstance(id))
                    }

                    "news" -> tabViews[DEFAULT_TAB].performClick()
                    "video" -> {
                        tabViews[1].performClick()
                        if (id != null) {
                            val videoIntent = Intent(this, VideoArticleActivity::class.java)
                            val video = FullGameVideo(id)
                            videoIntent.putExtra("extra", bundleOf("data" to video))
                            startActivity(videoIntent)
                        }
                    }

                    "watch" -> tabViews[1].performClick()
                }
            }
        }
    }

    private fun showFragment(analyticsFragment: AnalyticsFragment) {
        supportFragmentManager.commit {
            replace(R.id.frame, analyticsFragment)
        }
    }

    private fun resetTabColors() {
        for (view in tabViews) {
            if (view is ViewGroup) {
                styleTab(view, getColor(R.color.tab_label_color_disabled), false)
            }
        }
    }

    override fun onActionEvent(event: Action) {
        when (event) {
            is Action.Click -> {
                val args = event.args
                when (val source = event.source) {
                    is ItemFragment -> {
                        showFragmentWithBackStack(this, DetailFragment.newInstance(args))
                    }

                    is com.valvotro.ncaa.watch.ItemFragment -> {
                        // Watch list clicks without args are dropped; otherwise the fragment
                        // itself opens the detail activity.
                        if (args != null) {
                            source.showDetailActivity(args)
                        }
                    }

                    is DetailFragment -> {
                        tabViews[DEFAULT_TAB].performClick()
                    }

                    is MoreFragment -> {
                        // Only "aboutus" and "contactus" open a screen; any other or missing
                        // action does nothing.
                        when (args?.getString("action")) {
                            "aboutus" -> showFragmentWithBackStack(this, AboutFragment())
                            "contactus" -> showFragmentWithBackStack(this, ContactUsFragment())
                        }
                    }
                }
            }

            is Action.Scan -> startActivity(Intent(this, BrilanexScannerActivity::class.java))
        }
    }

    override fun hide() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val tabs = findViewById<ViewGroup>(R.id.tabs)
        val childCount = tabs.childCount
        for (index in 0 until childCount) {
            val child = tabs.getChildAt(index)
            tabViews.add(child)
        }
        // Each listener resets all tabs, marks the clicked one selected and shows a new fragment
        // instance, so a repeated click recreates that tab's content.
        tabViews[0].setOnClickListener {
            resetTabColors()
            styleTab(it as ViewGroup, getColor(R.color.tab_label_color_enabled), true)
            showFragment(ItemFragment())
        }
        tabViews[1].setOnClickListener {
            resetTabColors()
            styleTab(it as ViewGroup, getColor(R.color.tab_label_color_enabled), true)
            showFragment(com.valvotro.ncaa.watch.ItemFragment())
        }
        tabViews[2].setOnClickListener {
            resetTabColors()
            styleTab(it as ViewGroup, getColor(R.color.tab_label_color_enabled), true)
            showFragment(MoreFragment())
        }
        // This runs after the listeners are set, so the default tab opens, and before deep link
        // handling, so a link's tab choice wins.
        tabViews[DEFAULT_TAB].performClick()
        handleDeepLink(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleDeepLink(intent)
    }

    override fun onResume() {
        super.onResume()
        fullscreenContent = window.decorView
    }

    companion object {
        private fun showFragmentWithBackStack(
            activity: Home, analyticsFragment: AnalyticsFragment
        ) {
            // The fragment is added rather than replaced, which keeps the fragment below alive,
            // and the back stack entry lets a back press remove it.
            activity.supportFragmentManager.commit {
                add(R.id.frame, analyticsFragment)
                addToBackStack(null)
            }
        }

        private fun styleTab(view: ViewGroup, color: Int, isSelected: Boolean) {
            // The tab's first child is expected to be the icon, whose selected state is toggled,
            // and its second child the label.
            val icon = view.getChildAt(0)
            icon?.isSelected = isSelected
            val label = view.getChildAt(1)
            if (label is TextView) {
                label.setTextColor(color)
            }
        }

        const val DEFAULT_TAB = 0
    }
}
