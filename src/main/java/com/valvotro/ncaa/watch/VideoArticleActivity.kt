/*
 * Shows one video item. It builds a FullGameVideo from the parcelable in the launching intent,
 * then shows the detail already attached to it or fetches one on a worker thread through the web
 * service, passing along the database cache DAO. display runs on the UI thread. It fills the text
 * views, wires the share button, and makes the thumbnail and play button open
 * YoutubePlayerActivity. Pull-to-refresh repeats the same check. The extension functions at the
 * end turn list items into FullGameVideo, taking the id from the URL.
 */
package com.valvotro.ncaa.watch

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvotro.ncaa.ads.widgets.DescriptionView
import com.valvotro.ncaa.analytics.AnalyticsActivity
import com.valvotro.ncaa.common.Constants
import com.valvotro.ncaa.common.DataElement
import com.valvotro.ncaa.common.FullGameVideo
import com.valvotro.ncaa.common.Photo
import com.valvotro.ncaa.common.TemporaryMemory
import com.valvotro.ncaa.common.Video
import com.valvotro.ncaa.common.gno.GetVideoDetail
import com.valvotro.ncaa.common.gno.data.homepage.GamehighlightsItem
import com.valvotro.ncaa.common.gno.removeDuplicate
import com.valvotro.ncaa.common.loadScaledImage
import com.valvotro.ncaa.common.net.Resource
import com.valvotro.ncaa.common.widgets.FadingImageView
import com.valvotro.ncaa.database.AppDatabase
import com.valvotro.ncaa.watch.repository.WebService

class VideoArticleActivity : AnalyticsActivity(){
    lateinit var item : FullGameVideo
    private var videoDetail: GetVideoDetail? = null
    private  var videoSection : ViewGroup? = null
    private lateinit var toolbar: Toolbar
    private val databaseName = "ncaa-database"
    var database : AppDatabase? = null
    private val webServiceName = "ncaa-watch-web"
    var webService : WebService? = null
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private  var contentSection : View? = null

    /**
     * Both lookups use a safe cast, so either field is null when nothing of that type is stored
     * under the key. With no web service, getDetails is never called, the when falls to else, and
     * only the spinner is reset.
     */
    init {
        database = TemporaryMemory.ram[databaseName] as? AppDatabase
        webService = TemporaryMemory.ram[webServiceName] as? WebService
    }

    private fun checkAndPullDetail(){
        val detail = item.detail

        if (detail == null) {
            getDetail()
        } else {
            // Nothing is fetched, so a pull to refresh ends here.
            swipeRefreshLayout.isRefreshing = false
            display(detail)
        }


    }

    /**
     * Runs the request off the main thread. The spinner is switched on first, from the calling UI
     * thread.
     */
    private fun getDetail() {
        swipeRefreshLayout.isRefreshing = true
       Thread{
            var detail : GetVideoDetail? = null
           when (val result = webService?.getDetails(item.id!!, database?.cacheDao())){
               is Resource.Success -> {
                   result.data?.let{
                       detail = result.data
                       // display is only called when current is present, because display
                       // dereferences current with !!. Errors and empty results leave the views as
                       // they were.
                       detail?.current?.let {
                           display(detail!!)
                       }
                   }
               }
               is Resource.Error -> {
               }
               else -> {}
           }

           // Posted to the UI thread and reached after every outcome, so the spinner always stops
           // once the request returns.
           runOnUiThread {
               swipeRefreshLayout.isRefreshing = false
           }
       }.start()
    }

    fun display(data: GetVideoDetail) {
        // getDetail calls this from its worker thread, so all view work is posted to the UI
        // thread.
        runOnUiThread {
            // Must run first: it stores videoDetail, which screenName reads, so the gaTitle extra
            // set below matches this detail.
            logScreenDetail(data)

            val itemData = data.current!!

            // display views
            val titleView = findViewById<TextView>(R.id.card_name)
            val dateTextView = findViewById<TextView>(R.id.card_published_date)
            val isLiveView = findViewById<View>(R.id.card_is_live)
            val reportersView = findViewById<TextView>(R.id.card_reported_by)
            val videoThumbnailView = findViewById<FadingImageView>(R.id.video_image)
            val playButtonView = findViewById<ImageView>(R.id.play_btn)

            val youTubeImageUrl = "https://img.youtube.com/vi/" + itemData.youtubeID + "/0.jpg"
            videoThumbnailView!!.loadScaledImage(this@VideoArticleActivity, youTubeImageUrl)
            playButtonView.visibility = View.VISIBLE

            if (titleView != null) {
                titleView.text = HtmlCompat.fromHtml(itemData.title ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT)
            }

            if (itemData.reporters != null) {
                // Each non-empty name is followed by ", ", so reporters "A" and "B" produce "A, B,
                // ".
                val reporters = itemData.reporters!!.removeDuplicate()
                val builder = StringBuilder()
                for (reporter in reporters) {
                    if (reporter.reporterName != null && reporter.reporterName!!.length > 0) {
                        builder.append(reporter.reporterName).append(", ")
                    }
                }
                reportersView.text = builder.toString()
                reportersView.visibility = View.VISIBLE
            } else {
                reportersView.visibility = View.GONE
            }

            val publishedDate = itemData.dateTime ?: ""
            if (publishedDate.isNotEmpty() && dateTextView != null) {
                dateTextView.text = "Uploaded on $publishedDate"
            }

            val descriptionLongView = findViewById<DescriptionView>(R.id.card_long_description)

            val description = itemData.description ?: ""
            if (descriptionLongView != null) {
                // Newlines are stripped before the text goes to DescriptionView, together with an
                // ad unit path and a size string.
                descriptionLongView.displayWithAds(
                    this,
                    description.replace("\n", ""),
                    "/344684475/NCAA_App_Mobile_Leaderboard",
                    "[320, 50]"
                )
            }

            if (isLiveView != null) {
                isLiveView.visibility = View.GONE
            }

            val button: View? = toolbar.findViewById(R.id.share_button)
            if (button != null) {
                // A later display call replaces this listener. Nothing is shared unless
                // permanentURL is non-empty. The shared link is Constants.sharingBaseUrl followed
                // by that path.
                button.setOnClickListener {
                    if (itemData.permanentURL != null && itemData.permanentURL!!.isNotEmpty()) {
                        val intent = Intent().apply {
                            action = Intent.ACTION_SEND
                            putExtra(Intent.EXTRA_TEXT, "Checkout this story from " + Constants.sharingBaseUrl + itemData.permanentURL)
                            type = "text/plain"
                        }
                        startActivity(Intent.createChooser(intent, itemData.title))
                    }
                }

            }

            // Both the thumbnail and the play button start the player with the same extras.
            if (!itemData.youtubeID.isNullOrEmpty()){
                videoThumbnailView.setOnClickListener {
                    val intent = Intent(this@VideoArticleActivity, YoutubePlayerActivity::class.java)
                    intent.putExtra("videoId", itemData.youtubeID)
                    intent.putExtra("gaTitle", screenName)
                    intent.putExtra("itemLink", itemData.link)
                    intent.putExtra("itemId", itemData.id)
                    startActivity(intent)
                }

                playButtonView.setOnClickListener {
                    val intent = Intent(this@VideoArticleActivity, YoutubePlayerActivity::class.java)
                    intent.putExtra("videoId", itemData.youtubeID)
                    intent.putExtra("gaTitle", screenName)
                    intent.putExtra("itemLink", itemData.link)
                    intent.putExtra("itemId", itemData.id)
                    startActivity(intent)
                }
            }else{
                // With no YouTube id there is nothing to play, so the screen closes.
                finish()
            }

        }
    }

