/*
 * Room implementation of M3UDatabase at schema version 2. createOpenHelper builds a RoomOpenHelper
 * delegate that creates, drops and validates M3U_table and URL_table. The delegate passes create,
 * open and destructive-migration events to the registered callbacks, such as the prepopulate
 * callback. On open it stores the database and starts the invalidation tracker, which watches both
 * tables. clearAllTables empties both tables in one transaction. m3uDao lazily builds one DAO that
 * all callers share.
 */
package com.gallero.tivivv.database;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import dao.M3UDao;
import dao.M3UDao_Impl;

public final class M3UDatabase_Impl extends M3UDatabase {
    /**
     * volatile, so the unlocked read in m3uDao only ever sees a fully constructed DAO.
     */
    public volatile M3UDao dao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        SupportSQLiteOpenHelper.Configuration sqliteConfig;
        // The 2 passed to the Delegate is the schema version. It must match the migration target
        // and the identity hash stored below.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // These columns must match onValidateSchema exactly. Changing one means changing
                // both places, the hashes and adding a migration.
                db.execSQL("CREATE TABLE IF NOT EXISTS `M3U_table` (`itemChannel` TEXT NOT NULL, `channelID` TEXT, `itemName` TEXT, `itemIcon` TEXT, `itemUrl` TEXT, `DrmLicense_key` TEXT, PRIMARY KEY(`itemChannel`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `URL_table` (`ListUrl` TEXT NOT NULL, PRIMARY KEY(`ListUrl`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Room keeps the schema identity hash in row 42 and compares it on each open. A
                // schema change without a version bump is caught there.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4f5a79664c7ee30f3fc4bc7e8f695e8f')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Reached on a destructive migration. All rows in both tables are lost before the
                // callbacks are told.
                db.execSQL("DROP TABLE IF EXISTS `M3U_table`");
                db.execSQL("DROP TABLE IF EXISTS `URL_table`");
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase must be set before the invalidation tracker is initialised with the
                // same database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onOpen(db);
                    }
                }
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                HashMap<String, TableInfo.Column> columns = new HashMap<>(6);
                // Arguments are name, type, NOT NULL, primary key position, default. itemChannel
                // is the only NOT NULL column and the sole primary key column. The other columns
                // are nullable and have no default.
                columns.put("itemChannel", new TableInfo.Column("itemChannel", "TEXT", true, 1, null, 1));
                columns.put("channelID", new TableInfo.Column("channelID", "TEXT", false, 0, null, 1));
                columns.put("itemName", new TableInfo.Column("itemName", "TEXT", false, 0, null, 1));
                columns.put("itemIcon", new TableInfo.Column("itemIcon", "TEXT", false, 0, null, 1));
                columns.put("itemUrl", new TableInfo.Column("itemUrl", "TEXT", false, 0, null, 1));
                columns.put("DrmLicense_key", new TableInfo.Column("DrmLicense_key", "TEXT", false, 0, null, 1));
                TableInfo expected = new TableInfo("M3U_table", columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo existing = TableInfo.read(db, "M3U_table");
                // Any difference fails validation, including a missing table or an extra or
                // retyped column. The open then fails with a message that shows both the expected
                // and the found schema.
                if (!expected.equals(existing)) {
                    return new RoomOpenHelper.ValidationResult(false, "M3U_table(com.gallero.tivivv.models.M3UItem).\n Expected:\n" + expected + "\n Found:\n" + existing);
                }
                HashMap<String, TableInfo.Column> urlColumns = new HashMap<>(1);
                urlColumns.put("ListUrl", new TableInfo.Column("ListUrl", "TEXT", true, 1, null, 1));
                TableInfo urlExpected = new TableInfo("URL_table", urlColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo urlExisting = TableInfo.read(db, "URL_table");
                if (!urlExpected.equals(urlExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "URL_table(com.gallero.tivivv.models.UrlItem).\n Expected:\n" + urlExpected + "\n Found:\n" + urlExisting);
                } else {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
            }
        }, "4f5a79664c7ee30f3fc4bc7e8f695e8f", "239d181154bf2091ea615a5b61725bb9");
        Context context = configuration.context;
        String name = configuration.name;
        if (context != null) {
            sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(openHelper).build();
            return configuration.sqliteOpenHelperFactory.create(sqliteConfig);
        }
        // Without a context no helper can be built, so the open fails here.
        throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }

    @Override
    public void clearAllTables() {
        // Calling this on the main thread throws.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so no reader sees one table emptied and the
            // other not. If setTransactionSuccessful is not reached, endTransaction in finally
            // rolls the deletes back.
            super.beginTransaction();
            db.execSQL("DELETE FROM `M3U_table`");
            db.execSQL("DELETE FROM `URL_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Both tables are observable. The maps are empty because there are no views or shadow
        // tables.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "M3U_table", "URL_table");
    }

    @Override
    public M3UDao m3uDao() {
        M3UDao m3UDao;
        // Double-checked locking: the fast path skips the lock. The locked re-check creates only
        // one M3UDao_Impl even when two threads race here.
        if (this.dao != null) {
            return this.dao;
        }
        synchronized (this) {
            if (this.dao == null) {
                this.dao = new M3UDao_Impl(this);
            }
            m3UDao = this.dao;
        }
        return m3UDao;
    }
}
