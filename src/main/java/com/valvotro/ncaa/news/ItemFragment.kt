/*
 * Shows a news screen with a headline list above a paged list of news items, each fed by a view
 * model whose LiveData results this fragment observes. Item loading begins by asking ListViewModel
 * for the latest page number. Its observer stores that number and requests that page, and each
 * scroll to the bottom requests the next lower page, down to page 0. Results are appended to
 * itemDataList, which the item adapter shares, and entries equal to ones already present are
 * skipped. The request methods and the observers share pageNumber, isLoading and the swipe-refresh
 * spinner.
 */
package com.valvotro.ncaa.news

import android.annotation.SuppressLint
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
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvotro.ncaa.analytics.AnalyticsFragment
import com.valvotro.ncaa.common.DataElement
import com.valvotro.ncaa.common.NewsHeadlinesDatum
import com.valvotro.ncaa.common.events.Action
import com.valvotro.ncaa.common.events.ActionCallback
import com.valvotro.ncaa.common.net.Resource
import com.valvotro.ncaa.common.widgets.GenericOkayDialog
import com.valvotro.ncaa.news.modelview.HeadlineRecyclerViewAdapter
import com.valvotro.ncaa.news.modelview.ItemRecyclerViewAdapter
import com.valvotro.ncaa.news.repository.DefaultWebService
import com.valvotro.ncaa.news.viewmodel.HeadlineViewModel
import com.valvotro.ncaa.news.viewmodel.ListViewModel
import com.valvotro.ncaa.news.viewmodel.ViewModelFactory

/**
 * A fragment representing a list of news items.
 * If the hosting activity implements [ActionCallback],
 * it receives the fragment's action events.
 */
class ItemFragment : AnalyticsFragment() {
    /**
     * Assigned only when the host activity implements ActionCallback; otherwise scan clicks and
     * both adapters receive null.
     */
    private var actionCallback: ActionCallback? = null
    /**
     * Nothing here changes it from 1, so both lists get a LinearLayoutManager; a value above 1
     * would give a grid with that many columns.
     */
    private var columnCount = 1
    private lateinit var rootView: View
    private lateinit var listViewModel: ListViewModel
    private lateinit var headlineViewModel: HeadlineViewModel
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    internal var itemRecyclerView: RecyclerView? = null
    internal var headlineRecyclerView: RecyclerView? = null
    /**
     * Page most recently requested. A latest-page result overwrites it, and each bottom-of-scroll
     * event lowers it by one until it reaches 0, after which no more pages load. Example: a latest
     * page of 3 loads page 3, then scrolling loads 2, 1 and 0.
     */
    private var pageNumber = 1
    /**
     * Set by every request method and cleared by every observer emission, whatever its state;
     * while it is true, scroll events are ignored.
     */
    internal var isLoading = false
    internal var retryLoadingView : View? = null
    /**
     * The item adapter holds this same list, so it is changed in place and then
     * notifyDataSetChanged is called, rather than being replaced.
     */
    internal val itemDataList = ArrayList<NewsHeadlinesDatum>()
    /**
     * Shared the same way with HeadlineRecyclerViewAdapter; it holds at most the one element from
     * the latest headline result.
     */
    internal val headlineDataList = ArrayList<DataElement>()
    override val screenName: String
        get() = "News Listing"