    /**
     * Stores the detail even when it is null. Tracking fires only when current exists. Section and
     * content_id come from the intent's item, while the other values come from the fetched detail.
     */
    private fun logScreenDetail(detail :GetVideoDetail?) {
        this@VideoArticleActivity.videoDetail = detail


        detail?.let {result ->
            result.current?.let { item ->

                mobileTracker?.ga4TrackScreen(screenName, mapOf(
                    "portal_section" to "",
                    "content_type" to "Video",
                    "section" to this@VideoArticleActivity.item.section?.secName.orEmpty(),
                    "content_id" to this@VideoArticleActivity.item.id.orEmpty(),
                    "publish_date" to item.getGAPublishDate(),
                    "author" to (item.author.orEmpty()),
                    "keywords" to item.getGAKeywords()
                ))
            }
        }
    }

    /**
     * Must run after setContentView and after toolbar is assigned, because it reads the lateinit
     * toolbar.
     */
    private fun setupViews() {
        contentSection = findViewById(R.id.description_section)
        videoSection = findViewById(R.id.video_section)
        swipeRefreshLayout = findViewById(R.id.swipe_refresh)

        swipeRefreshLayout.setOnRefreshListener {
            // pull detail
            checkAndPullDetail()
        }
        toolbar.findViewById<View>(R.id.toolbar_back_button).setOnClickListener({
            onBackPressed()
        })
    }
    override val screenName: String
        get() = videoDetail?.current?.getGATitle().orEmpty()
    /**
     * The order matters: the layout and toolbar come first, then item, then the views.
     * checkAndPullDetail needs both item and swipeRefreshLayout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube)
        toolbar = findViewById(R.id.watch_toolbar)
        setSupportActionBar(toolbar)

        // retrieve Video data
        val data = intent?.getBundleExtra("extra")?.getParcelable<Parcelable>("data")
        // Any other type, including a missing extra, throws NotImplementedError and stops
        // creation.
        item = when (data) {
            is FullGameVideo -> data

            is DataElement ->
                data.toVideoDetail()

            is GamehighlightsItem ->
                data.toVideoDetail()

            else -> throw NotImplementedError()
        }


        // setup views
        setupViews()

        // fetch details if needed
        checkAndPullDetail()
    }
}

/**
 * True only for a non-empty string of digits: "123" gives true, while "" and "12a" give false.
 * isDigit also accepts non-ASCII digits.
 */
fun String.isNumber(): Boolean {
    for (char in this.toCharArray()) if (!char.isDigit()) return false
    return this.isNotEmpty()
}


fun DataElement.toVideoDetail(): FullGameVideo {
    // the id is the seventh path segment of the url when it is numeric
    return FullGameVideo(
        id = this.url?.split('/')?.let {
            if (it.size > 6 && it[6].isNumber()) it[6] else "0"
        } ?: "0",
        title = this.title,
        lead = this.description,
        publishDate = this.datePublished,
        video = Video(youtube = this.youtubeID),
        photo = Photo(
            baseURL = this.thumbnail,
            imageFilename = "")
    ).also {
        // Keeps the source element on the result.
        it.dataElement = this
    }
}

/**
 * Uses the same id rule as DataElement.toVideoDetail, but calls split on url without a null check
 * and attaches no source element.
 */
fun GamehighlightsItem.toVideoDetail(): FullGameVideo = FullGameVideo(
    id = this.url.split('/').let{
        if (it.size > 6 && it[6].isNumber()) it[6] else "0"
    },
    title = this.title,
    lead = this.description,
    publishDate = this.datePublished,
    video = Video(
        youtube = this.youtubeId
    ),
    photo = Photo(
        baseURL = this.thumbnail,
        imageFilename = ""
    )
    )
