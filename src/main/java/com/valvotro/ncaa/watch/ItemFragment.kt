/*
 * Shows a swipeable carousel of game highlights above a paged list of full game videos, with a
 * banner ad under the carousel. onActivityCreated builds the view models, observers, lists and
 * listeners, then asks for the highlights and for the latest page number. The latest-page answer
 * sets pageNumber and fetches that page; each list answer is merged into dataList without
 * duplicates, and the adapter is refreshed through a posted runnable. Scrolling to the bottom
 * fetches the page before the current one, gated by the shared isLoading flag. The listener and
 * runnable classes below route by mId to the companion functions.
 */
package com.valvotro.ncaa.watch

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvotro.ncaa.analytics.AnalyticsFragment
import com.valvotro.ncaa.ads.appopenads.AdController
import com.valvotro.ncaa.ads.widgets.AdManagerFrameLayout
import com.valvotro.ncaa.common.FullGameVideo
import com.valvotro.ncaa.common.TemporaryMemory
import com.valvotro.ncaa.common.events.Action
import com.valvotro.ncaa.common.events.ActionCallback
import com.valvotro.ncaa.common.gno.data.homepage.GamehighlightsItem
import com.valvotro.ncaa.common.net.Resource
import com.valvotro.ncaa.common.widgets.AutoScrollableRecyclerView
import com.valvotro.ncaa.common.widgets.CirclePagerIndicatorDecoration
import com.valvotro.ncaa.common.widgets.GenericOkayDialog
import com.valvotro.ncaa.watch.modelview.GameHighlightRecyclerViewAdapter
import com.valvotro.ncaa.watch.modelview.ItemRecyclerViewAdapter
import com.valvotro.ncaa.watch.repository.DefaultWebService
import com.valvotro.ncaa.watch.viewmodel.HeadlineViewModel
import com.valvotro.ncaa.watch.viewmodel.ListViewModel
import com.valvotro.ncaa.watch.viewmodel.ViewModelFactory

/**
 * Watch video Fragment
 *
 * @property columnCount The column count for the video lists
 * @property pageNumber The paging latest update
 * @property swipeRefreshLayout The refresh layout animation
 * @property retryLoadingView Button to retry loading
 * @property rootView The root view of the fragment
 * @property dataList The full list of video
 * @property itemRecyclerView The video list recycler view
 */
class ItemFragment : AnalyticsFragment() {
    /**
     * Set only when the hosting activity implements ActionCallback; otherwise it stays null and is
     * passed to both adapters as null.
     */
    private var actionCallback: ActionCallback? = null
    /**
     * A value of 1 or less gives a single-column LinearLayoutManager; nothing here changes it from
     * 1.
     */
    private var columnCount = 1
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private var retryLoadingView: View? = null
    private lateinit var rootView: View
    /**
     * Replaced by the server's latest page, then counted down by bottom scrolls: a latest page of
     * 3 fetches 3, then 2, 1 and 0, and at 0 scrolling stops fetching.
     */
    private var pageNumber = 1

    /**
     * The adapter receives this same list, so appending to it and then notifying the adapter
     * updates the screen.
     */
    private val dataList = arrayListOf<FullGameVideo>()
    /**
     * Cleared and refilled on each highlights success, and likewise given to its adapter by
     * reference.
     */
    private val headlineList = arrayListOf<GamehighlightsItem>()

    /**
     * Reset to null in onCreateView so the setup functions bind to the newly inflated view.
     */
    private var itemRecyclerView: RecyclerView? = null
    private var headlineRecyclerView: RecyclerView? = null
    private lateinit var listViewModel: ListViewModel
    private lateinit var headlineViewModel: HeadlineViewModel

    /**
     * Set by every request of this screen, and cleared only when a list page's answer arrives or
     * the latest-page request fails. While true, scrolling to the bottom does not start another
     * page fetch.
     */
    private var isLoading = false


