/*
 * Renders an HTML fragment in a WebView, inside a page that loads the publisher ad tag script and
 * can place one rectangle ad in the text. loadData drives the steps: format rescales div, img and
 * iframe sizes to the screen width, inserts the ad markup, and adds an https scheme to two
 * protocol-relative embed script sources. The result then fills the page template's placeholders.
 * The ad unit, ad size, screen width and ad switch are read only inside loadData, so their setters
 * must be called before it. Every constructor turns on JavaScript and opens http links in an
 * external activity.
 */
package com.valvotro.ncaa.ads.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import com.valvotro.ncaa.ads.appopenads.AdController

class PubAdWebView : WebView {

    constructor(context: Context) : super(context) {
        initDefaults()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initDefaults()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        initDefaults()
    }

    /**
     * When false, the body is only resized and link-fixed and gets no ad markup, but the page head
     * still defines the slot.
     */
    private var insertRectAds = true

    fun enableRectAds(isEnable: Boolean) {
        insertRectAds = isEnable
    }

    /**
     * Template with three placeholders of its own, plus {slot_id} and {slot_size} from
     * SECURE_PUBADSCRIPT; loadData replaces all five.
     */
    private val parentHtml = "<!DOCTYPE html>\n" +
            "<html>\n" +
            "<head>\n" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n" +
            SECURE_PUBADSCRIPT +
            "<style>\n" +
            "body {\n" +
            "  background-color: {background-color};\n" +
            "  color: {font-color};\n" +
            "}\n" +
            "\n" +
            "</style>\n" +
            "</head>\n" +
            "<body>\n" +
            "{html-body}</body>\n" +
            "</html>"

    companion object {
        /**
         * The div id matches the element id given to defineSlot in SECURE_PUBADSCRIPT, so display
         * renders the defined slot here once the queued setup has run.
         */
        const val EMBED_AD1 = "\n" +
                "          <center>\n" +
                "          <center>advertisement</center>\n" +
                "          <div id=\"div-gpt-ad\"\">\n" +
                "            <script>\n" +
                "              googletag.cmd.push(function() {\n" +
                "                googletag.display('div-gpt-ad');\n" +
                "              });\n" +
                "            </script>\n" +
                "          </div>\n" +
                "          <br>\n" +
                "          </center>\n" +
                "        "
        /**
         * Commands are pushed onto googletag.cmd, so they run whether or not the async library has
         * loaded yet. The placeholders are replaced as plain text, so the size must already be a
         * JavaScript array literal such as "[300, 250]".
         */
        val SECURE_PUBADSCRIPT = "\n" +
                "        <script async src=\"https://securepubads.g.doubleclick.net/tag/js/gpt.js\"></script>\n" +
                "        <script>\n" +
                "           window.googletag = window.googletag || {cmd: []};\n" +
                "           googletag.cmd.push(function() {\n" +
                "             googletag\n" +
                "                 .defineSlot(\n" +
                "                     '{slot_id}', {slot_size}, 'div-gpt-ad')\n" +
                "                 .addService(googletag.pubads());\n" +
                "             googletag.enableServices();\n" +
                "           });\n" +
                "         </script>\n" +
                "        "
    }

    /**
     * Substituted into the body style; nothing in this class changes them, so text is always light
     * on black.
     */
    private var backgroundColor = "#000"
    private var fontColor = "#fff"
    private var originalDataForDebugging = ""

    /**
     * These defaults hold until setAdSetting replaces them.
     */
    private var adUnitId = AdController.bannerUnitId
    private var adSize = "[300, 250]"

    fun setAdSetting(adUnitId: String, adSize: String) {
        this.adUnitId = adUnitId
        this.adSize = adSize
    }

    /**
     * Target width in CSS pixels that fixHtmlObjSizes forces on sized tags; a new value takes
     * effect only on the next loadData.
     */
    private var widthScreen = 380

    fun setScreenWidth(width: Int) {
        widthScreen = width
    }

