/*
 * Opens and maintains a SQLite database with two tables, Cache and Account, through the Room
 * library. createOpenHelper gives Room a delegate for schema version 2. The delegate creates the
 * tables on a first run and drops them on a destructive migration. When the database opens, the
 * delegate stores it and starts invalidation tracking. Room also calls onValidateSchema so the
 * live schema can be checked against the expected columns. Each DAO accessor builds its DAO once,
 * on first use, and returns the same instance after that. clearAllTables empties both tables in
 * one transaction and then compacts the file.
 */
package com.valvotro.ncaa.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.DBUtil
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import com.valvotro.ncaa.database.dao.AccountDao
import com.valvotro.ncaa.database.dao.AccountDao_Impl
import com.valvotro.ncaa.database.dao.CacheDao
import com.valvotro.ncaa.database.dao.CacheDao_Impl

@Suppress("FunctionName", "PropertyName", "UNCHECKED_CAST")
class AppDatabase_Impl : AppDatabase() {
    /**
     * Volatile, so that a DAO written inside the lock is seen by threads that take the unlocked
     * fast path in accountDao.
     */
    @Volatile
    private var _accountDao: AccountDao? = null

    @Volatile
    private var _cacheDao: CacheDao? = null

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The 2 is the schema version that Room compares with the version stored on disk to decide
        // between creating, migrating or just opening the database.
        val _openCallback: RoomOpenHelper = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(2) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `Cache` (`column_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `column_identifier` TEXT, `column_strings` TEXT)")
                // column_account_id is the only NOT NULL column and the primary key, so each
                // account id occurs at most once. Name, photo URL and session id may be null.
                db.execSQL("CREATE TABLE IF NOT EXISTS `Account` (`column_account_name` TEXT, `column_account_photo_url` TEXT, `column_account_session_id` TEXT, `column_account_id` TEXT NOT NULL, PRIMARY KEY(`column_account_id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // The stored hash is the same string passed to RoomOpenHelper below. On open, Room
                // compares the two to detect a schema that changed without a version change.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c07d03b636d0b9e277f86c714e1186c0')")
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS `Cache`")
                db.execSQL("DROP TABLE IF EXISTS `Account`")
                // mCallbacks may be null when no callbacks were registered. Otherwise each one
                // hears about the drop after both tables are gone.
                val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
                if (_callbacks != null) {
                    for (_callback in _callbacks) {
                        _callback.onDestructiveMigration(db)
                    }
                }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
                val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
                if (_callbacks != null) {
                    for (_callback in _callbacks) {
                        _callback.onCreate(db)
                    }
                }
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                // The database is stored and tracking is set up before the callbacks run, so
                // callbacks see a fully initialised database.
                mDatabase = db
                internalInitInvalidationTracker(db)
                val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
                if (_callbacks != null) {
                    for (_callback in _callbacks) {
                        _callback.onOpen(db)
                    }
                }
            }

            override fun onPreMigrate(db: SupportSQLiteDatabase) {
                // Runs before any migration step alters the tables.
                DBUtil.dropFtsSyncTriggers(db)
            }

            override fun onPostMigrate(db: SupportSQLiteDatabase) {
            }

