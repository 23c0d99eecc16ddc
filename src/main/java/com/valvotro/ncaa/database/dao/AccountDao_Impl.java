/*
 * Implements AccountDao against a RoomDatabase by mapping Account's four string fields onto the
 * Account table's columns. Each read builds a statement, binds its argument, runs it and copies
 * every cursor row into a new Account, and it closes the cursor and releases the statement in a
 * finally block. Writes go through three adapters built once in the constructor, and each call
 * wraps its adapter in its own transaction so that a batch is stored whole or not at all. All five
 * methods run synchronously on the calling thread and refuse to run inside a suspending
 * transaction.
 */
package com.valvotro.ncaa.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.valvotro.ncaa.database.entities.Account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

@SuppressWarnings("unchecked")
public final class AccountDao_Impl implements AccountDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Account> __insertionAdapterOfAccount;

  private final EntityDeletionOrUpdateAdapter<Account> __deletionAdapterOfAccount;

  private final EntityDeletionOrUpdateAdapter<Account> __updateAdapterOfAccount;

  public AccountDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR ABORT means a row whose column_account_id is already stored fails with a
    // constraint error instead of replacing the existing row.
    this.__insertionAdapterOfAccount = new EntityInsertionAdapter<Account>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `Account` (`column_account_name`,`column_account_photo_url`,`column_account_session_id`,`column_account_id`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Account value) {
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        if (value.photoUrl == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.photoUrl);
        }
        if (value.sessionId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.sessionId);
        }
        if (value.accountId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.accountId);
        }
      }
    };
    // Deletes by primary key only. The other fields of the passed Account are ignored, and an id
    // with no matching row deletes nothing.
    this.__deletionAdapterOfAccount = new EntityDeletionOrUpdateAdapter<Account>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Account` WHERE `column_account_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Account value) {
        if (value.accountId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.accountId);
        }
      }
    };
    this.__updateAdapterOfAccount = new EntityDeletionOrUpdateAdapter<Account>(__db) {
      @Override
      public String createQuery() {
        // There are five placeholders: four new values plus the WHERE key. Because the row is
        // found by the Account's own accountId, this rewrites name, photo URL and session id but
        // cannot move a row to a different id.
        return "UPDATE OR ABORT `Account` SET `column_account_name` = ?,`column_account_photo_url` = ?,`column_account_session_id` = ?,`column_account_id` = ? WHERE `column_account_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Account value) {
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        if (value.photoUrl == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.photoUrl);
        }
        if (value.sessionId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.sessionId);
        }
        if (value.accountId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.accountId);
        }
        // Slot 5 reuses accountId as the match key, so an Account whose id is not stored updates
        // zero rows and raises no error.
        if (value.accountId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.accountId);
        }
      }
    };
  }

  /**
   * The list is empty because every Account field is bound and read as a plain String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Account findById(String accountId) {
    // LIMIT 1 stops at the first match. A null id binds NULL, and NULL == NULL is never true in
    // SQL, so that call returns null.
    final String _sql = "SELECT * FROM Account WHERE column_account_id == ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (accountId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read. A missing column
      // throws instead of filling the wrong field.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "column_account_name");
      final int _cursorIndexOfPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "column_account_photo_url");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "column_account_session_id");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "column_account_id");
      final Account _result;
      // When no row matches, _result stays null, so callers must handle a missing account.
      if(_cursor.moveToFirst()) {
        _result = new Account();
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfPhotoUrl)) {
          _result.photoUrl = null;
        } else {
          _result.photoUrl = _cursor.getString(_cursorIndexOfPhotoUrl);
        }
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _result.sessionId = null;
        } else {
          _result.sessionId = _cursor.getString(_cursorIndexOfSessionId);
        }
        if (_cursor.isNull(_cursorIndexOfAccountId)) {
          _result.accountId = null;
        } else {
          _result.accountId = _cursor.getString(_cursorIndexOfAccountId);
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
  public List<Account> getAll() {
    final String _sql = "SELECT * FROM Account";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "column_account_name");
      final int _cursorIndexOfPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "column_account_photo_url");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "column_account_session_id");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "column_account_id");
      // The list is sized from the row count. An empty table gives an empty list, never null.
      final List<Account> _result = new ArrayList<Account>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row, including the
      // first.
      while(_cursor.moveToNext()) {
        final Account _item;
        _item = new Account();
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfPhotoUrl)) {
          _item.photoUrl = null;
        } else {
          _item.photoUrl = _cursor.getString(_cursorIndexOfPhotoUrl);
        }
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _item.sessionId = null;
        } else {
          _item.sessionId = _cursor.getString(_cursorIndexOfSessionId);
        }
        if (_cursor.isNull(_cursorIndexOfAccountId)) {
          _item.accountId = null;
        } else {
          _item.accountId = _cursor.getString(_cursorIndexOfAccountId);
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
  public void insertAll(Account... accounts) {
    __db.assertNotSuspendingTransaction();
    // Example: in insertAll(a, b) where b repeats a's id, the adapter throws on b.
    // setTransactionSuccessful is then skipped and endTransaction rolls back, so a is not stored
    // either.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAccount.insert(accounts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void remove(Account account) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded, so callers cannot tell whether the account
      // existed.
      __deletionAdapterOfAccount.handle(account);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(Account... accounts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each Account is updated by its own id. A failure on any one of them rolls back the whole
      // batch.
      __updateAdapterOfAccount.handleMultiple(accounts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