    @SuppressLint("NotifyDataSetChanged")
    private fun observeViewModel() {
        // Handles the answer for one page of videos, requested by fetchListData.
        listViewModel.dataVideoGridListing.observe(viewLifecycleOwner) {
            when (it) {
                is Resource.Success -> {
                    if (itemRecyclerView != null && it.data != null) {
                        // New items go through addToList, so a video already shown is skipped
                        // rather than listed twice.
                        dataList.addToList((it.data?.data)!!)
                        dataList.writeToLogcat()
                        // Posting defers the adapter refresh to the list view's message queue,
                        // where refreshAdapter runs it.
                        itemRecyclerView!!.post(ItemFragmentRunnable(this, 0)) // Updating the recycler view
                    }
                    // The spinner stops on success even when the views are missing and nothing was
                    // added.
                    swipeRefreshLayout.setRefreshing(false)
                }

                is Resource.Error -> {
                    swipeRefreshLayout.setRefreshing(false)
                    // The dialog and retry button appear only when nothing is shown; with videos
                    // already listed, a failed page is silent.
                    if (dataList.isEmpty()) {
                        GenericOkayDialog.newInstance(getString(R.string.error_fetching_video_list)).show(
                            requireActivity().supportFragmentManager,
                            null
                        )
                        retryLoadingView?.visibility = View.VISIBLE
                    }
                }

                is Resource.Loading -> {}
            }
            // Runs after every emission of this source, Loading included, so another page may be
            // requested once any emission arrives.
            isLoading = false
        }

        // Second step of pullPageTracker: a page number here leads straight into fetchListData for
        // that page.
        listViewModel.latestPageResource.observe(viewLifecycleOwner) {
            when (it) {
                is Resource.Success -> {
                    // Overwrites any page reached by scrolling, so a refresh starts again from the
                    // newest page.
                    pageNumber = it.data!!
                    fetchListData()
                }

                is Resource.Error -> {
                    isLoading = false
                    swipeRefreshLayout.setRefreshing(false)
                    if (dataList.isEmpty()) {
                        GenericOkayDialog.newInstance(getString(R.string.error_fetching_video_list)).show(
                            requireActivity().supportFragmentManager,
                            null
                        )
                        retryLoadingView?.visibility = View.VISIBLE
                    }
                }

                is Resource.Loading -> {}
            }
        }

        // The highlights answer both fills the carousel and, on success, starts the banner ad
        // load.
        headlineViewModel.dataGameHighlights.observe(viewLifecycleOwner) {
            when (it) {
                is Resource.Success -> {
                    if (it.data != null && headlineRecyclerView != null) {
                        headlineList.clear()
                        headlineList.addAll(it.data!!.data.gamehighlights!!)
                        headlineRecyclerView!!.post(ItemFragmentRunnable(this, 1)) // Updating the recycler view

                        /* Banner Ad */
                        rootView.findViewById<AdManagerFrameLayout>(R.id.ad_frame_layout)
                            .loadBanner(
                                requireContext(),
                                AdController.bannerUnitId,
                                rootView as? ViewGroup
                            )
                    }
                }

                is Resource.Error -> {
                    // Hides the carousel on failure; isLoading is not cleared here.
                    headlineRecyclerView!!.visibility = View.GONE
                }

                is Resource.Loading -> {}
            }
        }
    }

    /**
     * Shows the spinner and hides the retry view before requesting the page in pageNumber.
     */
    private fun fetchListData() {
        isLoading = true
        retryLoadingView?.visibility = View.GONE
        swipeRefreshLayout.setRefreshing(true)
        listViewModel.getVideoGridListing(pageNumber)
    }

    /**
     * Used for the first load, the retry button and pull-to-refresh; it asks for the latest page
     * number, not for videos.
     */
    private fun pullPageTracker() {
        isLoading = true
        retryLoadingView?.visibility = View.GONE
        swipeRefreshLayout.setRefreshing(true)
        listViewModel.getLatestPage()
    }

    /**
     * Also sets isLoading, which only a later list emission clears.
     */
    private fun fetchHeadlineData() {
        isLoading = true
        retryLoadingView?.visibility = View.GONE
        headlineViewModel.getGameHighlights()
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun setupGridView() {
        // The null check means the layout manager, adapter and divider are attached once per view.
        if (itemRecyclerView == null) {
            itemRecyclerView = rootView.findViewById<RecyclerView>(R.id.list)
            with(itemRecyclerView!!) {
                layoutManager = when {
                    columnCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context, columnCount)
                }
                // The adapter gets the list view, the shared dataList, the callback and this
                // fragment.
                adapter = ItemRecyclerViewAdapter(itemRecyclerView!!, dataList, actionCallback, this@ItemFragment)

                val decoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
                // Replaces the default divider drawable with the app's own.
                decoration.setDrawable(resources.getDrawable(R.drawable.divider))
                addItemDecoration(decoration)
            }
        }
    }

