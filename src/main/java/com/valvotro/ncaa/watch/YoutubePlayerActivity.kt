/*
 * Plays one YouTube video with ads inside a WebView by loading an HTML page built from a string
 * template. onCreate reads the video id from the launching intent, finds the WebView and close
 * button, and calls setYoutubePlayer. setYoutubePlayer configures the WebView and loads the page
 * with the video id and ad tag filled in. The WebView sits in a nullable field that the lifecycle
 * callbacks share to save, restore and destroy it. An analytics event is logged on each onCreate.
 */
package com.valvotro.ncaa.watch

import android.annotation.SuppressLint
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.valvotro.ncaa.analytics.AnalyticsActivity
import com.valvotro.ncaa.common.FullscreenWebChromeClient
import java.util.Collections

class YoutubePlayerActivity : AnalyticsActivity() {

    /**
     * The "gaTitle" extra is required: the !! throws when the launching intent lacks it.
     */
    override val screenName: String
        get() = intent.getStringExtra("gaTitle")!!

    private var webView : WebView? = null
    /**
     * Page template with two placeholders, youtubeId and AD_TAG_URL, which are filled in only by
     * setYoutubePlayer. When the iframe API is ready, it builds the player in pfp-container and
     * passes makeAdsRequest as the ad request hook. onPlayerReady then starts playback.
     */
    private val PFP_SCRIPT = "<html>\n" +
            "    <head>\n" +
            "        <meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">\n" +
            "        <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, shrink-to-fit=no, minimum-scale=1\">\n" +
            "    </head>\n" +
            "<body margin=\"0\" scroll=\"no\" style=\"overflow: hidden\">\n" +
                    "<div id=\"pfp-maincontainer\">\n" +
                "    <div id=\"pfp-container\"></div>\n" +
                "</div>\n" +
                "<script src=\"https://imasdk.googleapis.com/js/sdkloader/ima3.js\"></script>\n" +
                "<script src=\"https://www.youtube.com/iframe_api?ima=1\"></script>\n" +
                "<script>\n" +
                "    function makeAdsRequest(adsRequest, adsRenderingSettings) {\n" +
                "        adsRequest.adTagUrl = 'AD_TAG_URL';\n" +
                "\n" +
                "        adsRenderingSettings.useStyledNonLinearAds = true;\n" +
                "    }\n" +
                "\n" +
                "    let player;\n" +
                "    let imaManager;\n" +
                "    \n" +
                "    function onAdsManagerLoaded(adsManagerLoadedEvent) {\n" +
                "      // Instantiate the AdsManager from the adsLoader response and pass it the video element\n" +
                "      console.log(\"ADS LOADED\");\n" +
                "      adsManager = adsManagerLoadedEvent.getAdsManager(player);   \n" +
                "      adsManager.addEventListener(google.ima.AdEvent.Type.LOADED, onAdLoaded, false);\n" +
                "      adsManager.addEventListener(google.ima.AdEvent.Type.STARTED, onAdStarted, false);\n" +
                "      adsManager.addEventListener(google.ima.AdErrorEvent.Type.AD_ERROR, onAdError, false);\n" +
                "    }\n" +
                "    \n" +
                "    function onAdError(adErrorEvent) {\n" +
                "      // Handle the error logging.\n" +
                "      console.log(\"ERROR CODE: \" + adErrorEvent.getError());\n" +
                "    }\n" +
                "    \n" +
                "    function onAdLoaded(adEvent) {\n" +
                "      console.log(\"Ad Loaded\");\n" +
                "    }\n" +
                "    function onAdStarted(adEvent) {\n" +
                "      console.log(\"Ad Started\");\n" +
                "    }\n" +
                "\n" +
                "\n" +
                "    function onImaPlayerReady(plyr, adsManager) {\n" +
                "        player = plyr;\n" +
                "        imaManager = adsManager;\n" +
                "    }\n" +
                "    \n" +
                "    function onPlayerReady(event) {\n" +
                "        event.target.playVideo();\n" +
                "   }\n" +
                "\n" +
                "    function onYouTubeIframeAPIReady() {\n" +
                "        YT.createPlayerForPublishers('pfp-container', makeAdsRequest, {\n" +
                "            youtubeOptions: {\n" +
                "                videoId: \"youtubeId\",\n" +
                "                width: \"100%\",\n" +
                "                height: \"360px\",\n" +
                "                playerVars: { \n" +
                "                    'autoplay': 1,\n" +
                "                },\n" +
                "                events: {  \n" +
                "                     'onReady': onPlayerReady,\n" +
                "                },\n" +
                "                \n" +
                "            }\n" +
                "        }, onImaPlayerReady);\n" +
                "    }\n" +
                "</script>\n" +
            "</body></html>"