    /**
     * Relies on onCreateView having set rootView and swipeRefreshLayout. actionCallback is
     * assigned before the grid views are built because the adapters take it at construction.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (activity is AppCompatActivity) {
            val toolbar = rootView.findViewById<Toolbar>(R.id.news_toolbar)
            (activity as AppCompatActivity).setSupportActionBar(toolbar)
            toolbar.findViewById<View>(R.id.toolbar_brilanex_button).setOnClickListener(::onScanButtonClick)
        }

        if (activity is ActionCallback) {
            actionCallback = activity as ActionCallback
        }

        // setupViewModel must come first, because observeViewModel reads both lateinit view
        // models.
        setupViewModel()
        observeViewModel()
        setupHeadlineGridView()
        setupItemGridView()

        retryLoadingView = rootView.findViewById(R.id.retry_layout)
        retryLoadingView?.findViewById<Button>(R.id.button_retry)?.apply {
            setOnClickListener(::resetAndReload)
        }

        rootView.findViewById<NestedScrollView>(R.id.scroll_view)?.apply {
            setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                if (isLoading) return@OnScrollChangeListener

                // Load the next page once the last child is scrolled fully into view
                val view = v.getChildAt(v.childCount - 1)
                // Distance from the bottom of the viewport to the bottom of the last child. With a
                // child bottom of 2400, a height of 800 and a scrollY of 1600 it is 0, which
                // triggers a load. With no child it is -1, so nothing loads.
                val diff = view?.let { it.bottom - (v.height + scrollY) } ?: -1
                if (diff != 0) return@OnScrollChangeListener

                if (pageNumber > 0) {
                    pageNumber--
                    fetchListData()
                }
            })
        }
        // Pull-to-refresh empties the item list before reloading; the retry button does not.
        swipeRefreshLayout.setOnRefreshListener(::clearAndReload)

        // Items are not fetched here directly: the latest-page observer sets pageNumber and then
        // calls fetchListData.
        pullPageTracker()
        fetchHeadlineData()
    }

    private fun fetchHeadlineData(){
        isLoading = true
        retryLoadingView?.visibility = View.GONE
        headlineViewModel.getHeadline()
    }

    /**
     * Requests the page held in pageNumber; the result arrives through the dataNewsGridListing
     * observer.
     */
    private fun fetchListData() {
        isLoading = true
        retryLoadingView?.visibility = View.GONE
        swipeRefreshLayout.isRefreshing = true
        listViewModel.getNewsGridListing(pageNumber)
    }

    private fun clearAndReload() {
        itemDataList.clear()
        itemRecyclerView?.adapter?.notifyDataSetChanged()
        pullPageTracker()
    }

    /**
     * Keeps the existing items. A successful latest-page result overwrites this 1, so it only
     * remains if that request fails.
     */
    private fun resetAndReload(view: View) {
        pageNumber = 1
        pullPageTracker()
    }
    private fun pullPageTracker() {
        isLoading = true
        retryLoadingView?.visibility = View.GONE
        swipeRefreshLayout.isRefreshing = true
        listViewModel.getLatestPage()
    }

    private fun onScanButtonClick(view: View) {
        actionCallback?.onActionEvent(Action.Scan(this))
    }

