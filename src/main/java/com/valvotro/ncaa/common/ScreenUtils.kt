/*
 * Loads remote images through Picasso at a width derived from the screen width and its density
 * bucket. The FadingImageView extension picks a scale factor from getScreenSizeCategory, and
 * ScreenUtils.loadScaledImage multiplies the screen width by that factor. Picasso then resizes the
 * image to that width, keeping its aspect ratio and never enlarging it. The placeholder and error
 * drawables are set on the same RequestCreator before into starts the load.
 */
package com.valvotro.ncaa.common

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.valvotro.ncaa.common.widgets.FadingImageView

object ScreenUtils {
    // Calculates Target Image Width as the screen width scaled by scaleFactor
    private fun calculateTargetWidth(context: Context, scaleFactor: Float): Int =
        (getScreenWidth(context) * scaleFactor).toInt()

    // Gets Screen Width
    private fun getScreenWidth(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = DisplayMetrics()
        wm.defaultDisplay.getMetrics(size)

        return size.widthPixels
    }

    // Gets Screen Size Category on which app is running
    fun getScreenSizeCategory(context: Context): String {
        val metrics = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        wm.defaultDisplay.getMetrics(metrics)
        val densityDpi = metrics.densityDpi
        // Buckets are upper bounds checked in order, so 400 dpi lands in xxhdpi; anything above
        // 640 is "unknown".
        return when {
            densityDpi <= 120 -> "ldpi"
            densityDpi <= 160 -> "mdpi"
            densityDpi <= 240 -> "hdpi"
            densityDpi <= 320 -> "xhdpi"
            densityDpi <= 480 -> "xxhdpi"
            densityDpi <= 640 -> "xxxhdpi"
            else -> "unknown"
        }
    }

    // Loads scaled Image to fit device screen needs
    fun loadScaledImage(
        context: Context,
        imageUrl: String,
        scaleFactor: Float
    ): RequestCreator =
        calculateTargetWidth(context, scaleFactor).let {
            // Height 0 keeps the aspect ratio; with onlyScaleDown, images narrower than the target
            // keep their own size.
            Picasso
                .get()
                .load(imageUrl)
                .resize(
                    it,
                    0
                )
                .onlyScaleDown()
        }
}

fun FadingImageView.loadScaledImage(context: Context, imagePath: String) {
    val scaleFactor = getScaleFactor(context)
    val requestCreator = ScreenUtils.loadScaledImage(context, imagePath, scaleFactor)
    requestCreator.placeholder(R.drawable.gma_news)
    requestCreator.error(R.drawable.gma_news)
    requestCreator.into(this)
}

private fun getScaleFactor(context: Context): Float {
    var scaleFactor = 1.0f

    // Example: a 1080-pixel-wide xxhdpi screen gives factor 1.5 and target width 1620; "unknown"
    // keeps 1.0.
    when (ScreenUtils.getScreenSizeCategory(context)) {
        "ldpi" -> scaleFactor = 0.5f
        "mdpi" -> scaleFactor = 0.75f
        "hdpi" -> {
            scaleFactor = 1.0f
        }
        "xhdpi" -> scaleFactor = 1.25f
        "xxhdpi" -> scaleFactor = 1.5f
        "xxxhdpi" -> scaleFactor = 1.75f
    }

    return scaleFactor
}
