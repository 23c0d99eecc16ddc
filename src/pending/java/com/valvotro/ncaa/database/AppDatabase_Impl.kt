package com.valvotro.ncaa.database

import a1.d_2
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.u_2
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper
import com.valvotro.ncaa.database.dao.AccountDao
import com.valvotro.ncaa.database.dao.AccountDao_Impl
import com.valvotro.ncaa.database.dao.CacheDao
import com.valvotro.ncaa.database.dao.CacheDao_Impl
import d0.e_2
import e0.a_2
import e0.c_2
import kotlin.reflect.x_2
import p0.f_2

@Suppress("FunctionName", "PropertyName", "UNCHECKED_CAST")
class AppDatabase_Impl : AppDatabase() {
    @Volatile
    private var _accountDao: AccountDao? = null

    @Volatile
    private var _cacheDao: CacheDao? = null

    override fun createOpenHelper(config: DatabaseConfiguration): c_2 {
        // The 2 is the schema version this helper opens or migrates to.
        val _openCallback: RoomOpenHelper = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(2) {
            override fun createAllTables(db: a_2) {
                db.k("CREATE TABLE IF NOT EXISTS `Cache` (`column_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `column_identifier` TEXT, `column_strings` TEXT)")
                db.k("CREATE TABLE IF NOT EXISTS `Account` (`column_account_name` TEXT, `column_account_photo_url` TEXT, `column_account_session_id` TEXT, `column_account_id` TEXT NOT NULL, PRIMARY KEY(`column_account_id`))")
                // The hash stored here must equal the first hash passed to RoomOpenHelper below.
                // INSERT OR REPLACE keeps a single row at id 42.
                db.k("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                db.k("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c07d03b636d0b9e277f86c714e1186c0')")
            }

            // Only the two entity tables are dropped; room_master_table is left in place.
            override fun dropAllTables(db: a_2) {
                db.k("DROP TABLE IF EXISTS `Cache`")
                db.k("DROP TABLE IF EXISTS `Account`")
                val _callbacks: List<f_2>? = mCallbacks
                if (_callbacks != null) {
                    for (_callback in _callbacks) {
                    }
                }
            }

            override fun onCreate(db: a_2) {
                val _callbacks: List<f_2>? = mCallbacks
                if (_callbacks != null) {
                    for (_callback in _callbacks) {
                    }
                }
            }

            override fun onOpen(db: a_2) {
                // The database is stored and invalidation tracking is set up before any callback
                // sees it.
                mDatabase = db
                internalInitInvalidationTracker(db)
                val _callbacks: List<f_2>? = mCallbacks
                if (_callbacks != null) {
                    for (_callback in _callbacks) {
                        f_2.a(db)
                    }
                }
            }

            override fun onPreMigrate(db: a_2) {
                x_2.d(db)
            }

            override fun onPostMigrate(db: a_2) {
            }

            // Cache is checked before Account. The first mismatch returns a failure carrying both
            // the expected and the found description.
            override fun onValidateSchema(db: a_2): u_2 {
                val _columnsCache: HashMap<String, d0.a_2> = HashMap<String, d0.a_2>(3)
                // These column entries mirror the CREATE TABLE statements above, so a column
                // change needs the same change in both places.
                _columnsCache.put("column_id", d0.a_2(1, "column_id", "INTEGER", null, true, 1))
                _columnsCache.put("column_identifier", d0.a_2(0, "column_identifier", "TEXT", null, false, 1))
                _columnsCache.put("column_strings", d0.a_2(0, "column_strings", "TEXT", null, false, 1))
                val _foreignKeysCache = HashSet<Nothing>(0)
                val _indicesCache = HashSet<Nothing>(0)
                val _infoCache: e_2 = e_2("Cache", _columnsCache, _foreignKeysCache, _indicesCache)
                val _existingCache: e_2 = e_2.a(db, "Cache")
                if (!_infoCache.equals(_existingCache)) {
                    return u_2("Cache(com.valvotro.ncaa.database.entities.Cache).\n" +
                            " Expected:\n" + _infoCache + "\n" +
                            " Found:\n" + _existingCache, false)
                }
                val _columnsAccount: HashMap<String, d0.a_2> = HashMap<String, d0.a_2>(4)
                _columnsAccount.put("column_account_name", d0.a_2(0, "column_account_name", "TEXT", null, false, 1))
                _columnsAccount.put("column_account_photo_url", d0.a_2(0, "column_account_photo_url", "TEXT", null, false, 1))
                _columnsAccount.put("column_account_session_id", d0.a_2(0, "column_account_session_id", "TEXT", null, false, 1))
                _columnsAccount.put("column_account_id", d0.a_2(1, "column_account_id", "TEXT", null, true, 1))
                val _foreignKeysAccount = HashSet<Nothing>(0)
                val _indicesAccount = HashSet<Nothing>(0)
                val _infoAccount: e_2 = e_2("Account", _columnsAccount, _foreignKeysAccount, _indicesAccount)
                val _existingAccount: e_2 = e_2.a(db, "Account")
                if (!_infoAccount.equals(_existingAccount)) {
                    return u_2("Account(com.valvotro.ncaa.database.entities.Account).\n" +
                            " Expected:\n" + _infoAccount + "\n" +
                            " Found:\n" + _existingAccount, false)
                }
                return u_2(null, true)
            }
        }, "c07d03b636d0b9e277f86c714e1186c0", "cc37dc5bafb6ab9786f728fecb10ac11")
        val _sqliteConfig: d_2 = d_2(config.a, config.b, _openCallback, false)
        return config.c.c(_sqliteConfig)
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: HashMap<String, String> = HashMap<String, String>(0)
        val _viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
        // Only Cache and Account are observed; there are no shadow tables or views.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "Cache", "Account")
    }

