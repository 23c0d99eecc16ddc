package com.valvotro.ncaa.news.viewmodel

import android.app.Activity
import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valvotro.ncaa.common.HeadlineArticle
import com.valvotro.ncaa.common.net.RepositoryCallback
import com.valvotro.ncaa.common.net.Resource
import com.valvotro.ncaa.news.repository.Repository

/**
 * A minimal "mediator" between the repository and the view. Main objectives:
 > 1. Provide an event to the repository to load data (which are kept in the repository).
 > 2. Store a state of the data.
 */
class HeadlineViewModel(context: Activity,
                        private val repository: Repository) : ViewModel() {
    // Only the main looper is kept: a retained view model outlives the activity.
    private val mainThread = Handler(context.mainLooper)

    private val _dataHeadline = MutableLiveData<Resource<HeadlineArticle>>()
    val dataHeadline: LiveData<Resource<HeadlineArticle>>
        get() = _dataHeadline

    /**
     * Get headline
     */
    fun getHeadline() {
        // The callback carries no data. The headline stays in the repository until
        // headlineResource is read.
        val callback = object : RepositoryCallback {
            override fun onDataReady() {
                // The value is set through a main-thread post because LiveData.value must be set
                // on the main thread.
                mainThread.post { _dataHeadline.value = repository.headlineResource }
            }
        }
        repository.getHeadline(callback)
    }
}
