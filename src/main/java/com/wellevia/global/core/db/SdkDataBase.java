/*
 * Room database holding the single account table at version 2; Room generates the body of
 * accountDao.
 */
package com.wellevia.global.core.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * exportSchema false stops Room from writing a schema file at build time.
 */
@Database(entities = {AccountInfo.class}, version = 2, exportSchema = false)
public abstract class SdkDataBase extends RoomDatabase {

    /**
     * Version 2 keeps each account's app id.
     */
    public static final Migration MIGRATION = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Rows already stored keep their data and get null in the new appId column.
            database.execSQL("ALTER TABLE account ADD COLUMN appId TEXT");
        }
    };

    public abstract AccountDao accountDao();
}
