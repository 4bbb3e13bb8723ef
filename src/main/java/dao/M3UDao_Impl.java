/*
 * Implements M3UDao on Room's runtime. Each write has a prepared SQL statement whose ?
 * placeholders are bound from the entity's getters, and each write runs inside a transaction. The
 * two reads wrap a pooled query in LiveData from the database's InvalidationTracker. Observers get
 * a fresh list, built row by row from a cursor, whenever M3U_table or URL_table changes. bindText
 * is where Java nulls become SQL NULL.
 */
package dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.gallero.tivivv.models.M3UItem;
import com.gallero.tivivv.models.UrlItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class M3UDao_Impl implements M3UDao {
    private final RoomDatabase db;
    private final EntityInsertionAdapter<M3UItem> itemInsertion;
    private final EntityInsertionAdapter<UrlItem> urlInsertion;
    private final EntityDeletionOrUpdateAdapter<UrlItem> urlDeletion;
    private final SharedSQLiteStatement deleteAllItems;

    public M3UDao_Impl(RoomDatabase db) {
        this.db = db;
        this.itemInsertion = new EntityInsertionAdapter<M3UItem>(db) {
            @Override
            protected String createQuery() {
                // INSERT OR REPLACE drops any row whose key or unique column matches, then inserts
                // the new one. The column order here fixes bind indexes 1 to 6 below.
                return "INSERT OR REPLACE INTO `M3U_table` (`itemChannel`,`channelID`,`itemName`,`itemIcon`,`itemUrl`,`DrmLicense_key`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, M3UItem item) {
                bindText(stmt, 1, item.getItemChannel());
                bindText(stmt, 2, item.getChannelID());
                bindText(stmt, 3, item.getItemName());
                bindText(stmt, 4, item.getItemIcon());
                bindText(stmt, 5, item.getItemUrl());
                // Index 6 fills DrmLicense_key, the column behind getDrmLicense.
                bindText(stmt, 6, item.getDrmLicense());
            }
        };
        this.urlInsertion = new EntityInsertionAdapter<UrlItem>(db) {
            @Override
            protected String createQuery() {
                // Saving a URL already in the table still leaves one row for it, since the URL is
                // the key.
                return "INSERT OR REPLACE INTO `URL_table` (`ListUrl`) VALUES (?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, UrlItem item) {
                bindText(stmt, 1, item.getUrl());
            }
        };
        this.urlDeletion = new EntityDeletionOrUpdateAdapter<UrlItem>(db) {
            @Override
            protected String createQuery() {
                // Deleting a URL that is not in the table removes nothing and raises no error.
                return "DELETE FROM `URL_table` WHERE `ListUrl` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, UrlItem item) {
                bindText(stmt, 1, item.getUrl());
            }
        };
        // Reused across calls: acquire hands out the cached compiled statement, or a fresh one if
        // the cached one is in use.
        this.deleteAllItems = new SharedSQLiteStatement(db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM M3U_table";
            }
        };
    }

    /**
     * Android's bindString rejects null, so a missing field is stored as SQL NULL instead.
     */
    static void bindText(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    // Writes run in a transaction: its end is what tells the InvalidationTracker, and so the
    // LiveData queries, that a table changed.
    @Override
    public void insertItems(List<M3UItem> items) {
        db.runInTransaction(() -> itemInsertion.insert(items));
    }

    @Override
    public void deleteAllItems() {
        // Released in finally, so the shared statement goes back even when the delete throws.
        SupportSQLiteStatement stmt = deleteAllItems.acquire();
        try {
            db.runInTransaction(() -> stmt.executeUpdateDelete());
        } finally {
            deleteAllItems.release(stmt);
        }
    }

    @Override
    public void insertUrl(UrlItem item) {
        db.runInTransaction(() -> urlInsertion.insert(item));
    }

    @Override
    public void deleteUrl(UrlItem item) {
        db.runInTransaction(() -> urlDeletion.handle(item));
    }

    @Override
    public LiveData<List<M3UItem>> getAllItems() {
        // There are no arguments to bind, hence 0. The pooled query is reused on every run of the
        // callable and only returned to the pool in finalize, not after each call.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM M3U_table", 0);
        // false means the query does not run inside a transaction. While the LiveData is observed,
        // the callable runs again each time M3U_table is invalidated.
        return db.getInvalidationTracker().createLiveData(new String[]{"M3U_table"}, false, new Callable<List<M3UItem>>() {
            @Override
            public List<M3UItem> call() {
                Cursor cursor = DBUtil.query(db, query, false, null);
                try {
                    // Columns are found by name, so the SELECT * column order does not matter. A
                    // missing column throws IllegalArgumentException.
                    int channel = CursorUtil.getColumnIndexOrThrow(cursor, "itemChannel");
                    int channelId = CursorUtil.getColumnIndexOrThrow(cursor, "channelID");
                    int name = CursorUtil.getColumnIndexOrThrow(cursor, "itemName");
                    int icon = CursorUtil.getColumnIndexOrThrow(cursor, "itemIcon");
                    int url = CursorUtil.getColumnIndexOrThrow(cursor, "itemUrl");
                    int drm = CursorUtil.getColumnIndexOrThrow(cursor, "DrmLicense_key");
                    // Sized from the row count. An empty table gives an empty list, never null.
                    List<M3UItem> result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        result.add(new M3UItem(cursor.getString(channel), cursor.getString(channelId), cursor.getString(name),
                                cursor.getString(icon), cursor.getString(url), cursor.getString(drm)));
                    }
                    return result;
                } finally {
                    // Closed in finally, so a failing row read does not leak the cursor.
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    @Override
    public LiveData<List<UrlItem>> getAllUrls() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM URL_table", 0);
        return db.getInvalidationTracker().createLiveData(new String[]{"URL_table"}, false, new Callable<List<UrlItem>>() {
            @Override
            public List<UrlItem> call() {
                Cursor cursor = DBUtil.query(db, query, false, null);
                try {
                    // Same pattern as getAllItems, with the single ListUrl column.
                    int url = CursorUtil.getColumnIndexOrThrow(cursor, "ListUrl");
                    List<UrlItem> result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        result.add(new UrlItem(cursor.getString(url)));
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                query.release();
            }
        });
    }
}
