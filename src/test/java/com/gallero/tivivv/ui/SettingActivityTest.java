/*
 * Robolectric tests of SettingActivity: the playlist URL dialog (set the link or download it),
 * saved URLs, file picking through FileAcivity, the switches, the voice-key dialog and the boot
 * broadcast. Helpers start the activity, type a URL and open its dialog, and wait on the view
 * model's LiveData for a given number of stored items. Another helper lays out a RecyclerView
 * until a row shows a given text. Each test starts after TestSupport.reset; a test that needs a
 * server sets the field, and tearDown stops it.
 */
package com.gallero.tivivv.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.gallero.tivivv.R;
import com.gallero.tivivv.TestSupport;
import com.gallero.tivivv.models.M3UItem;
import com.gallero.tivivv.sharedPrefs.SharedPrefs;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dialogs.ConfirmDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * A header carrying url-tvg plus one channel, News, with tvg-id a; the tests expect the
     * url-tvg value to become the EPG URL and News to be the stored item's name.
     */
    private static final String LIST = "#EXTM3U url-tvg=\"http://127.0.0.1/epg.xml\"\n"
            + "#EXTINF:-1 tvg-id=\"a\",News\nhttp://127.0.0.1/a.m3u8\n";
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        // Only some tests start a server; the others leave the field null.
        if (server != null) server.stop(0);
    }

    private static SharedPrefs prefs() {
        return SharedPrefs.Companion.getInstance();
    }

    private static SettingActivity start() {
        // setup() runs create, start and resume, so a dialog shown at start is already the latest
        // one.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Types url, presses "test list" and returns the get link / download dialog. */
    private static Dialog testList(SettingActivity a, String url) {
        a.editText.setText(url);
        a.findViewById(R.id.btn_Test_list).performClick();
        // In this dialog the close button sets the URL as the list without any request, and the
        // delete button downloads it, as the tests below rely on.
        return ShadowDialog.getLatestDialog();
    }

    private static List<M3UItem> stored(SettingActivity a, int count) throws InterruptedException {
        LiveData<List<M3UItem>> data = a.m3uViewModel.loadedData;
        // The empty observer keeps the LiveData active for the activity's life, so getValue
        // follows the stored items while the test polls.
        data.observe(a, items -> { });
        TestSupport.waitFor(() -> data.getValue() != null && data.getValue().size() == count);
        return data.getValue();
    }

    private static int closedPort() throws Exception {
        // Port 0 picks a free port; the try block closes the socket, so nothing is listening there
        // when the test connects.
        try (ServerSocket closed = new ServerSocket(0)) {
            return closed.getLocalPort();
        }
    }

    /** Downloads url from Settings and expects the error shown, nothing stored and no list set. */
    private static void downloadFails(String url) throws Exception {
        SettingActivity a = start();
        testList(a, url).findViewById(R.id.dialog_button_delete).performClick();
        // Passes once exactly one toast has been shown and the fragment under "tag" has been
        // removed, i.e. after the download's error has been handled.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1
                && a.getSupportFragmentManager().findFragmentByTag("tag") == null);
        // An unset list reads as "", not null.
        assertEquals("", prefs().getListUser());
        assertTrue(stored(a, 0).isEmpty());
    }

    /** Lays out the list until a row shows text, and returns that row. */
    private static View row(Activity a, int listId, int textId, String text) throws InterruptedException {
        RecyclerView list = a.findViewById(listId);
        // A one-element array lets the lambda hand the matching row out.
        View[] found = new View[1];
        TestSupport.waitFor(() -> {
            // The list is measured and laid out again on each poll, so rows bound after data
            // arrives late are found too; the last row that matches wins.
            list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 800, 2000);
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                if (text.equals(((TextView) child.findViewById(textId)).getText().toString())) found[0] = child;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void noPlaylistShowsNoticeAndBackAsksThenLeaves() {
        SettingActivity a = start();
        // With no list set after reset, the activity opens a notice asking to add a playlist.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.add_playlist_user),
                ((TextView) notice.findViewById(R.id.tv_Message)).getText().toString());
        notice.findViewById(R.id.dialog_button_delete).performClick();
        assertFalse(notice.isShowing());

        a.onBackPressed();
        // Idling commits the fragment transaction, so the ConfirmDialog can be found under "tag".
        shadowOf(getMainLooper()).idle();
        ConfirmDialog confirm = (ConfirmDialog) a.getSupportFragmentManager().findFragmentByTag("tag");
        assertFalse(a.isFinishing());
        confirm.requireView().findViewById(R.id.btn_confirm).performClick();
        // Only the confirm button finishes the activity, and it does so with RESULT_OK.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void typedUrlGetLinkSetsListAndDownloadStoresChannels() throws Exception {
        // Kept local so the test can show that "get link" makes no request and that the download
        // fetches /List.m3u first.
        List<Map.Entry<String, com.sun.net.httpserver.Headers>> seen = Collections.synchronizedList(new ArrayList<>());
        // Lines before any #EXTINF, a licence line with no key and a catch-up URL on a channel without tvg-id
        server = TestSupport.serve(Map.of("/List.m3u", "http://127.0.0.1/bare.m3u8\n#KODIPROP:license_key=k\n" + LIST
                + "#EXTINF:-1,Replay\n#KODIPROP:license_key=\nhttp://127.0.0.1/replay/\n"), seen);
        String url = TestSupport.url(server, "/List.m3u");
        SettingActivity a = start();

        testList(a, url).findViewById(R.id.dialog_button_close).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(url, prefs().getListUser());
        assertEquals(a.getString(R.string.list_use) + url, a.tvUrlUser.getText().toString());
        // The close button only stored the URL and showed it after the list_use text; the server
        // saw no request.
        assertTrue(seen.isEmpty());

        testList(a, url).findViewById(R.id.dialog_button_delete).performClick();
        // Of the body, only News and Replay become items: the bare URL line before any #EXTINF
        // does not.
        List<M3UItem> items = stored(a, 2);
        assertEquals("http://127.0.0.1/a.m3u8", items.get(0).getItemUrl());
        assertEquals("http://127.0.0.1/replay/", items.get(1).getItemUrl());
        assertEquals("http://127.0.0.1/epg.xml", prefs().getUrlEPG());
        assertEquals("/List.m3u", seen.get(0).getKey());

        // With a list now set, back finishes at once, without the confirm dialog seen in the
        // no-playlist test.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void unreachableUrlStoresNothingAndShowsError() throws Exception {
        // The closed port refuses the connection, so the download reports an error.
        downloadFails("http://127.0.0.1:" + closedPort() + "/list.m3u");
    }

    // A redirect to https is followed (here to a closed port, as a TLS handshake with
    // the plain server would wait out the read timeout), so its empty body is not taken for the list
    @Test
    public void redirectIsFollowedNotStoredAsTheList() throws Exception {
        String target = "https://127.0.0.1:" + closedPort() + "/list.m3u";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Location", target);
            // A 301 with length -1 sends no body, only the Location header.
            exchange.sendResponseHeaders(301, -1);
            exchange.close();
        });
        server.start();
        downloadFails(TestSupport.url(server, "/list.m3u"));
    }

    @Test
    public void longPressSavesUrlTapDownloadsItDeleteRemovesIt() throws Exception {
        server = TestSupport.serve(Map.of("/saved.m3u", LIST), null);
        String url = TestSupport.url(server, "/saved.m3u");
        SettingActivity a = start();
        a.editText.setText(url);
        // A long press on the test button saves the typed URL into the saved-URL list.
        a.findViewById(R.id.btn_Test_list).performLongClick();

        // Tapping the saved row downloads the list (one channel) and makes it the list in use.
        row(a, R.id.recyclerView_ListUrl, R.id.tv_url, url).performClick();
        stored(a, 1);
        assertEquals(url, prefs().getListUser());

        row(a, R.id.recyclerView_ListUrl, R.id.tv_url, url).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_delete).performClick();
        // Removal is checked by polling the adapter's items until none has the URL.
        TestSupport.waitFor(() -> a.urlAdapter.items.stream().noneMatch(item -> url.equals(item.getUrl())));
    }

    @Test
    public void pickedFileIsStored() throws Exception {
        // The list is written under Robolectric's external storage directory, in a folder the
        // picker has to open first.
        File folder = new File(Environment.getExternalStorageDirectory(), "lists");
        folder.mkdirs();
        File file = new File(folder, "my.m3u");
        Files.writeString(file.toPath(), LIST);
        FileAcivity picker = Robolectric.buildActivity(FileAcivity.class).setup().get();
        row(picker, R.id.recyclerView_file, R.id.tv_file_name, "lists").performClick();
        row(picker, R.id.recyclerView_file, R.id.tv_file_name, "my.m3u").performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // The picker finishes with the file's absolute path in the "GetLink" extra.
        assertEquals(file.getAbsolutePath(), result.getStringExtra("GetLink"));

        SettingActivity a = start();
        // The click records the activity's request; receiveResult matches the given intent against
        // that started request, so it needs this press first.
        a.findViewById(R.id.btn_select_file).performClick();
        shadowOf(a).receiveResult(new Intent(a, FileAcivity.class), shadowOf(picker).getResultCode(), result);
        assertEquals("News", stored(a, 1).get(0).getItemName());
        // The list in use is set to the file path, polled because it can be written after the
        // items appear.
        TestSupport.waitFor(() -> file.getAbsolutePath().equals(prefs().getListUser()));
    }

    @Test
    public void switchesPersistAndVoiceDialogStoresNextKey() {
        SettingActivity a = start();
        a.switchBoot.performClick();
        a.switchUpdate.performClick();
        assertTrue(prefs().getStartBoot() && prefs().getAutoUpdate());
        // A fresh activity reads the switches back from the prefs, which proves they persisted.
        SettingActivity again = start();
        assertTrue(again.switchBoot.isChecked() && again.switchUpdate.isChecked());
        again.switchBoot.performClick();
        assertFalse(prefs().getStartBoot());

        a.findViewById(R.id.btn_set_voice).performClick();
        shadowOf(getMainLooper()).idle();
        DialogFragment voice = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("tag");
        // The key is sent to the dialog itself, which stores its code as the voice key and
        // dismisses, so "tag" is empty afterwards.
        voice.requireDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_RED));
        shadowOf(getMainLooper()).idle();
        assertEquals(KeyEvent.KEYCODE_PROG_RED, prefs().getKeyVoice());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("tag"));
    }

    @Test
    public void bootBroadcastStartsMainActivityOnlyWithSwitchOn() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        // With the boot switch off, the broadcast starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        prefs().putStartBoot(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns; after putStartBoot(true) the
        // broadcast starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
