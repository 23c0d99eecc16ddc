/*
 * Collects UI and utility helpers for the scanner SDK in one class. Instance methods act as
 * callbacks: scanner detections, app foreground changes, a log sink, an Rx error consumer and
 * image sample sizing. The companion builds dialogs, opens external links, starts detection tasks
 * and offers small path, header and image-info helpers. The integer kind given at construction
 * picks the behavior inside onForegroundChange and log, so the same class serves different roles
 * depending on which instance is called. Instance methods share no mutable fields; shared state
 * lives in the companion references and in singletons such as GlobalData, whose handler receives
 * posted work.
 */
package com.brilanex.app_sdk.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.ExifInterface
import android.net.Uri
import android.os.Environment
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import bitmap.BitmapListener
import com.nostra13.universalimageloader.cache.memory.MemoryCache
import callback.TaskCallback
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import com.nostra13.universalimageloader.core.download.ImageDownloader
import com.brilanex.app_sdk.R
import com.brilanex.app_sdk.data.ActivityHostWrapper
import com.brilanex.app_sdk.data.ScannerPreferences
import com.brilanex.app_sdk.data.DataManager
import com.brilanex.app_sdk.data.GlobalData
import com.brilanex.app_sdk.data.ResultCallback
import com.brilanex.app_sdk.data.WebAdRequest
import com.brilanex.app_sdk.data.WebAdTask
import com.brilanex.app_sdk.loggers.Log
import com.brilanex.sdk.BrilanexScannerCallback
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo
import decoding.ExifInfo
import decoding.ImageFileInfo
import app.events.EventsCollector
import com.nostra13.universalimageloader.core.assist.ImageSize
import io.reactivex.rxjava3.exceptions.OnErrorNotImplementedException
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.logging.Level
import java.util.regex.Pattern
import com.nostra13.universalimageloader.utils.L
import okio.Path
import okio.Path.Companion.toPath
import scaling.BitmapLimits
import app.ui.CallbackClickListener
import app.ui.ConfirmClickListener
import app.ui.DismissCallbackListener
import app.ui.FileSelectionListener
import app.ui.FolderDialogListener
import app.ui.FolderView
import app.ui.LinkContext
import app.ui.LinkHost
import app.ui.LinkSpan
import app.ui.SpanEntry

/**
 * Each instance is a bundle of callbacks. Only onForegroundChange and log read kind: 1 means
 * foreground and 7 means standard output. getInstance builds its shared instance with 18, which
 * reaches neither special branch.
 */
