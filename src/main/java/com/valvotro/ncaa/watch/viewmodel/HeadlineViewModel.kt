/*
 * Exposes video highlights to the UI as LiveData. getGameHighlights starts a repository fetch.
 * When the worker signals completion, the callback posts to the main looper and copies
 * Repository.videoHighlights into the LiveData there. Observers get a value only after that post
 * runs.
 */
package com.valvotro.ncaa.watch.viewmodel

import android.app.Activity
import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valvotro.ncaa.common.gno.data.homepage.VideoHighlights
import com.valvotro.ncaa.common.net.RepositoryCallback
import com.valvotro.ncaa.common.net.Resource
import com.valvotro.ncaa.watch.repository.Repository

class HeadlineViewModel (
    context: Activity,
    private val repository: Repository
) : ViewModel() {
    // Only the main looper is kept: a retained view model outlives the activity.
    private val mainThread = Handler(context.mainLooper)

    private class GameHighlightsCallback(
        private val viewModel: HeadlineViewModel
    ): RepositoryCallback {
        override fun onDataReady() {
            // LiveData.value may only be set on the main thread, but onDataReady runs on the
            // worker thread, so the update is posted.
            viewModel.mainThread.post( Runnable{
                viewModel._dataGameHighlights.value = viewModel.repository.videoHighlights
            })
        }
    }

    private val _dataGameHighlights = MutableLiveData<Resource<VideoHighlights>>()
    val dataGameHighlights: LiveData<Resource<VideoHighlights>> = _dataGameHighlights

    fun getGameHighlights() {
        val callback = GameHighlightsCallback(this)
        repository.getVideoHighlights(callback)
    }
}
