package com.valvotro.ncaa.news.viewmodel

import android.app.Activity
import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valvotro.ncaa.common.NewsGridListing
import com.valvotro.ncaa.common.net.RepositoryCallback
import com.valvotro.ncaa.common.net.Resource
import com.valvotro.ncaa.news.repository.Repository

/**
 * A minimal "mediator" between the repository and the view. Main objectives:
 > 1. Provide an event to the repository to load data (which are kept in the repository).
 > 2. Store a state of the data.
 */
class ListViewModel(context: Activity,
                    private val repository: Repository) : ViewModel() {
    // Only the main looper is kept: a retained view model outlives the activity.
    private val mainThread = Handler(context.mainLooper)

    // LiveData
    // For the latest page ----------------------------------------------------------------------------
    private val _latestPageResource = MutableLiveData<Resource<Int>>()
    val latestPageResource: MutableLiveData<Resource<Int>>
        get() = _latestPageResource

    /**
     * Get the latest page
     */
    fun getLatestPage() {
        // The repository holds the page. onDataReady only signals that latestPageResource can
        // be read.
        val callback = object : RepositoryCallback {
            override fun onDataReady() {
                // The value is posted to the main thread, which LiveData.value requires.
                mainThread.post { _latestPageResource.value = repository.latestPageResource }
            }
        }
        repository.getLatestPage(callback)
    }

    // For Grid listing -----------------------------------------------------------------------------
    private val _dataNewsGridListing = MutableLiveData<Resource<NewsGridListing>>()
    val dataNewsGridListing: LiveData<Resource<NewsGridListing>>
        get() = _dataNewsGridListing

    /**
     * Initiate a repository call
     */
    fun getNewsGridListing(page: Int) {
        // Each call makes its own callback, so overlapping requests each set the value once.
        val callback = object : RepositoryCallback {
            override fun onDataReady() {
                // This replaces the value with whatever listResource holds. Whichever
                // request finishes last decides what observers see.
                mainThread.post { _dataNewsGridListing.value = repository.listResource }
            }
        }
        repository.getNewsListing(page, callback)
    }
}
