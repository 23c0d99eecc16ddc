/*
 * When created, this builds the database and caches it in TemporaryMemory.ram under keyDatabase,
 * reusing any AppDatabase already stored there instead of creating another.
 */
package com.valvotro.ncaa

import com.valvotro.ncaa.ads.appopenads.AdController
import com.valvotro.ncaa.common.TemporaryMemory
import com.valvotro.ncaa.database.AppDatabase

class AppController : AdController() {
    val keyDatabase = "ncaa-database"

    override fun onCreate() {
        super.onCreate()
        val appDatabase = TemporaryMemory.ram[keyDatabase] as? AppDatabase
        if (appDatabase == null) {
            TemporaryMemory.ram[keyDatabase] = AppDatabase.createDatabase(this, keyDatabase)
        }
    }
}
