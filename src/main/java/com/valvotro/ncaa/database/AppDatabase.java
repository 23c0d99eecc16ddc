/*
 * Builds the app's Room database under a file name chosen by the caller and hands out the DAOs for
 * accounts and cached strings. The single registered migration lets a version 1 file open at
 * version 2 by adding the Account table.
 */
package com.valvotro.ncaa.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.valvotro.ncaa.database.dao.AccountDao;
import com.valvotro.ncaa.database.dao.CacheDao;

public abstract class AppDatabase extends RoomDatabase {


    public static AppDatabase createDatabase(Context context, String databaseName) {

        RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(context, AppDatabase.class, databaseName);
        builder.addMigrations(MIGRATION_1_2);
        return builder.build();
    }

    public abstract AccountDao accountDao();

    public abstract CacheDao cacheDao();

    /**
     * Runs only when a version 1 file is opened. IF NOT EXISTS keeps it harmless when Account
     * already exists, and column_account_id becomes the NOT NULL primary key that the DAO's WHERE
     * clauses match on.
     */
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `Account` (`column_account_name` TEXT, `column_account_photo_url` TEXT, `column_account_session_id` TEXT, `column_account_id` TEXT NOT NULL, PRIMARY KEY(`column_account_id`))");
        }
    };
}
