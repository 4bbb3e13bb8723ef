/*
 * Tests the app's database through M3uViewModel: migration of a version 1 file, the built-in list
 * URL row, and storing, replacing and clearing channel items. Each test resets the app singletons
 * first so the database opens from this test application's files. Results are read by observing
 * LiveData forever and polling the main looper with TestSupport.waitFor until the expected rows
 * arrive.
 */
package com.gallero.tivivv.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.gallero.tivivv.TestSupport;
import com.gallero.tivivv.models.M3UItem;
import com.gallero.tivivv.models.UrlItem;
import com.gallero.tivivv.sharedPrefs.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import viewmodel.ListUpdateRunnable;
import viewmodel.M3uViewModel;

@RunWith(RobolectricTestRunner.class)
public class M3UDatabaseTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Must run before any view model is built; otherwise the statics would still hold the
        // previous test's preferences and database.
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The channel also prefixes the name, and the DRM licence is left null.
     */
    private static M3UItem item(String channel, String url) {
        return new M3UItem(channel, "id", channel + " name", "icon", url, null);
    }

    /**
     * Joins entries as channel=url; in list order, so the assertions also check ordering; an empty
     * list gives "".
     */
    private static String urls(List<M3UItem> items) {
        StringBuilder out = new StringBuilder();
        for (M3UItem i : items) out.append(i.getItemChannel()).append('=').append(i.getItemUrl()).append(';');
        return out.toString();
    }

    @Test
    public void version1FileMigratesAndKeepsItsRows() throws Exception {
        // The file name must match the one the app opens, so the app finds this old file rather
        // than creating a new one.
        File file = app.getDatabasePath("M3U_database");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The version 1 schema has no drmLicense column; after migration the test expects that
        // field to read back as null.
        old.execSQL("CREATE TABLE `M3U_table` (`itemChannel` TEXT NOT NULL, `channelID` TEXT, `itemName` TEXT, `itemIcon` TEXT, `itemUrl` TEXT, PRIMARY KEY(`itemChannel`))");
        old.execSQL("CREATE TABLE `URL_table` (`ListUrl` TEXT NOT NULL, PRIMARY KEY(`ListUrl`))");
        old.execSQL("INSERT INTO M3U_table VALUES ('ch1', '1', 'One', 'icon', 'http://127.0.0.1/1.m3u8')");
        old.setVersion(1);
        old.close();

        M3uViewModel vm = new M3uViewModel(app);
        AtomicReference<List<M3UItem>> rows = new AtomicReference<>();
        vm.loadedData.observeForever(rows::set);
        TestSupport.waitFor(() -> rows.get() != null);

        assertEquals("ch1=http://127.0.0.1/1.m3u8;", urls(rows.get()));
        assertEquals("One", rows.get().get(0).getItemName());
        assertNull(rows.get().get(0).getDrmLicense());
        assertEquals(2, M3UDatabase.instance.getOpenHelper().getReadableDatabase().getVersion());
    }

    @Test
    public void newDatabaseHoldsBuiltInUrlAndSavesAndDeletesUrls() throws Exception {
        M3uViewModel vm = new M3uViewModel(app);
        AtomicReference<List<UrlItem>> rows = new AtomicReference<>();
        vm.repository.urlItems.observeForever(rows::set);
        // A new database is expected to start with exactly one URL row, the built-in
        // SharedPrefs.urlList.
        TestSupport.waitFor(() -> rows.get() != null && rows.get().size() == 1);
        assertEquals(SharedPrefs.urlList, rows.get().get(0).getUrl());

        vm.insertUrl(new UrlItem("http://127.0.0.1/saved.m3u"));
        vm.deleteUrl(new UrlItem(SharedPrefs.urlList));
        // Insert and delete complete asynchronously, so the test polls until only the saved URL
        // remains.
        TestSupport.waitFor(() -> rows.get().size() == 1 && rows.get().get(0).getUrl().endsWith("saved.m3u"));
    }

    @Test
    public void itemsAreStoredReplacedOnTheirChannelAndCleared() throws Exception {
        M3uViewModel vm = new M3uViewModel(app);
        AtomicReference<List<M3UItem>> rows = new AtomicReference<>();
        vm.loadedData.observeForever(rows::set);

        List<M3UItem> first = List.of(item("a", "http://127.0.0.1/a1"), item("b", "http://127.0.0.1/b1"));
        vm.insertItems(first);
        TestSupport.waitFor(() -> rows.get() != null && rows.get().size() == 2);
        // Channel "a" is stored again with a new URL; the expected string puts b before a, so the
        // replaced row comes after the untouched one.
        vm.insertItems(List.of(item("a", "http://127.0.0.1/a2")));
        TestSupport.waitFor(() -> urls(rows.get()).equals("b=http://127.0.0.1/b1;a=http://127.0.0.1/a2;"));

        // As MainFragment.refreshPlaylist does it: clear, then store the new list on another thread;
        // the old rows must go and the new ones stay.
        ArrayList<M3UItem> next = new ArrayList<>(List.of(item("c", "http://127.0.0.1/c1")));
        vm.clearList();
        new Thread(new ListUpdateRunnable(next, vm)).start();
        // If the clear were applied after the new list was stored, the string would never match
        // and waitFor would fail after 10 s.
        TestSupport.waitFor(() -> urls(rows.get()).equals("c=http://127.0.0.1/c1;"));
    }
}