@Suppress("UNUSED", "UNUSED_PARAMETER")
class DialogFactory(@JvmField val kind: Int) :
    BrilanexScannerCallback, TaskCallback, Consumer<Any>,
    BitmapListener {

    override fun onFinish() {}

    override fun onStart() {}

    override fun onBitmap(bitmap: Bitmap?) {}

    /**
     * Shows a non-cancelable dialog whose message ends with a clickable link text taken from the
     * string resources. The button of the dialog hands the callback to its click listener.
     */
    fun showLinkDialog(activity: AppActivity, message: String, callback: ResultCallback?) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(activity.getString(R.string.brilanex_app_name))

        val v = LinkHost(activity)
        v.setPadding(50, 50, 50, 50)
        v.setTextColor(Color.BLACK)
        builder.setView(v)

        val keyLinkText = activity.getString(R.string.key_url_link_text)
        // The link text is appended to the message so that the pattern below can find it
        val messageWithSpace = String.format("%s %s", message, keyLinkText)
        // The \b on both sides makes the link text match only as a whole word, and every
        // occurrence is linked: for message "see terms" with link text "terms", both words in "see
        // terms terms" become links.
        val pattern = Pattern.compile("(\\b$keyLinkText\\b)")
        val linkPatterns = v.patterns
        linkPatterns.remove(pattern)
        linkPatterns.add(pattern)
        val linkTextColor = activity.resources.getColor(R.color.brilanex_marker_filling)
        v.setLinkTextColor(linkTextColor)
        v.setOnTextLinkClickListener(LinkContext(this, keyLinkText, activity))
        val spannableText = SpannableString(messageWithSpace)
        v.spannableText = spannableText

        // Collects a SpanEntry for every match of every pattern held by the view, not only the one
        // added above; all entries accumulate in v.spans before any span is applied.
        for (pattern2 in linkPatterns) {
            val tv = v
            val spanned = tv.spannableText
            val matcher = pattern2.matcher(spanned)
            while (matcher.find()) {
                val start = matcher.start()
                val end = matcher.end()
                val linkSpanEntry = SpanEntry()
                linkSpanEntry.text = spanned.subSequence(start, end)
                linkSpanEntry.span = LinkSpan(tv, linkSpanEntry.text.toString())
                linkSpanEntry.start = start
                linkSpanEntry.end = end
                tv.spans.add(linkSpanEntry)
            }
        }
        val spans = v.spans
        for (i2 in 0 until spans.size) {
            val entry = spans[i2]
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of a match out of the
            // link.
            v.spannableText.setSpan(entry.span, entry.start, entry.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        v.setText(v.spannableText)
        val movementMethod = v.getMovementMethod()
        // Clickable spans receive taps only under LinkMovementMethod, so it is installed when the
        // view allows link clicks and has no movement method or a different one.
        if ((movementMethod == null || movementMethod !is LinkMovementMethod) && v.getLinksClickable()) {
            v.setMovementMethod(LinkMovementMethod.getInstance())
        }
        // Being non-cancelable, the dialog closes only through its positive button, whose listener
        // receives the callback.
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.brilanex_ok, CallbackClickListener(callback, 2))
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Kind 1 treats the call as the app coming to the foreground; every other kind only logs a
     * background transition. The flag is and-ed with both singletons being present, so this path
     * can clear BrilanexInitialized but never set it.
     */
    fun onForegroundChange(helper: ActivityHelperHolder?) {
        when (kind) {
            1 -> {
                BrilanexSession.BrilanexInitialized = BrilanexSession.BrilanexInitialized && GlobalData.getInstance() != null && DataManager.getInstance() != null
                if (!BrilanexSession.BrilanexInitialized) {
                    Log.e("MarkerSdk", "onBecameForeground() error: BrilanexInitialized = false")
                } else {
                    if (!GlobalData.getInstance()!!.isBrilanexMainApp) {
                        // Called only for its effect; the returned instance is not used.
                        DataManager.getInstance()
                    }
                    // The helper runnable runs on the GlobalData handler 500 ms later rather than
                    // at once; helper must be non-null here or the call throws.
                    GlobalData.getInstance()!!.getHandler()!!.postDelayed(helper!!.helper, 500L)
                    Log.i("MarkerSdk", "Foreground.onBecameForeground")
                }
            }
            else -> Log.i("MarkerSdk", "Foreground.onBecameBackground")
        }
    }

    /**
     * Builds one log text for both outcomes: format "QR", null data and no error give "format=QR,
     * data=null", while error "E" gives "data=null error=E".
     */
    override fun onMarkerDetect(format: String?, data: String?, error: String?) {
        var message: String
        val argData = if (data == null) "null" else data
        if (error == null) {
            message = "%s%s, %s%s".format("format=", format, "data=", argData)
            Log.i("MarkerSdk", "BrilanexScannerCallback.onMarkerDetect $message")
        } else {
            message = "%s%s %s%s".format("data=", argData, "error=", error)
            Log.e("MarkerSdk", "BrilanexScannerCallback.onMarkerDetect  $message")
        }
        // Only the main app forwards the text, as a UiTaskRunnable posted to the GlobalData
        // handler; otherwise the call only logs.
        if (GlobalData.getInstance()!!.isBrilanexMainApp) {
            GlobalData.getInstance()!!.getHandler()!!
                .post(UiTaskRunnable(message, 1))
        }
    }

    /**
     * Writes a log message: to the standard output for kind 7, otherwise to the Android log
     * with a priority derived from the level.
     */
    fun log(level: Level, msg: String) {
        // Kind 7 prints every level, Level.OFF included, while the Android branch drops OFF
        // entirely.
        when (kind) {
            7 -> System.out.println("[$level] $msg")
            else -> if (level != Level.OFF) {
                // Thresholds follow java.util.logging level values. Below 500 (FINER, FINEST) maps
                // to VERBOSE, 500 to 799 (FINE, CONFIG) to DEBUG, 800 to 899 to INFO, 900 to 999
                // to WARN, and 1000 and above to ERROR. For example, Level.WARNING (900) prints at
                // WARN under the tag EventBus.
                val intValue = level.intValue()
                android.util.Log.println(
                    if (intValue < 800) {
                        if (intValue < 500) android.util.Log.VERBOSE else android.util.Log.DEBUG
                    } else if (intValue < 900) android.util.Log.INFO else if (intValue < 1000) android.util.Log.WARN else android.util.Log.ERROR,
                    "EventBus",
                    msg
                )
            }
        }
    }

    @Synchronized
    fun getCache(): MemoryCache? {
        return null
    }

    /**
     * Computes the sub-sampling size for the image and stores it in the decoding options.
     */
    fun computeSampleOptions(
        imageSize: ImageSize,
        configuration: ImageDecodingInfo
    ): BitmapFactory.Options {
        // Starts at 1, which ImageScaleType.NONE keeps, so NONE decodes at full size.
        var initialSize = 1
        val imageScaleType = configuration.imageScaleType
        if (imageScaleType != ImageScaleType.NONE) {
            val heightScale = imageSize.height
            val widthScale = imageSize.width
            if (imageScaleType != ImageScaleType.NONE_SAFE) {
                // Only IN_SAMPLE_POWER_OF_2 restricts the factor to powers of two; other scale
                // types use a plain integer ratio.
                val powerOf2Scale = imageScaleType == ImageScaleType.IN_SAMPLE_POWER_OF_2
                val targetSize = configuration.targetSize
                val targetWidth = targetSize.width
                val viewScaleOrdinal = configuration.viewScaleType.ordinal
                val targetHeight = targetSize.height
                when (viewScaleOrdinal) {
                    // Ordinal 0 keeps doubling while either half-dimension still exceeds its
                    // target. For 4000x3000 into 1000x1000, the halves are 2000x1500 and factor 2
                    // gives 1000x750, which no longer exceeds, so the result is 2. The non-power
                    // branch gives max(4, 3) = 4.
                    0 -> if (powerOf2Scale) {
                        val halfWidth = widthScale / 2
                        val halfHeight = heightScale / 2
                        initialSize = 1
                        while (halfWidth / initialSize > targetWidth || halfHeight / initialSize > targetHeight) {
                            initialSize *= 2
                        }
                    } else {
                        initialSize = Math.max(widthScale / targetWidth, heightScale / targetHeight)
                    }
                    // Ordinal 1 doubles only while both halves exceed their targets, so at least
                    // one side stays at or above target. The same 4000x3000 example gives 2, and
                    // the non-power branch gives min(4, 3) = 3.
                    1 -> if (powerOf2Scale) {
                        val halfWidth = widthScale / 2
                        val halfHeight = heightScale / 2
                        initialSize = 1
                        while (halfWidth / initialSize > targetWidth && halfHeight / initialSize > targetHeight) {
                            initialSize *= 2
                        }
                    } else {
                        initialSize = Math.min(widthScale / targetWidth, heightScale / targetHeight)
                    }
                    else -> initialSize = 1
                }
                // Integer division yields 0 when the image is smaller than the target, so the
                // factor is raised to 1 here.
                if (initialSize < 1) initialSize = 1
                // Keep the decoded bitmap within the maximum supported size
                val maxSize = BitmapLimits.maxSize
                val maxWidth = maxSize.width
                // After the view-based factor, grow it until both decoded dimensions fit
                // BitmapLimits.maxSize, by doubling or by steps of one to match the scale type.
                while (widthScale / initialSize > maxWidth || heightScale / initialSize > maxSize.height) {
                    if (powerOf2Scale) {
                        initialSize *= 2
                    } else {
                        initialSize++
                    }
                }
            } else {
                // NONE_SAFE ignores the target and shrinks only enough to fit the maximum size:
                // 8000x6000 against 2048x2048 gives max(ceil 3.91, ceil 2.93) = 4.
                val maxSize = BitmapLimits.maxSize
                initialSize = Math.max(
                    Math.ceil((widthScale.toFloat() / maxSize.width).toDouble()).toInt(),
                    Math.ceil((heightScale.toFloat() / maxSize.height).toDouble()).toInt()
                )
            }
        }
        // The factor is written into the options obtained from configuration, and that object is
        // returned.
        val options = configuration.decodingOptions
        options.inSampleSize = initialSize
        return options
    }

    /**
     * Any value that is not a Throwable makes the cast throw ClassCastException. A Throwable is
     * wrapped in OnErrorNotImplementedException and passed to RxJavaPlugins.onError, the global
     * RxJava error hook.
     */
    override fun accept(o: Any) {
        val e = o as Throwable
        RxJavaPlugins.onError(OnErrorNotImplementedException(e))
    }

    companion object {

        @JvmField
        var primary: DialogFactory? = null

        @JvmField
        var secondary: DialogFactory? = null

        /**
         * Filled lazily by getInstance; primary and secondary are not assigned anywhere in this
         * class.
         */
        @JvmField
        var instance: DialogFactory? = null

        /**
         * Creates a non-cancelable message dialog with a single button.
         * The callback is handed to the button and to the dismiss listener.
         *
         * @param context  represent the context of caller
         * @param message  basic text message to show in the view
         * @param callback encapsulates an action to execute when the dialog is confirmed; can be null
         * @see ConfirmClickListener
         * @see DismissCallbackListener
         */
        @JvmStatic
        fun createMessageDialog(
            context: Context,
            message: String,
            callback: ResultCallback?
        ): AlertDialog {
            val dialog: AlertDialog
            // The dialog is created but not shown, so callers call show(), as openExternalLink
            // does for its error message.
            val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(context)
            dialogBuilder
                .setTitle(context.getString(R.string.brilanex_app_name))
                .setCancelable(false)
                .setNeutralButton(R.string.brilanex_ok, ConfirmClickListener(callback, 0))
                .setMessage(message)
            // The dismiss listener also receives the callback, so both the button and any
            // dismissal reach it.
            dialogBuilder.setOnDismissListener(DismissCallbackListener(callback))
            dialog = dialogBuilder.create()
            return dialog
        }

        /**
         * Creates a folder browsing dialog that starts at the last browsed path, or at the
         * external storage directory when that path no longer exists.
         */
        @JvmStatic
        fun createFolderDialog(
            context: Context,
            filter: String?,
            listener: FileSelectionListener?
        ): AlertDialog {
            // The last path comes from the ScannerPreferences context's preferences opened with
            // mode 0, defaulting to the external storage directory when the key is missing.
            val lastPath = ScannerPreferences.getInstance().context
                .getSharedPreferences("Persistent_preferences", 0)
                .getString("last_browsing_path", Environment.getExternalStorageDirectory().absolutePath)
            // A stored path that no longer exists on disk falls back to the external storage root.
            val startPath = if (!File(lastPath!!).exists()) Environment.getExternalStorageDirectory().absolutePath else lastPath
            val builder = AlertDialog.Builder(context)
            builder.setCancelable(true)
            val folderView = FolderView(context)
            folderView.setFilesSuffix(filter)
            folderView.setDir(startPath)
            builder.setView(folderView)
            val dialog = builder.create()
            // The item listener is attached after create() because FolderDialogListener needs the
            // dialog instance; the dialog is returned unshown.
            folderView.setIFolderItemListener(FolderDialogListener(dialog, listener))
            return dialog
        }

        @JvmStatic
        fun getInstance(): DialogFactory {
            // Created with kind 18 on the first call and reused afterwards.
            if (instance == null) {
                instance = DialogFactory(18)
            }
            return instance!!
        }

        @JvmStatic
        fun runDetectionTask(
            wad: WebAdRequest,
            activity: Activity,
            callback: ResultCallback?
        ) {
            // Replayed requests are not logged as DetectedMarker events; the task runs either way.
            if (!wad.isReplay) {
                // the getter: a scanned marker's value is worked out from its grid on first use
                EventsCollector.getInstance()
                    .logMarker(wad.getMarkerValue(), "DetectedMarker", null)
            }
            // The activity is wrapped in ActivityHostWrapper before being handed to WebAdTask with
            // the callback, and execute() starts the task.
            val task = WebAdTask(
                wad,
                ActivityHostWrapper(activity),
                callback
            )
            task.execute()
        }

        @JvmStatic
        fun openExternalLink(url: String?, brilanexActivity: Activity): Boolean {
            var url = url
            var opened = false
            // A null or empty URL returns false with no dialog.
            if (url != null && url.length != 0) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    val list = brilanexActivity.packageManager.queryIntentActivities(
                        intent, PackageManager.GET_RESOLVED_FILTER
                    )
                    if (list.size <= 0) {
                        val addParam: Intent
                        if (url.startsWith("fb://")) {
                            url = url.replace("fb://", "http://www.facebook.com/")
                            addParam = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            brilanexActivity.startActivity(addParam)
                        } else if (url.startsWith("whatsapp://")) {
                            url = "https://play.google.com/store/apps/details?id=com.whatsapp"
                            addParam = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")
                            )
                            brilanexActivity.startActivity(addParam)
                        } else {
                            if (!url.startsWith("airmedia://")) {
                                return opened
                            }
                            val launchIntent =
                                brilanexActivity.packageManager.getLaunchIntentForPackage("com.crestron.airmedia")
                            if (launchIntent != null) {
                                brilanexActivity.startActivity(launchIntent)
                            } else {
                                url = "https://play.google.com/store/apps/details?id=com.crestron.airmedia"
                                addParam = Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.crestron.airmedia")
                                )
                                brilanexActivity.startActivity(addParam)
                            }
                        }
                    } else {
                        brilanexActivity.startActivity(intent)
                    }
                    // Reached only after a start call returned without throwing.
                    opened = true
                } catch (e: Exception) {
                    Log.e("DialogFactory", "Error openExternalLink", e)
                    val linkError = createMessageDialog(
                        brilanexActivity,
                        brilanexActivity.getString(R.string.error_failed_to_open_link) + url,
                        null
                    )
                    linkError.show()
                }
            }
            return opened
        }

        /**
         * Answers whether the file name of the path does not end with ".class".
         */
        @JvmStatic
        fun isNotClassFile(path: Path): Boolean {
            // The match ignores case, so "Main.CLASS" gives false and "Main.kt" gives true.
            return !path.name.endsWith(".class", ignoreCase = true)
        }

        /**
         * Omit the response body
         */
        @JvmStatic
        fun stripResponseBody(response: okhttp3.Response?): okhttp3.Response? {
            var response = response
            // A null response, or one without a body, is returned as the same object.
            if (response != null && response.body != null) {
                // The rebuilt response keeps the status and headers but carries no body.
                response = response.newBuilder().body(null).build()
            }
            return response
        }

        /**
         * Reads the image bounds from the stream and, for local JPEG files whose EXIF data
         * is to be considered, the rotation and flip of the image.
         */
        @JvmStatic
        fun readImageInfo(
            stream: InputStream,
            decodingInfo: ImageDecodingInfo
        ): ImageFileInfo {
            val options = BitmapFactory.Options()
            // flip starts true, so the orientation cases that do not reset it (2, 4, 5 and 7)
            // report a mirrored image.
            var flip = true
            // inJustDecodeBounds fills only the dimensions and MIME type into options; no bitmap
            // is allocated.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeStream(stream, null, options)
            var exifInfo: ExifInfo? = null
            // EXIF is read only when decodingInfo asks for it, the MIME type is image/jpeg and the
            // URI uses the file scheme; in every other case a default ExifInfo is used.
            if (decodingInfo.shouldConsiderExifParams() && "image/jpeg".equals(options.outMimeType, ignoreCase = true)) {
                val imageUri = decodingInfo.imageUri
                val scheme = ImageDownloader.Scheme.ofUri(imageUri)
                val fileScheme = ImageDownloader.Scheme.FILE
                if (scheme == fileScheme) {
                    var rotation = 0
                    try {
                        // Standard EXIF orientation values apply. 1 or any unknown value gives no
                        // rotation and no flip. 3, 6 and 8 rotate by 180, 90 and 270, and 2, 4, 5
                        // and 7 add a flip to 0, 180, 270 and 90. For example, 6 gives rotation 90
                        // with flip false. crop strips the scheme to get a file path.
                        when (ExifInterface(fileScheme.crop(imageUri)).getAttributeInt("Orientation", 1)) {
                            2 -> {}
                            3 -> {
                                flip = false
                                rotation = 180
                            }
                            4 -> rotation = 180
                            8 -> {
                                flip = false
                                rotation = 270
                            }
                            5 -> rotation = 270
                            6 -> {
                                flip = false
                                rotation = 90
                            }
                            7 -> rotation = 90
                            else -> flip = false
                        }
                    } catch (e: IOException) {
                        L.w("Can't read EXIF tags from file [%s]", imageUri)
                        flip = false
                    }
                    exifInfo = ExifInfo(rotation, flip)
                }
            }
            if (exifInfo == null) {
                exifInfo = ExifInfo()
            }
            // The rotation goes into ImageSize as well as staying in the ExifInfo.
            return ImageFileInfo(ImageSize(options.outWidth, options.outHeight, exifInfo.rotation), exifInfo)
        }

        @JvmStatic
        fun parsePath(value: String, normalize: Boolean): Path {
            // With normalize true, okio resolves "." and ".." segments where it can; false keeps
            // the text as given.
            return value.toPath(normalize)
        }

        /**
         * Answers whether the header is not one of the hop-by-hop headers.
         */
        @JvmStatic
        fun isEndToEndHeader(name: String?): Boolean {
            // The name is compared case-insensitively against the HTTP/1.1 hop-by-hop header
            // names; any other name, null included, returns true.
            return !"Connection".equals(name, ignoreCase = true) && !"Keep-Alive".equals(name, ignoreCase = true)
                    && !"Proxy-Authenticate".equals(name, ignoreCase = true) && !"Proxy-Authorization".equals(name, ignoreCase = true)
                    && !"TE".equals(name, ignoreCase = true) && !"Trailers".equals(name, ignoreCase = true)
                    && !"Transfer-Encoding".equals(name, ignoreCase = true) && !"Upgrade".equals(name, ignoreCase = true)
        }

        /**
         * Resolves the path, with the base removed from its start, against the root path.
         */
        @JvmStatic
        fun relativeToBase(path: Path, base: Path): Path {
            // Path /data/app/x.txt with base /data/ leaves app/x.txt, which resolves to
            // /app/x.txt. A path that does not start with base is kept whole. Prefix removal
            // happens before backslashes become forward slashes, so base must match the path's
            // separators as written.
            val prefix = base.toString()
            val relative = path.toString().removePrefix(prefix).replace('\\', '/')
            return "/".toPath() / relative
        }
    }
}