    /**
     * The body is substituted before {slot_id} and {slot_size}, so matching text inside the
     * fragment is replaced as well. mimeType and encoding are passed through unchanged.
     */
    override fun loadData(data: String, mimeType: String?, encoding: String?) {
        val htmlWithTags = format(data, insertRectAds)
        val htmlWithData = parentHtml.replace("{background-color}", backgroundColor, false)
            .replace("{font-color}", fontColor, false)
            .replace("{html-body}", htmlWithTags, false)
            .replace("{slot_id}", adUnitId, false)
            .replace("{slot_size}", adSize, false)
        loadDataWithBaseURL(
            null,
            htmlWithData,
            mimeType,
            encoding,
            null
        )
    }

    /**
     * Sizes are fixed before the ad markup is inserted, so the inserted ad div is never rescaled;
     * link rewriting runs last, over the combined text.
     */
    private fun format(withHtml: String, insertRectAds: Boolean): String {
        val htmlWithFixedDimensions = fixHtmlObjSizes(withHtml, widthScreen)
        val htmlWithAds = if (insertRectAds) insertAds(htmlWithFixedDimensions)
        else htmlWithFixedDimensions
        return replaceIgTwitterLinks(htmlWithAds)
    }

    private fun insertAds(html: String): String {

        // Only the first occurrence of the first marker present gets the ad, tried in order </p>,
        // <br/>, <br />, &nbsp;. E.g. "<p>a</p><p>b</p>" gets it after "a". Text with no marker is
        // returned unchanged.
        var newHtml = html
        newHtml = if (newHtml.contains("</p>"))
                newHtml.replaceFirst(
                    "</p>",
                    "</p><br />$EMBED_AD1"
                )
            else if (newHtml.contains("<br/>"))
                newHtml.replaceFirst(
                    "<br/>",
                    "<br/><br />$EMBED_AD1"
                )
            else if (newHtml.contains("<br />"))
                newHtml.replaceFirst(
                    "<br />",
                    "<br /><br />$EMBED_AD1"
                )
            else if (newHtml.contains("&nbsp;")) {
                newHtml.replaceFirst(
                    "&nbsp;",
                    "&nbsp;<br />$EMBED_AD1"
                )
            }
            else newHtml
        return newHtml
    }

    private fun findPattern(text: String, pattern: String): List<String> {
        try {
            return Regex(pattern).findAll(text).map {
                text.substring(it.range.first, it.range.last + 1)
            }.toList()
        } catch (e: Exception) {
            // an invalid pattern yields no matches
        }
        return listOf()
    }

