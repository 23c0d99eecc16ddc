/*
 * Shows the full text of one news story. A headline item is passed in through newInstance, and the
 * view model is asked for that item's details. The card is redrawn whenever a successful result
 * arrives. onCreateView inflates rootView, and onActivityCreated then wires the toolbar, refresh
 * gesture, view model and observer before the first fetchData. The observer stores detail, stops
 * the loaders and calls display, which fills the card and logs the screen. toolbar and
 * swipeRefreshLayout must be assigned before any result is handled. The extensions at the end
 * derive analytics fields and turn a DataElement into a headline item.
 */
package com.valvotro.ncaa.news

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvotro.ncaa.ads.appopenads.AdController
import com.valvotro.ncaa.ads.widgets.AdManagerFrameLayout
import com.valvotro.ncaa.ads.widgets.PubAdWebView
import com.valvotro.ncaa.analytics.AnalyticsFragment
import com.valvotro.ncaa.common.Constants
import com.valvotro.ncaa.common.DataElement
import com.valvotro.ncaa.common.NewsHeadlinesDatum
import com.valvotro.ncaa.common.Photo
import com.valvotro.ncaa.common.events.ActionCallback
import com.valvotro.ncaa.common.gno.GetNewsDetails
import com.valvotro.ncaa.common.net.Resource
import com.valvotro.ncaa.news.repository.DefaultWebService
import com.valvotro.ncaa.news.viewmodel.DetailViewModel
import com.valvotro.ncaa.news.viewmodel.ViewModelFactory
import com.squareup.picasso.Picasso
import text.truncate

class DetailFragment : AnalyticsFragment() {
    /**
     * Assigned only by the newInstance factories; fetchData needs its id to be non-null.
     */
    private lateinit var item: NewsHeadlinesDatum
    /**
     * Stays null until the first Resource.Success; screenName, display and logScreenDetail all
     * read it.
     */
    private var detail: GetNewsDetails? = null

    private lateinit var detailViewModel: DetailViewModel

    private var loadingItemView: View? = null
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var toolbar: Toolbar

    private var actionCallback: ActionCallback? = null

    private var rootView: View? = null

