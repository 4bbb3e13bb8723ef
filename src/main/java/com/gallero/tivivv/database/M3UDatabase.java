/*
 * Room database base class for the playlist tables; it exposes M3UDao. It also holds a static
 * instance field and a four-thread executor. A create callback uses that executor to queue the
 * prepopulate work. The migration adds the DRM key column when moving from schema 1 to 2.
 */
package com.gallero.tivivv.database;

import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import dao.M3UDao;
import dao.PrepopulateRunnable;
import kotlin.jvm.internal.Intrinsics;

public abstract class M3UDatabase extends RoomDatabase {
    public static M3UDatabase instance;
    public static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
    /**
     * Runs only when the database file is first created. The prepopulate work then runs on
     * EXECUTOR, not on the opening thread.
     */
    public static final RoomDatabase.Callback PREPOPULATE_CALLBACK = new RoomDatabase.Callback() {
        @Override
        public void onCreate(SupportSQLiteDatabase db) {
            Intrinsics.checkNotNullParameter(db, "db");
            M3UDatabase.EXECUTOR.execute(PrepopulateRunnable.INSTANCE);
        }
    };
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Intrinsics.checkNotNullParameter(database, "database");
            // Existing rows get NULL in the new nullable column.
            database.execSQL("ALTER TABLE M3U_table ADD COLUMN DrmLicense_key TEXT");
        }
    };

    public abstract M3UDao m3uDao();
}
