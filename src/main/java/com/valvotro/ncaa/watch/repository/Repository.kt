/*
 * Wraps a WebService so that each fetch runs in a RepositoryWorkerTask. Each fetch stores its
 * result in one of three resource fields and then calls RepositoryCallback.onDataReady. Callers
 * must read the matching property only after that signal. Until then the field still holds its
 * previous result or the initial Loading. The optional cacheDao goes to every service call that
 * accepts one.
 */
package com.valvotro.ncaa.watch.repository

import com.valvotro.ncaa.common.GetFullGames
import com.valvotro.ncaa.common.gno.data.homepage.VideoHighlights
import com.valvotro.ncaa.common.net.RepositoryCallback
import com.valvotro.ncaa.common.net.Resource
import com.valvotro.ncaa.database.dao.CacheDao
import worker.RepositoryWorkerTask

class Repository(
    private val webService: WebService,
    private val cacheDao: CacheDao? = null
) {
    /**
     * Kept private behind a read-only getter, so only the worker tasks below replace the value.
     */
    private var itemResource: Resource<GetFullGames> = Resource.Loading()
    val itemListResource: Resource<GetFullGames> get() = itemResource

    var latestPageResource: Resource<Int> = Resource.Loading()
        private set

    private var gameHighlights: Resource<VideoHighlights> = Resource.Loading()
    val videoHighlights: Resource<VideoHighlights> get() = gameHighlights

    // Each request runs on a worker thread; the callback is invoked from that thread.
    fun getLatestPage(callback: RepositoryCallback) {
        val task = RepositoryWorkerTask {
            latestPageResource = webService.getLatestPage()
            callback.onDataReady()
        }
        task.start()
    }

    fun getVideoHighlights(callback: RepositoryCallback) {
        val task = RepositoryWorkerTask {
            gameHighlights = webService.getGameHighlights(cacheDao)
            callback.onDataReady()
        }
        task.start()
    }

    fun getVideoListing(
        page: Int = 1,
        callback: RepositoryCallback
    ) {
        val task = RepositoryWorkerTask {
            // The field is assigned before onDataReady, so a callback that reads itemListResource
            // sees this page's result.
            itemResource = webService.getVideoListing(page, cacheDao)
            callback.onDataReady()
        }
        task.start()
    }
}
