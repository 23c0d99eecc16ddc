/*
 * Drives a paged video list. getVideoGridListing and getLatestPage each start a repository fetch
 * with a new callback. Each callback hops to the main looper and copies the repository's matching
 * resource into its LiveData. The post reads whatever the repository holds when it runs, so a
 * later fetch of the same kind can overwrite what an earlier pending post delivers.
 */
package com.valvotro.ncaa.watch.viewmodel

import android.app.Activity
import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valvotro.ncaa.common.GetFullGames
import com.valvotro.ncaa.common.net.RepositoryCallback
import com.valvotro.ncaa.common.net.Resource
import com.valvotro.ncaa.watch.repository.Repository

class ListViewModel(
    context: Activity,
    private val repository: Repository
) : ViewModel() {
    // Only the main looper is kept: a retained view model outlives the activity.
    private val mainThread = Handler(context.mainLooper)

    private class VideoGridCallback(
        private val viewModel: ListViewModel
    ): RepositoryCallback {
        override fun onDataReady() {
            // itemListResource is read when the post runs, not when the signal fires. Two
            // overlapping page requests can therefore both deliver the later result.
            viewModel.mainThread.post( Runnable{
                viewModel._dataVideoGridListing.value = viewModel.repository.itemListResource
            })
        }
    }

    private class LatestPageCallback(
        private val viewModel: ListViewModel
    ): RepositoryCallback {
        override fun onDataReady() {
            viewModel.mainThread.post( Runnable{
                viewModel._latestPageResource.value = viewModel.repository.latestPageResource
            })
        }
    }

    private val _latestPageResource = MutableLiveData<Resource<Int>>()
    /**
     * Declared as MutableLiveData, while dataVideoGridListing is declared as LiveData.
     */
    val latestPageResource: MutableLiveData<Resource<Int>> = _latestPageResource

    private val _dataVideoGridListing = MutableLiveData<Resource<GetFullGames>>()
    val dataVideoGridListing: LiveData<Resource<GetFullGames>> = _dataVideoGridListing

    /**
     * The page number goes straight to the repository and web service, with no range check here.
     */
    fun getVideoGridListing(page: Int) {
        val callback = VideoGridCallback(this)
        repository.getVideoListing(page, callback)
    }

    fun getLatestPage() {
        val callback = LatestPageCallback(this)
        repository.getLatestPage(callback)
    }
}