    /**
     * Worked example with width 380: style "width: 738px; height: 435px;" becomes "width:
     * 380.0px;" and the height becomes 435*380/738 = 223.98, written as "height: 223px".
     * Attributes width="748" height="364" become width="380.0px" and height="184px", since
     * 364*380/748 = 184.9.
     */
    private fun fixHtmlObjSizes(withHtml: String, width: Int): String {
        val numberPattern = "\\d+"
        var fix = withHtml
        val widthFloat = width.toFloat()

        // Each matched tag is rebuilt in modDiv and swapped back into fix, so the img pass sees
        // the div results and the iframe pass sees both.
        fun fixRatio(pattern: String) {
            // last width seen in the current tag
            var lastWidthFloat = widthFloat
            findPattern(fix, pattern).forEach { div ->
                // Each tag starts from the screen width, not the width of the tag before it.
                lastWidthFloat = widthFloat
                var modDiv = div
                // fix style="....width: 738px;....."
                findPattern(div, "(width:)+(.*?;)").forEach { w ->
                    modDiv = modDiv.replace(w, "width: ${widthFloat}px;")

                    // The first number in the width becomes the divisor for this tag's heights. A
                    // width with no digits, such as auto, is still set to the screen width but
                    // leaves the divisor at the screen width.
                    findPattern(w, numberPattern).let { r ->
                        if (r.isNotEmpty()) {
                            modDiv = modDiv.replace(
                                "width=${r[0]}", "width=${widthFloat.toInt()}px"
                            )
                            lastWidthFloat = r[0].toFloat()
                        }
                    }
                }
                // fix style="....height: 435px....."
                findPattern(modDiv, "(height:)+(.*?;)").forEach { h ->
                    findPattern(h, numberPattern).let { r ->
                        if (r.isNotEmpty()) {
                            // With no style width before it, the divisor is still the screen
                            // width, so the ratio is 1 and the height keeps its number.
                            val newBase =
                                r[0].toFloat() * widthFloat / lastWidthFloat
                            modDiv = modDiv.replace(
                                h,
                                "height: ${newBase.toInt()}px"
                            )
                        }
                    }
                }
                // fix <div width="748" ....>
                lastWidthFloat = widthFloat
                // The divisor was just reset, so attribute heights are scaled only by an attribute
                // width and never by a style width.
                findPattern(modDiv, "width=\"([^\"]+)\"").forEach { w ->
                    modDiv = modDiv.replace(w, "width=\"${widthFloat}px\"")
                    findPattern(w, numberPattern).let { r ->
                        if (r.isNotEmpty()) {
                            modDiv= modDiv.replace(
                                "width=${r[0]}", "width=${widthFloat.toInt()}px"
                            )
                            lastWidthFloat = r[0].toFloat()
                        }
                    }
                }
                findPattern(modDiv, "height=\"([^\"]+)\"").forEach { h ->
                    findPattern(h, numberPattern).let { r ->
                        if (r.isNotEmpty()) {
                            val newBase =
                                r[0].toFloat() * widthFloat / lastWidthFloat
                            // fix <div height="364" ....>
                            modDiv = modDiv.replace(h, "height=\"${newBase.toInt()}px\"")
                                .replace("height=${r[0]}", "height=${newBase.toInt()}px")
                        }
                    }
                }
                // Every identical copy of the original tag is replaced at once; later identical
                // matches in the list then find nothing left to replace.
                fix = fix.replace(div, modDiv)
            }
        }
        fixRatio("<div[^>]*>")
        fixRatio("<img[^>]*>")
        fixRatio("<iframe[^>]*>")
        return fix
    }

    /**
     * JavaScript must be on for the ad tag's queued commands to run. Every constructor calls this,
     * so all instances share these settings.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initDefaults() {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        setDefaultWebViewClient()
    }

    // https: //platform.instagram.com/en_US/embeds.js
    // https://platform.twitter.com/widgets.js
    private fun replaceIgTwitterLinks(html: String): String {
        var newHtml = html
        // Only exact protocol-relative src attributes for these two scripts are rewritten; other
        // sources are left unchanged.
        if (newHtml.contains("src=\"//platform.instagram.com/en_US/embeds.js\"")) {
            newHtml = "src=\"//platform.instagram.com/en_US/embeds.js\"".toRegex()
                .replace(newHtml, "src=\"https://platform.instagram.com/en_US/embeds.js\"")
        }
        if (newHtml.contains("src=\"//platform.twitter.com/widgets.js\"")) {
            newHtml = "src=\"//platform.twitter.com/widgets.js\"".toRegex()
                .replace(newHtml, "src=\"https://platform.twitter.com/widgets.js\"")
        }
        return newHtml
    }

    private fun setDefaultWebViewClient() {
        webViewClient = object : WebViewClient() {
            // Returning true for links starting with "http" stops the WebView from loading them
            // and hands them to an ACTION_VIEW activity. Other schemes and a null url return
            // false, so the WebView loads them itself.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                var handled = false
                url?.let {
                    if (it.startsWith("http", false)) {
                        val uri = Uri.parse(it)
                        handled = true
                        view?.context?.startActivity(Intent(Intent.ACTION_VIEW, uri))
                    }
                }
                return handled
            }
        }
    }

    /**
     * Sends the given view's originalDataForDebugging as plain text through a chooser, started
     * from that view's context, and reports true.
     */
    private fun shareOriginalData(webView: PubAdWebView, view: View): Boolean {
        val shareIntent = Intent().also {
            it.action = Intent.ACTION_SEND
            it.putExtra(Intent.EXTRA_TEXT, webView.originalDataForDebugging)
            it.type = "text/plain"
        }
        val chooser = Intent.createChooser(shareIntent, "Original Description Received")
        webView.context?.startActivity(chooser)
        return true
    }
}
