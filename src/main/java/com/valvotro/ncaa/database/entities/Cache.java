/*
 * Room row of the Cache table: Room fills in id on insert when it is 0, and nothing here makes
 * identifier unique.
 */
package com.valvotro.ncaa.database.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One kept answer: the raw JSON (strings) stored under the identifier it was fetched for.
 */
@Entity(tableName = "Cache")
public class Cache {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "column_id")
    public int id;

    @ColumnInfo(name = "column_identifier")
    public String identifier;

    @ColumnInfo(name = "column_strings")
    public String strings;
}
