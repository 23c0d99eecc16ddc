/*
 * Implements CacheDao by mapping Cache's numeric id and two string fields onto the Cache table's
 * columns. Lookups copy cursor rows into new Cache objects, then close the cursor and release the
 * statement in finally. Inserts and updates run their adapter inside a transaction, so a batch
 * commits whole or not at all.
 */
package com.valvotro.ncaa.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.valvotro.ncaa.database.entities.Cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

@SuppressWarnings("unchecked")
public final class CacheDao_Impl implements CacheDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Cache> __insertionAdapterOfCache;

  private final EntityDeletionOrUpdateAdapter<Cache> __updateAdapterOfCache;

  public CacheDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCache = new EntityInsertionAdapter<Cache>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends an id of 0 as NULL rather than 0. Any other id, for example 7, is
        // inserted as given.
        return "INSERT OR ABORT INTO `Cache` (`column_id`,`column_identifier`,`column_strings`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Cache value) {
        // id is bound with no null check. identifier and strings are bound as SQL NULL when they
        // are null.
        stmt.bindLong(1, value.id);
        if (value.identifier == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.identifier);
        }
        if (value.strings == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.strings);
        }
      }
    };
    this.__updateAdapterOfCache = new EntityDeletionOrUpdateAdapter<Cache>(__db) {
      @Override
      public String createQuery() {
        // The row is matched on the Cache's current id in slot 4. An object whose id is not in the
        // table updates nothing and raises no error.
        return "UPDATE OR ABORT `Cache` SET `column_id` = ?,`column_identifier` = ?,`column_strings` = ? WHERE `column_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Cache value) {
        stmt.bindLong(1, value.id);
        if (value.identifier == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.identifier);
        }
        if (value.strings == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.strings);
        }
        stmt.bindLong(4, value.id);
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Cache findByIdentifier(String identifier) {
    // Matches identifier exactly and keeps only the first row. With a null identifier the
    // comparison is never true, so the result is null.
    final String _sql = "SELECT * FROM Cache WHERE column_identifier == ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (identifier == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, identifier);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "column_id");
      final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "column_identifier");
      final int _cursorIndexOfStrings = CursorUtil.getColumnIndexOrThrow(_cursor, "column_strings");
      final Cache _result;
      // When no row matches, the method returns null rather than an empty Cache.
      if(_cursor.moveToFirst()) {
        _result = new Cache();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfIdentifier)) {
          _result.identifier = null;
        } else {
          _result.identifier = _cursor.getString(_cursorIndexOfIdentifier);
        }
        if (_cursor.isNull(_cursorIndexOfStrings)) {
          _result.strings = null;
        } else {
          _result.strings = _cursor.getString(_cursorIndexOfStrings);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Cache> getAll() {
    final String _sql = "SELECT * FROM Cache";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "column_id");
      final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "column_identifier");
      final int _cursorIndexOfStrings = CursorUtil.getColumnIndexOrThrow(_cursor, "column_strings");
      // An empty table gives an empty list. Without ORDER BY, the rows come in whatever order
      // SQLite returns them.
      final List<Cache> _result = new ArrayList<Cache>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Cache _item;
        _item = new Cache();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfIdentifier)) {
          _item.identifier = null;
        } else {
          _item.identifier = _cursor.getString(_cursorIndexOfIdentifier);
        }
        if (_cursor.isNull(_cursorIndexOfStrings)) {
          _item.strings = null;
        } else {
          _item.strings = _cursor.getString(_cursorIndexOfStrings);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(Cache... cache) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If one Cache in the batch collides with an existing column_id, the abort throws. The
      // success flag is never set, and endTransaction rolls back the earlier inserts of this call.
      __insertionAdapterOfCache.insert(cache);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(Cache... cache) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each Cache is updated by its own id. All updates share one transaction, so one failure
      // undoes the others.
      __updateAdapterOfCache.handleMultiple(cache);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
