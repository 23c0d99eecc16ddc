package androidx.sqlite.db.framework

import android.database.sqlite.SQLiteDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A SQLiteDatabase seen as a SupportSQLiteDatabase: every call goes to sqlite-framework's own
 * wrapper of [database].
 */
class FrameworkDatabaseWrapper(val database: SQLiteDatabase) : SupportSQLiteDatabase by FrameworkSQLiteDatabase(database)
