/*
 * Opens the Room database once per process, with a migration and a callback for a newly created
 * database, then keeps its DAO and the URL table's LiveData for the view model. WRITES is static,
 * so it is shared by every repository. All writes queued through it run one at a time, in the
 * order they were called.
 */
package viewmodel;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.room.Room;

import com.gallero.tivivv.database.M3UDatabase;
import com.gallero.tivivv.models.UrlItem;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import dao.M3UDao;

public final class M3uRepository {
    /** One thread for every write, so writes run in the order they were called. */
    public static final ExecutorService WRITES = Executors.newSingleThreadExecutor();
    public final M3UDao dao;
    public final LiveData<List<UrlItem>> urlItems;

    public M3uRepository(Context context) {
        // Later repositories find M3UDatabase.instance already set and reuse it instead of
        // building a second database.
        if (M3UDatabase.instance == null) {
            M3UDatabase.instance = Room.databaseBuilder(context, M3UDatabase.class, "M3U_database")
                    .addMigrations(M3UDatabase.MIGRATION_1_2)
                    .addCallback(M3UDatabase.PREPOPULATE_CALLBACK)
                    .build();
        }
        dao = M3UDatabase.instance.m3uDao();
        // This is a Room LiveData query. It runs off the main thread and emits again whenever the
        // URL table changes.
        urlItems = dao.getAllUrls();
    }
}
