package com.valvotro.ncaa.watch

import android.util.Log
import com.valvotro.ncaa.common.FullGameVideo

fun ArrayList<FullGameVideo>.addIfNoDuplicate(fullGameVideo: FullGameVideo) : Boolean {
    return if (hasDuplicate(fullGameVideo)) {
        false
    } else {
        add(fullGameVideo)
        true
    }
}


fun ArrayList<FullGameVideo>.addToList(newFullGameVideoList: List<FullGameVideo>) {
    for (item in newFullGameVideoList) {
        val result = addIfNoDuplicate(item)
        if (!result) {
            Log.d(javaClass.name, "duplicate video found ${item}. can't add.")
        }
    }
}

fun List<FullGameVideo>.hasDuplicate(fullGameVideo: FullGameVideo) : Boolean {
    for (item in this) {
        if (fullGameVideo.equals(item)) {
            return true
        }
    }

    return false
}

fun List<FullGameVideo>.writeToLogcat() {
    // no-op
}
