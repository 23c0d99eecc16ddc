/*
 * Builds the three news view models for a ViewModelProvider. Each gets its own Repository over the
 * shared WebService and a cache DAO from a database looked up in TemporaryMemory.ram. create
 * matches the requested class and constructs that model.
 */
package com.valvotro.ncaa.news.viewmodel

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.valvotro.ncaa.common.TemporaryMemory
import com.valvotro.ncaa.database.AppDatabase
import com.valvotro.ncaa.news.repository.Repository
import com.valvotro.ncaa.news.repository.WebService

class ViewModelFactory(private val context: Activity,
                       private val webService: WebService
) : ViewModelProvider.Factory {
    private val databaseName = "ncaa-database"

    /**
     * Read once, when the factory is built, so a database stored later is not seen. The safe cast
     * gives null when the entry is missing or not an AppDatabase, and each repository then
     * receives a null DAO.
     */
    private var database: AppDatabase? = TemporaryMemory.ram[databaseName] as? AppDatabase

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The unchecked cast holds because the isAssignableFrom check guarantees that T is a
        // supertype of the model built.
        @Suppress("UNCHECKED_CAST")
        return when {
            modelClass.isAssignableFrom(ListViewModel::class.java) ->
                ListViewModel(context, Repository(webService, database?.cacheDao())) as T
            modelClass.isAssignableFrom(DetailViewModel::class.java) ->
                DetailViewModel(context, Repository(webService, database?.cacheDao())) as T
            // Any other class falls through to the exception below.
            modelClass.isAssignableFrom(HeadlineViewModel::class.java) ->
                HeadlineViewModel(context, Repository(webService, database?.cacheDao())) as T
            else -> throw IllegalArgumentException("Unknown class name")
        }
    }
}