    private fun setupHeadlineGridView() {
        if (headlineRecyclerView == null) {
            headlineRecyclerView = rootView.findViewById<RecyclerView>(R.id.headline)
            with(headlineRecyclerView!!) {
                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                adapter = GameHighlightRecyclerViewAdapter(headlineList, actionCallback, this@ItemFragment)
                // Snaps the horizontal carousel so each swipe settles on one highlight.
                PagerSnapHelper().attachToRecyclerView(headlineRecyclerView)
                // Draws the page indicator dots over the carousel.
                addItemDecoration(CirclePagerIndicatorDecoration())
            }
        }
    }

    /**
     * Both view models are scoped to this fragment and share one DefaultWebService instance. When
     * the provider already holds a view model for this fragment, it returns that instance and the
     * new factory is not used.
     */
    private fun setupViewModel() {
        val web = DefaultWebService()
        listViewModel = ViewModelProvider(
            this,
            ViewModelFactory(requireActivity(), web)
        ).get(ListViewModel::class.java)

        headlineViewModel = ViewModelProvider(
            this,
            ViewModelFactory(requireActivity(), web)
        ).get(HeadlineViewModel::class.java)

        // The same web service instance is also kept in TemporaryMemory under this key.
        TemporaryMemory.ram["ncaa-watch-web"] = web
    }

    override val screenName: String
        get() = getString(R.string.videos)

    /**
     * setupViewModel must come first, because the observers and fetches use the lateinit view
     * models. The lists are set up before the fetches so that results find non-null recycler
     * views; observers skip updating them when they are null.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (activity is AppCompatActivity) {
            val toolbar = rootView.findViewById<Toolbar>(R.id.watch_toolbar)
            (activity as AppCompatActivity).setSupportActionBar(toolbar)
            // The toolbar button routes through the click listener with id 0 to onScanClick.
            toolbar.findViewById<View>(R.id.toolbar_brilanex_button).setOnClickListener(ItemFragmentClickListener(this, 0))
        }
        if (activity is ActionCallback) {
            actionCallback = activity as ActionCallback
        }

        setupViewModel()
        observeViewModel()
        setupHeadlineGridView()
        setupGridView()

        retryLoadingView = rootView.findViewById(R.id.retry_layout)
        // The retry button uses click id 1, which calls pullPageTracker.
        retryLoadingView?.findViewById<Button?>(R.id.button_retry)?.setOnClickListener(ItemFragmentClickListener(this, 1))
        // Scroll listener id 0 drives the scroll-to-bottom paging in onScrollChanged.
        rootView.findViewById<NestedScrollView?>(R.id.scroll_view)?.setOnScrollChangeListener(ItemFragmentListener(this, 0))

        swipeRefreshLayout.setOnRefreshListener(ItemFragmentListener(this, 1))

        // The highlights and the latest page are requested one after the other, and their answers
        // arrive through separate observers.
        fetchHeadlineData()
        pullPageTracker()
    }

    /**
     * Sets rootView and swipeRefreshLayout, which onActivityCreated and the observers use without
     * null checks.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_watch_item_list, container, false)
        // A new view brings new lists, which onActivityCreated sets up again.
        itemRecyclerView = null
        headlineRecyclerView = null

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_w)

        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Reports the screen to analytics each time the fragment resumes, if mobileTracker is set.
        mobileTracker?.ga4TrackScreen("Videos")
    }

    /**
     * Packs the given bundle under the "extra" key for VideoArticleActivity.
     */
    fun showDetailActivity(args: Bundle) {
        val intent = Intent(requireContext(), VideoArticleActivity::class.java)
        intent.putExtra("extra", args)
        requireActivity().startActivity(intent)
    }

