package com.valvotro.ncaa.news.viewmodel

import android.app.Activity
import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valvotro.ncaa.common.gno.GetNewsDetails
import com.valvotro.ncaa.common.net.RepositoryCallback
import com.valvotro.ncaa.common.net.Resource
import com.valvotro.ncaa.news.repository.Repository

/**
 * A minimal "mediator" between the repository and the view. Main objectives:
 > 1. Provide an event to the repository to load data (which are kept in the repository).
 > 2. Store a state of the data.
 */
class DetailViewModel(context: Activity,
                      private val repository: Repository) : ViewModel() {
    // Only the main looper is kept: a retained view model outlives the activity.
    private val mainThread = Handler(context.mainLooper)

    private val _dataNewsDetail = MutableLiveData<Resource<GetNewsDetails>>()
    val dataNewsDetail: LiveData<Resource<GetNewsDetails>>
        get() = _dataNewsDetail

    /**
     * Initiate a repository call
     */
    fun getNewsDetail(articleId: String) {
        // The repository keeps the loaded detail. This callback only signals that
        // detailResource is ready to read.
        val callback = object : RepositoryCallback {
            override fun onDataReady() {
                // LiveData.value must be set on the main thread, so the read and assignment are
                // posted there.
                mainThread.post { _dataNewsDetail.value = repository.detailResource }
            }
        }
        repository.getNewsDetail(articleId, callback)
    }
}
