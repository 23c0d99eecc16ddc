package com.valvotro.ncaa.common

import android.content.Context
import com.valvotro.ncaa.common.widgets.FadingImageView

fun FadingImageView.loadScaledImage(context: Context, imagePath: String) {
    val scaleFactor = getScaleFactor(context)
    val requestCreator = ScreenUtils.loadScaledImage(context, imagePath, scaleFactor)
    // The same drawable is shown while loading and when loading fails.
    requestCreator.placeholder(R.drawable.gma_news)
    requestCreator.error(R.drawable.gma_news)
    requestCreator.into(this)
}

private fun getScaleFactor(context: Context): Float {
    var scaleFactor = 1.0f

    // Any category not listed here, including an unexpected string, keeps the default 1.0, the
    // same as hdpi.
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