    companion object {
        /**
         * Empties the list and redraws it before asking again for the latest page, so the list
         * refills from the newest page.
         */
        @JvmStatic internal fun onRefresh(fragment: ItemFragment) {
            fragment.dataList.clear()
            fragment.itemRecyclerView?.adapter?.notifyDataSetChanged()
            fragment.pullPageTracker()
        }
        @JvmStatic internal fun onPullPageClick(fragment: ItemFragment, view: View) {
            fragment.pullPageTracker()
        }
        /**
         * Hands the fragment to the activity callback inside an Action.Scan event; nothing happens
         * without a callback.
         */
        @JvmStatic internal fun onScanClick(fragment: ItemFragment, view: View) {
            fragment.actionCallback?.onActionEvent(Action.Scan(fragment))
        }
        /**
         * Requests the earlier page when the scroll view reaches its exact bottom and no request
         * is in flight.
         */
        @JvmStatic internal fun onScrollChanged(fragment: ItemFragment, scrollView: NestedScrollView, x: Int, y: Int, oldX: Int, oldY: Int) {
            if (fragment.isLoading) {
                return
            }

            // The gap is the last child's bottom minus the visible bottom: a bottom of 2000, a
            // height of 800 and y of 1200 give 0. With no child the gap is -1.
            val gap = scrollView.getChildAt(scrollView.childCount - 1)
                ?.let { (it.bottom - (scrollView.height + y)) }
                ?: -1

            // Only an exact 0 triggers a fetch; a fetch in flight sets isLoading, so further
            // scroll events are ignored until an answer arrives.
            if (gap == 0) {
                if (fragment.pageNumber > 0) {
                    // Load the previous page
                    --fragment.pageNumber
                    fragment.fetchListData()
                }
            }
        }
        /**
         * Called through ItemFragmentRunnable with mId 0 after new videos were merged.
         */
        @JvmStatic internal fun refreshAdapter(fragment: ItemFragment) {
            fragment.itemRecyclerView!!.adapter!!.notifyDataSetChanged()
        }
        /**
         * The headline view must be an AutoScrollableRecyclerView for the cast, so auto-scroll
         * resumes once data is shown.
         */
        @JvmStatic internal fun showHeadlines(fragment: ItemFragment) {
            fragment.headlineRecyclerView!!.visibility = View.VISIBLE
            fragment.headlineRecyclerView!!.adapter?.notifyDataSetChanged()
            (fragment.headlineRecyclerView as AutoScrollableRecyclerView).resumeAutoScroll()
        }
    }
}

/**
 * Click listener for watches fragment
 */
private class ItemFragmentClickListener(
    val fragment: ItemFragment,
    val mId: Int
) : View.OnClickListener {
    /**
     * Id 0 is the toolbar scan button and id 1 the retry button; any other id does nothing.
     */
    override fun onClick(view: View) {
        when (mId) {
            // Scan button
            0 -> ItemFragment.onScanClick(fragment, view)
            // Refreshing the list
            1 -> ItemFragment.onPullPageClick(fragment, view)
        }
    }
}

/**
 * OnScroll Listener or Refresh Listener for the watch fragment
 */
private class ItemFragmentListener(
    val fragment: ItemFragment,
    val mId: Int
) : NestedScrollView.OnScrollChangeListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Only id 0 reacts to scrolling.
     */
    override fun onScrollChange(view: NestedScrollView, x: Int, y: Int, oldX: Int, oldY: Int) {
        when (mId) {
            0 -> ItemFragment.onScrollChanged(fragment, view, x, y, oldX, oldY)
        }
    }

    /**
     * Refresh ignores mId, so any instance set as the refresh listener triggers a full reload.
     */
    override fun onRefresh() {
        ItemFragment.onRefresh(fragment)
    }
}

/**
 * Runnable values to update UIs across threads
 */
private class ItemFragmentRunnable(
    val fragment: ItemFragment,
    val mId: Int
) : Runnable {
    /**
     * Id 0 refreshes the video list and id 1 reveals and refreshes the carousel.
     */
    override fun run() {
        when (mId) {
            0 -> ItemFragment.refreshAdapter(fragment)
            1 -> ItemFragment.showHeadlines(fragment)
        }
    }
}

/**
 * Returns true only when the video was appended; the check scans the whole list.
 */
fun ArrayList<FullGameVideo>.addIfNoDuplicate(fullGameVideo: FullGameVideo) : Boolean {
    return if (hasDuplicate(fullGameVideo)) {
        false
    } else {
        add(fullGameVideo)
        true
    }
}


/**
 * Each incoming item is checked against everything already in the list, including items added
 * earlier in this same call, and duplicates are only logged.
 */
fun ArrayList<FullGameVideo>.addToList(newFullGameVideoList: List<FullGameVideo>) {
    for (item in newFullGameVideoList) {
        if (!addIfNoDuplicate(item)) {
            Log.d(javaClass.name, "duplicate video found ${item}. can't add.")
        }
    }
}

/**
 * Compares with FullGameVideo.equals, so what counts as a duplicate depends on that class.
 */
fun List<FullGameVideo>.hasDuplicate(fullGameVideo: FullGameVideo) : Boolean {
    for (item in this) {
        if (fullGameVideo.equals(item)) {
            return true
        }
    }

    return false
}

/**
 * The body is empty, so calling it has no effect.
 */
fun List<FullGameVideo>.writeToLogcat() {
    // no-op
}