    companion object {
        /**
         * The bundle's "data" entry must be a NewsHeadlinesDatum or a DataElement, which is
         * converted through toNews. Anything else, including a null bundle, throws
         * NotImplementedError.
         */
        fun newInstance(args: Bundle? = null): DetailFragment {
            return DetailFragment().apply {
                item = when (val data = args?.getParcelable<Parcelable>("data")) {
                    is NewsHeadlinesDatum -> data
                    is DataElement -> data.toNews()
                    else -> throw NotImplementedError()
                }
            }
        }

        /**
         * Only the id is filled in, so the other headline fields keep their constructor defaults.
         */
        fun newInstance(storyId: String): DetailFragment {
            return DetailFragment().apply {
                item = NewsHeadlinesDatum(id = storyId)
            }
        }

        /**
         * An empty URL does nothing. Otherwise the URL is appended to Constants.sharingBaseUrl
         * inside a plain-text send intent, and a chooser titled with the item's title is shown.
         */
        private fun shareArticle(
            articleUrl: String,
            fragment: DetailFragment,
            view: View
        ) {
            if (articleUrl.length > 0) {
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, "Checkout this story from ${Constants.sharingBaseUrl}${articleUrl}")
                    type = "text/plain"
                }

                val shareIntent = Intent.createChooser(sendIntent, fragment.item.title)
                fragment.requireActivity().startActivity(shareIntent)
            }
        }

        private fun onBackButtonClick(activity: AppCompatActivity, view: View) {
            activity.supportFragmentManager.popBackStack()
        }

        /**
         * A pull-to-refresh reloads the same story id through the normal fetch path.
         */
        private fun onRefreshRequested(fragment: DetailFragment) {
            fragment.fetchData()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_news_detail, container, false)
        return rootView
    }

    /**
     * This stays empty until details have loaded, because it is built from detail.
     */
    override val screenName: String
        get() = detail?.getGATitle() ?: ""

    @SuppressLint("SetTextI18n")
    private fun display() {
        logScreenDetail()

        val kicker: TextView? = rootView?.findViewById(R.id.card_kicker)
        val name: TextView? = rootView?.findViewById(R.id.card_name)
        val image: ImageView? = rootView?.findViewById(R.id.card_image)
        val pubDate: TextView? = rootView?.findViewById(R.id.card_published_date)
        if (detail?.story == null) {
            kicker?.visibility = View.GONE
            name?.text = ""
            pubDate?.text = ""
        } else {
            val reporter: TextView? = rootView?.findViewById(R.id.card_reported_by)

            val author = detail?.story?.specialAuthor ?: ""
            if (author.isNotEmpty()) {
                reporter?.text = "By ${author}"
                reporter?.visibility = View.VISIBLE
            }

            val articleURL = detail?.story?.articleURL ?: ""
            kicker?.text = (detail?.story?.kicker ?: "").truncate(63)
            name?.text = (detail?.story?.title ?: "").truncate(63)

            val descriptionHtmlActual = detail?.story?.main ?: ""
            fixDescription(descriptionHtmlActual)

            pubDate?.text = detail?.story?.postDate

            // The item's photo takes precedence over the story's imageURL. Items built by toNews
            // always carry a Photo with the thumbnail as baseURL and an empty filename, so for
            // them the URL is just the thumbnail.
            if (item.photo != null) {
                item.photo?.let {
                    val url = "${it.baseURL}${it.imageFilename}"
                    Picasso.get()
                        .load(url)
                        .placeholder(R.drawable.gma_news)
                        .error(R.drawable.gma_news)
                        .into(image)
                }
            } else if (detail?.story?.imageURL?.isNotEmpty() == true) {
                val url = detail?.story?.imageURL
                Picasso.get()
                    .load(url)
                    .placeholder(R.drawable.gma_news)
                    .error(R.drawable.gma_news)
                    .into(image)
            }

            // The listener is replaced on every display, so sharing uses the articleURL from the
            // most recent result. This needs toolbar to be assigned already.
            toolbar.findViewById<View>(R.id.share_button)?.setOnClickListener { shareArticle(articleURL, this, it) }

            val adFL = rootView?.findViewById<AdManagerFrameLayout>(R.id.ad_frame_layout)
            // A banner load is requested on every successful display, including after each
            // refresh.
            adFL?.loadBanner(
                requireContext(),
                AdController.bannerUnitId,
                rootView as? ViewGroup
            )
        }
    }

    /**
     * This only starts the request and shows the spinner. The result comes back through the
     * observer set up in observeViewModel, and the !! throws if the item has no id.
     */
    private fun fetchData() {
        swipeRefreshLayout.isRefreshing = true
        detailViewModel.getNewsDetail(this.item.id!!)
    }

    /**
     * Empty HTML leaves the web view untouched. Otherwise the width is reduced by 40 dp before
     * loading; for example, 360 dp becomes 320.
     */
    private fun fixDescription(descriptionHtmlActual: String) {
        val descriptionWebView: PubAdWebView? = rootView?.findViewById(R.id.card_long_description)
        if (descriptionHtmlActual.isNotEmpty()) {
            var screenWidth = resources.configuration.screenWidthDp
            if (descriptionWebView != null) {
                screenWidth -= 40
                descriptionWebView.setScreenWidth(screenWidth)
            }
            descriptionWebView?.loadData(descriptionHtmlActual, "text/html", "UTF-8")
        }
    }

    /**
     * This does nothing while detail is null. Missing ids and authors are sent as empty strings,
     * and nothing is sent if mobileTracker is null.
     */
    private fun logScreenDetail() {
        detail?.run {
            val params = mapOf(
                "portal_section" to "NCAA",
                "content_type" to contentType,
                "section" to sectionName,
                "content_id" to (item.id ?: ""),
                "publish_date" to getGAPublishDate(),
                "author" to (item.author ?: ""),
                "keywords" to getGAKeywords()
            )
            mobileTracker?.ga4TrackScreen(screenName, params)
        }
    }

    /**
     * setupViewModel must run before observeViewModel, and both must run before fetchData, because
     * the later steps use detailViewModel.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (activity is ActionCallback) {
            actionCallback = activity as ActionCallback
        }

        // display() reads toolbar, so the host must be AppCompatActivity, or toolbar stays uninitialised.
        if (activity is AppCompatActivity) {
            (activity as AppCompatActivity).run {
                toolbar = rootView!!.findViewById<Toolbar>(R.id.news_toolbar)
                setSupportActionBar(toolbar)
                toolbar.findViewById<View>(R.id.toolbar_back_button)?.setOnClickListener { onBackButtonClick(this, it) }
            }
        }

        loadingItemView = rootView?.findViewById(R.id.item_loading)

        // The !! assumes onCreateView has already set rootView. swipeRefreshLayout must be
        // assigned here before fetchData sets isRefreshing.
        swipeRefreshLayout = rootView!!.findViewById(R.id.swipe_refresh)
        swipeRefreshLayout.setOnRefreshListener { onRefreshRequested(this) }

        setupViewModel()
        observeViewModel()
        fetchData()
    }

    /**
     * The observer follows the view lifecycle, so it stops after the view is destroyed. Loading
     * results are ignored, and only Success and Error change the UI.
     */
    private fun observeViewModel() {
        detailViewModel.dataNewsDetail
            .observe(viewLifecycleOwner) {
                if (it is Resource.Success) {
                    detail = it.data
                    loadingItemView?.visibility = View.GONE
                    swipeRefreshLayout.isRefreshing = false

                    display()
                } else if (it is Resource.Error) {
                    loadingItemView?.visibility = View.GONE
                    swipeRefreshLayout.isRefreshing = false

                    // On error the fragment removes itself, but only when the host is AppCompatActivity.
                    // Otherwise it stays with the loader hidden.
                    when (activity) {
                        is AppCompatActivity -> {
                            (activity as AppCompatActivity).supportFragmentManager.popBackStack()
                        }
                    }
                } else if (it is Resource.Loading) {
                }
            }
    }

    /**
     * The view model is scoped to this fragment. ViewModelProvider returns the existing instance
     * for the same owner, so the factory and its new web service only take effect the first time.
     */
    private fun setupViewModel() {
        val activity = requireActivity()
        val client: DefaultWebService = DefaultWebService()
        val factory = ViewModelFactory(activity, client)
        detailViewModel = ViewModelProvider(this, factory).get(DetailViewModel::class.java)
    }
}

