package com.valvotro.ncaa.watch.viewmodel

import android.annotation.SuppressLint
import android.app.Activity
import androidx.lifecycle.D
import androidx.lifecycle.F_2
import androidx.lifecycle.ViewModel
import com.valvotro.ncaa.common.gno.data.homepage.VideoHighlights
import com.valvotro.ncaa.common.net.RepositoryCallback
import com.valvotro.ncaa.common.net.Resource
import com.valvotro.ncaa.watch.repository.Repository

/**
 * Silences the lint warning about keeping an Activity in a ViewModel field.
 */
@SuppressLint("StaticFieldLeak")
class HeadlineViewModel (
    private val context: Activity,
    private val repository: Repository
) : ViewModel() {
    private class GameHighlightsCallback(
        private val viewModel: HeadlineViewModel
    ): RepositoryCallback {
        override fun onDataReady() {
            // onDataReady runs on the worker thread, so the field update is posted to the UI
            // thread.
            viewModel.context.runOnUiThread( Runnable{
                // The value is read when the Runnable runs, so a request finishing in between
                // would be read instead.
                viewModel._dataGameHighlights.f(viewModel.repository.videoHighlights)
            })
        }
    }

    private val _dataGameHighlights = F_2<Resource<VideoHighlights>>()
    val dataGameHighlights: D<Resource<VideoHighlights>> = _dataGameHighlights

    fun getGameHighlights() {
        val callback = GameHighlightsCallback(this)
        repository.getVideoHighlights(callback)
    }
}
