@file:JvmName("ItemFragmentKt")

package com.valvotro.ncaa.news

import android.util.Log
import com.valvotro.ncaa.common.NewsHeadlinesDatum

/**
 * Returns false and leaves the list unchanged when an equal item is already present.
 */
fun ArrayList<NewsHeadlinesDatum>.addIfNoDuplicate(news:NewsHeadlinesDatum):Boolean{
    if(hasDuplicate(news))return false

    add(news)
    return true
}

/**
 * Repeats within newList are also dropped, since each check sees earlier additions.
 */
fun ArrayList<NewsHeadlinesDatum>.addToList(newList:List<NewsHeadlinesDatum>){
    newList.forEach {
        if(!addIfNoDuplicate(it)){
            Log.d(javaClass.name, "duplicate article found $it. can't add.")
        }
    }

}


fun List<NewsHeadlinesDatum>.hasDuplicate(news:NewsHeadlinesDatum):Boolean{
    forEach {
        if(news == it) return true
    }
    return false
}

// Logs nothing
fun List<NewsHeadlinesDatum>.writeToLogcat(){
}