/**
 * Details without a story are classed as video, and all others as article.
 */
val GetNewsDetails.contentType: String
    get() {
        return if (this.story == null)
            "Video"
        else
            "Article"
    }

val GetNewsDetails.sectionName: String
    get() {
        return this.story?.section?.secName ?: ""
    }

/**
 * Every character must pass Character.isDigit, and an empty string returns false. For example,
 * "123" gives true and "12a" gives false.
 */
fun String.isNumber(): Boolean {
    if (isEmpty()) return false
    for (i in indices) {
        if (!Character.isDigit(this[i])) return false
    }
    return true
}

/**
 * The photo is built from the thumbnail alone, with an empty filename.
 */
fun DataElement.toNews(): NewsHeadlinesDatum {
    val photo = Photo(baseURL = thumbnail, imageFilename = "")
    val strs = url?.split('/')
    // the story id is taken from the seventh path segment of the URL
    val articleId = if (strs.isNullOrEmpty() || strs.size <= 6) ""
    else strs[6]

    // A missing, short or non-numeric segment falls back to the id "0". For example, a URL that
    // splits into fewer than seven pieces gives "", which fails isNumber.
    return NewsHeadlinesDatum(
        id = if (articleId.isNumber()) articleId else "0",
        title = title,
        lead = description,
        link = url,
        publishDate = this.datePublished,
        photo = photo
    )
}