    /**
     * Substituted verbatim for the AD_TAG_URL placeholder, so the ad request uses this tag.
     */
    private val adTagUrl = "https://pubads.g.doubleclick.net/gampad/live/ads?iu=/[network_code]/NCAA_App_YTP_Instream&description_url=[placeholder]&tfcd=0&npa=0&sz=480x360%7C480x361&gdfp_req=1&output=vast&env=vp&unviewed_position_start=1&impl=s&correlator="

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var closeButton: View

    /**
     * Sends "played_a_video" with the "itemId" extra as content_id, or an empty string when that
     * extra is absent. Nothing is sent while mobileTracker is null.
     */
    private fun tracker() {
        mobileTracker?.logEvent(
            "played_a_video", Collections.singletonMap(
                "content_id", intent.getStringExtra("itemId").orEmpty()
            )
        )
    }

    /**
     * The order matters: the layout must be set before findViewById, and webView must be assigned
     * before setYoutubePlayer, whose safe calls would otherwise all skip. A missing "videoId"
     * extra makes setYoutubePlayer throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube_player)
        val youtubeId = intent.getStringExtra("videoId")
        webView = findViewById(R.id.webView)
        closeButton = findViewById(R.id.btn_close)
        // Closing goes through onBackPressed, so it behaves like the system back key.
        closeButton.setOnClickListener { onBackPressed() }

        setYoutubePlayer(youtubeId)

        // Runs on every onCreate, so an activity recreated after a configuration change logs a
        // second play.
        tracker()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the WebView's resources once the activity is gone.
        webView?.destroy()

    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Brings back the WebView history stored by onSaveInstanceState. This runs after onCreate
        // has already loaded the fresh page.
        webView?.restoreState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the WebView's state in the same bundle that onRestoreInstanceState reads.
        webView?.saveState(outState)
    }

    /**
     * Every WebView call uses a safe call, so with no WebView the whole setup, page load included,
     * is skipped.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun setYoutubePlayer(videoId : String?) {
        // A transparent background lets the activity layout show through around the player.
        webView?.setBackgroundColor(Color.TRANSPARENT)
        // The page's player and ad scripts need JavaScript to run.
        webView?.settings?.javaScriptEnabled = true
        webView?.isVerticalScrollBarEnabled = false
        webView?.settings?.domStorageEnabled = true
        // Lets the page's autoplay and playVideo start sound and video without a user tap.
        webView?.settings?.mediaPlaybackRequiresUserGesture = false
        webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
        // A plain WebViewClient keeps page navigation inside this WebView instead of handing it to
        // another app.
        webView?.webViewClient = WebViewClient()
        webView?.webChromeClient = FullscreenWebChromeClient(webView, this)

        // Fill the page's video id and ad tag placeholders; the id is encoded so it cannot break out of the script
        webView?.loadDataWithBaseURL(
            "https://www.sportsapp.example/",
            PFP_SCRIPT
                .replace("youtubeId", Uri.encode(videoId!!), true)
                .replace("AD_TAG_URL", adTagUrl),
            "text/html",
            "UTF-8",
            null
        )

    }
}
