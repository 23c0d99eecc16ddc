/*
 * Builds ListViewModel and HeadlineViewModel for ViewModelProvider. Each gets a new Repository
 * over the shared WebService. If TemporaryMemory holds an AppDatabase under the database name, the
 * repository also gets that database's CacheDao; otherwise it runs with no cache.
 */
package com.valvotro.ncaa.watch.viewmodel

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.valvotro.ncaa.common.TemporaryMemory
import com.valvotro.ncaa.database.AppDatabase
import com.valvotro.ncaa.watch.repository.Repository
import com.valvotro.ncaa.watch.repository.WebService

class ViewModelFactory(
    private val context: Activity,
    private val webService: WebService
) : ViewModelProvider.Factory {
    private val databaseName: String = "ncaa-database"
    // The database instance is kept in memory so only one is ever created.
    private var database: AppDatabase? = TemporaryMemory.ram[databaseName] as? AppDatabase

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        var viewModel: ViewModel? = null

        when {
            // isAssignableFrom also matches a requested supertype of ListViewModel, such as
            // ViewModel itself. This branch is checked first, so such a request yields a
            // ListViewModel.
            modelClass.isAssignableFrom(ListViewModel::class.java) -> viewModel =
                ListViewModel(context,
                    Repository(webService, database?.cacheDao()))
            modelClass.isAssignableFrom(HeadlineViewModel::class.java) -> viewModel =
                HeadlineViewModel(context,
                    Repository(webService, database?.cacheDao()))
            else ->  throw IllegalArgumentException("Unknown class name")
        }
        // The unchecked cast holds because each branch builds an instance assignable to the
        // requested class.
        return viewModel as T
    }
}
