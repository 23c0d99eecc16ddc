/*
 * Checks that the test Application is an AppController whose Room database stores and returns
 * cache rows. It also checks that a version 1 database file opened through
 * AppDatabase.createDatabase gains the account table and keeps its cache rows. DAO calls run
 * through offMain, and release drops the shared database after each test.
 */
package com.valvotro.ncaa

import com.valvotro.ncaa.TestHost.offMain
import com.valvotro.ncaa.database.AppDatabase
import com.valvotro.ncaa.database.entities.Account
import com.valvotro.ncaa.database.entities.Cache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppControllerTest {
    @After
    fun release() = TestHost.releaseDatabase()

    @Test
    fun startsWithADatabaseThatKeepsCacheRows() {
        assertTrue(RuntimeEnvironment.getApplication() is AppController)
        val dao = TestHost.database().cacheDao()
        val found = offMain {
            dao.insertAll(Cache().apply { identifier = "news_cache"; strings = "{\"data\":[]}" })
            dao.findByIdentifier("news_cache")
        }
        assertEquals("{\"data\":[]}", found.strings)
        // The database fills in the id on insert, so it must be above zero.
        assertTrue(found.id > 0)
    }

    @Test
    fun versionOneFileGainsTheAccountTableAndKeepsItsCache() {
        val app = RuntimeEnvironment.getApplication()
        // Builds a version 1 file by hand, holding only the Cache table, under the name that
        // createDatabase opens next.
        app.openOrCreateDatabase("old-database", 0, null).use { db ->
            db.execSQL("CREATE TABLE `Cache` (`column_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `column_identifier` TEXT, `column_strings` TEXT)")
            db.execSQL("INSERT INTO `Cache` (`column_identifier`, `column_strings`) VALUES ('video_cache', '[]')")
            // Version 1 marks the file as old, so opening it must add the account table while
            // keeping the video_cache row.
            db.version = 1
        }
        val database = AppDatabase.createDatabase(app, "old-database")
        val (cache, account) = offMain {
            database.accountDao().insertAll(Account().apply { accountId = "a1"; name = "Fan" })
            database.cacheDao().findByIdentifier("video_cache") to database.accountDao().findById("a1")
        }
        // Closed here, since this database is not the shared one that release drops.
        database.close()
        assertEquals("[]", cache.strings)
        assertEquals("Fan", account.name)
    }
}