    override fun clearAllTables() {
        // Deleting every row is blocking work, so calls from the main thread are refused.
        super.assertNotMainThread()
        val _db: a_2 = (super.openHelper as FrameworkSQLiteOpenHelper).c()
        try {
            // Both DELETEs share one transaction, so neither table is emptied alone if the other
            // fails.
            super.beginTransaction()
            _db.k("DELETE FROM `Cache`")
            _db.k("DELETE FROM `Account`")
            super.setTransactionSuccessful()
        } finally {
            // The transaction is always ended, even when a DELETE throws. The checkpoint and
            // VACUUM must stay after it, because SQLite refuses VACUUM inside an open transaction.
            super.endTransaction()
            _db.E("PRAGMA wal_checkpoint(FULL)").close()
            if (!_db.Q()) {
                _db.k("VACUUM")
            }
        }
    }

    /**
     * The volatile field lets the unlocked read see a fully assigned reference, and the lock
     * ensures only one AccountDao_Impl is built per instance.
     */
    override fun accountDao(): AccountDao {
        if (_accountDao != null) {
            return _accountDao!!
        } else {
            synchronized(this) {
                if (_accountDao == null) {
                    _accountDao = AccountDao_Impl(this)
                }
                return _accountDao!!
            }
        }
    }

    /**
     * Same pattern as accountDao, giving one CacheDao_Impl per instance.
     */
    override fun cacheDao(): CacheDao {
        if (_cacheDao != null) {
            return _cacheDao!!
        } else {
            synchronized(this) {
                if (_cacheDao == null) {
                    _cacheDao = CacheDao_Impl(this)
                }
                return _cacheDao!!
            }
        }
    }

    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<Any>, Any>): List<c0.a_2> {
        return ArrayList<c0.a_2>()
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<Any>> {
        return hashSetOf<Class<Any>>()
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>()
        _typeConvertersMap.put(CacheDao::class.java, CacheDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(AccountDao::class.java, AccountDao_Impl.getRequiredConverters())
        return _typeConvertersMap
    }
}