            // Builds the expected TableInfo for each table and compares it with TableInfo.read of
            // the live database. Cache is checked first, and the first mismatch returns failure
            // with the expected and found descriptions. Column arguments are name, type, notNull,
            // primary-key position, default and origin. For example, column_id is notNull with key
            // position 1, and the nullable text columns have position 0.
            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                val _columnsCache: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(3)
                _columnsCache.put("column_id", TableInfo.Column("column_id", "INTEGER", true, 1, null, 1))
                _columnsCache.put("column_identifier", TableInfo.Column("column_identifier", "TEXT", false, 0, null, 1))
                _columnsCache.put("column_strings", TableInfo.Column("column_strings", "TEXT", false, 0, null, 1))
                // Empty sets: this table is expected to have no foreign keys and no indices.
                val _foreignKeysCache = HashSet<TableInfo.ForeignKey>(0)
                val _indicesCache = HashSet<TableInfo.Index>(0)
                val _infoCache: TableInfo = TableInfo("Cache", _columnsCache, _foreignKeysCache, _indicesCache)
                val _existingCache: TableInfo = TableInfo.read(db, "Cache")
                if (!_infoCache.equals(_existingCache)) {
                    return RoomOpenHelper.ValidationResult(false, "Cache(com.valvotro.ncaa.database.entities.Cache).\n" +
                            " Expected:\n" + _infoCache + "\n" +
                            " Found:\n" + _existingCache)
                }
                val _columnsAccount: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(4)
                _columnsAccount.put("column_account_name", TableInfo.Column("column_account_name", "TEXT", false, 0, null, 1))
                _columnsAccount.put("column_account_photo_url", TableInfo.Column("column_account_photo_url", "TEXT", false, 0, null, 1))
                _columnsAccount.put("column_account_session_id", TableInfo.Column("column_account_session_id", "TEXT", false, 0, null, 1))
                _columnsAccount.put("column_account_id", TableInfo.Column("column_account_id", "TEXT", true, 1, null, 1))
                val _foreignKeysAccount = HashSet<TableInfo.ForeignKey>(0)
                val _indicesAccount = HashSet<TableInfo.Index>(0)
                val _infoAccount: TableInfo = TableInfo("Account", _columnsAccount, _foreignKeysAccount, _indicesAccount)
                val _existingAccount: TableInfo = TableInfo.read(db, "Account")
                if (!_infoAccount.equals(_existingAccount)) {
                    return RoomOpenHelper.ValidationResult(false, "Account(com.valvotro.ncaa.database.entities.Account).\n" +
                            " Expected:\n" + _infoAccount + "\n" +
                            " Found:\n" + _existingAccount)
                }
                return RoomOpenHelper.ValidationResult(true, null)
            }
        }, "c07d03b636d0b9e277f86c714e1186c0", "cc37dc5bafb6ab9786f728fecb10ac11")
        // config.name selects the database file, and a null name gives an in-memory database.
        // noBackupDirectory(false) keeps the file in the normal databases directory.
        val _sqliteConfig: SupportSQLiteOpenHelper.Configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name).callback(_openCallback).noBackupDirectory(false).build()
        return config.sqliteOpenHelperFactory.create(_sqliteConfig)
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        // There are no full-text shadow tables and no views, so both maps are empty and the
        // tracker watches only Cache and Account.
        val _shadowTablesMap: HashMap<String, String> = HashMap<String, String>(0)
        val _viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "Cache", "Account")
    }

    override fun clearAllTables() {
        // Throws when called on the main thread, unless Room was configured to allow main-thread
        // queries.
        super.assertNotMainThread()
        val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
        try {
            // Both deletes share one transaction, so if either fails, neither table is emptied.
            super.beginTransaction()
            _db.execSQL("DELETE FROM `Cache`")
            _db.execSQL("DELETE FROM `Account`")
            super.setTransactionSuccessful()
        } finally {
            super.endTransaction()
            // The finally block runs even if a delete threw. The full checkpoint moves the
            // write-ahead log into the main file before VACUUM. If this call was made inside an
            // outer transaction, endTransaction leaves it open, and VACUUM, which cannot run in a
            // transaction, is skipped.
            _db.query("PRAGMA wal_checkpoint(FULL)").close()
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM")
            }
        }
    }

    override fun accountDao(): AccountDao {
        // Double-checked locking. The unlocked check avoids locking once the DAO exists, and the
        // second check inside the lock stops two threads from each creating an instance. Both
        // accessors lock on this.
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
     * Same lazy, locked creation as accountDao, with its own field.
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

    /**
     * No auto-migrations exist, so the list here and the set below are empty and Room expects no
     * specs.
     */
    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        return ArrayList<Migration>()
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        return hashSetOf<Class<out AutoMigrationSpec>>()
    }

    /**
     * Maps each DAO interface to the converters its implementation declares, so Room can check
     * that those converters were supplied when the database was built.
     */
    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>()
        _typeConvertersMap.put(CacheDao::class.java, CacheDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(AccountDao::class.java, AccountDao_Impl.getRequiredConverters())
        return _typeConvertersMap
    }
}