    /**
     * Stores the inflated root and the refresh layout in lateinit fields that onActivityCreated
     * and the fetch methods read.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_news_item_list, container, false)
        rootView = view
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_n)
        return view
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun observeViewModel() {
        listViewModel.dataNewsGridListing.observe(viewLifecycleOwner) { resource ->
            when (resource) {
                is Resource.Loading -> {
                }
                is Resource.Success -> {
                    // Data that arrives while the item list is null is dropped, but the spinner is
                    // still stopped below.
                    if (itemRecyclerView != null && resource.data != null) {
                        itemDataList.addToList(resource.data?.data!!)
                        itemDataList.writeToLogcat()
                        // The change notification is posted to the view's message queue rather
                        // than run inside the observer call.
                        itemRecyclerView!!.post {
                            itemRecyclerView!!.adapter?.notifyDataSetChanged()
                        }
                    }
                    swipeRefreshLayout.isRefreshing = false
                }
                is Resource.Error -> {
                    swipeRefreshLayout.isRefreshing = false
                    // An error shows the dialog and the retry button only when nothing has loaded
                    // yet; with items present it only stops the spinner.
                    if (itemDataList.isEmpty()) {
                        activity?.let {
                            GenericOkayDialog.newInstance(
                                    it.getString(R.string.error_fetching_news_list))
                                    .show(it.supportFragmentManager, null)
                            retryLoadingView?.visibility = View.VISIBLE
                        }
                    }
                }
            }
            isLoading = false
        }
        listViewModel.latestPageResource.observe(viewLifecycleOwner) { resource ->
            when (resource) {
                is Resource.Loading -> {
                }
                is Resource.Success -> {
                    // A Success must carry a non-null page number. Storing it and then requesting
                    // that page links the latest-page result to the listing request.
                    pageNumber = resource.data!!
                    fetchListData()
                }

                is Resource.Error -> {
                    swipeRefreshLayout.isRefreshing = false
                    if (itemDataList.isEmpty()) {
                        activity?.let {
                            GenericOkayDialog.newInstance(
                                it.getString(R.string.error_fetching_news_list))
                                .show(it.supportFragmentManager, null)
                            retryLoadingView?.visibility = View.VISIBLE
                        }
                    }
                }
            }
            isLoading = false
        }

        headlineViewModel.dataHeadline.observe(viewLifecycleOwner) { resource ->
            when (resource) {
                is Resource.Loading -> {
                }
                is Resource.Success -> {
                    // Each success replaces the single headline element rather than adding to it.
                    if (resource.data != null && headlineRecyclerView != null) {
                        headlineDataList.clear()
                        headlineDataList.add(resource.data!!.data!!)
                        headlineRecyclerView!!.post {
                            headlineRecyclerView!!.visibility = View.VISIBLE
                            headlineRecyclerView!!.adapter?.notifyDataSetChanged()
                        }
                    }
                }
                is Resource.Error -> {
                    // Depends on setupHeadlineGridView, which onActivityCreated runs before the
                    // view lifecycle is started and can receive LiveData.
                    headlineRecyclerView!!.visibility = View.GONE
                }
            }
            isLoading = false
        }

    }

    private fun setupViewModel() {
        // Both view models are scoped to this fragment, and each is built with its own
        // ViewModelFactory and DefaultWebService. Without an attached activity, neither lateinit
        // field is assigned.
        this.activity?.let { activity ->
            this.listViewModel = ViewModelProvider(this,
                    ViewModelFactory(activity, DefaultWebService()))[ListViewModel::class.java]
            this.headlineViewModel = ViewModelProvider(this,
                ViewModelFactory(activity, DefaultWebService()))[HeadlineViewModel::class.java]
        }
    }

    private fun setupHeadlineGridView() {

        if (headlineRecyclerView == null) {
            headlineRecyclerView = rootView.findViewById(R.id.headline)
            val recyclerView = headlineRecyclerView!!

            val layoutManager = if (columnCount <= 1) {
                LinearLayoutManager(recyclerView.context)
            } else {
                GridLayoutManager(recyclerView.context, columnCount)
            }
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = HeadlineRecyclerViewAdapter(headlineDataList, actionCallback, this)
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun setupItemGridView() {
        if (itemRecyclerView == null) {
            itemRecyclerView = rootView.findViewById(R.id.list)
            val recyclerView = itemRecyclerView!!

            val layoutManager = if (columnCount <= 1) {
                LinearLayoutManager(recyclerView.context)
            } else {
                GridLayoutManager(recyclerView.context, columnCount)
            }
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = ItemRecyclerViewAdapter(itemRecyclerView!!, itemDataList, actionCallback, this)
            val decoration = DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL)
            // Uses the Resources getDrawable call that takes no theme, which is why that lint
            // check is suppressed on this method; a null result throws IllegalArgumentException.
            decoration.setDrawable(recyclerView.resources.getDrawable(R.drawable.divider)
                    ?: throw IllegalArgumentException("Drawable cannot be null."))
            recyclerView.addItemDecoration(decoration)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reports the screen on every resume under the name "News", separately from screenName;
        // the call is skipped while mobileTracker is null.
        mobileTracker?.ga4TrackScreen("News")
    }

}

/**
 * Returns false without adding when an equal item is already present, and true after appending.
 */
fun ArrayList<NewsHeadlinesDatum>.addIfNoDuplicate(news:NewsHeadlinesDatum):Boolean{
    if(hasDuplicate(news))return false

    add(news)
    return true
}

/**
 * Appends items in order, skipping and logging each one equal to an existing entry, including
 * repeats within newList itself. javaClass refers to the receiver here, so the log tag is
 * java.util.ArrayList.
 */
fun ArrayList<NewsHeadlinesDatum>.addToList(newList:List<NewsHeadlinesDatum>){
    newList.forEach {
        if(!addIfNoDuplicate(it)){
            Log.d(javaClass.name, "duplicate article found $it. can't add.")
        }
    }

}


/**
 * A linear scan with ==, so a match is decided by NewsHeadlinesDatum's equals. One addToList call
 * makes roughly existing size times new size comparisons.
 */
fun List<NewsHeadlinesDatum>.hasDuplicate(news:NewsHeadlinesDatum):Boolean{
    forEach {
        if(news == it) return true
    }
    return false
}

// Logs nothing
fun List<NewsHeadlinesDatum>.writeToLogcat(){
}
