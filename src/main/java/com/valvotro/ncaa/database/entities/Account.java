/*
 * Room row of the Account table, keyed by the non-null accountId, holding the name, photo URL and
 * session id under the annotated column names.
 */
package com.valvotro.ncaa.database.entities;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "Account")
public class Account {
    @ColumnInfo(name = "column_account_name")
    public String name;

    @ColumnInfo(name = "column_account_photo_url")
    public String photoUrl;

    @ColumnInfo(name = "column_account_session_id")
    public String sessionId;

    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "column_account_id")
    public String accountId;
}
