/*
 * Robolectric tests of PlayActivityTwo, a screen with a channel list and two players. setUp starts
 * a local HTTP server with three WAV paths and saves one item. It then builds the activity and
 * swaps its view model's list for two items, waiting until the adapter holds both. The tests click
 * list rows, the channel dialog, the mute and pause buttons and the player views, then check
 * player state, icons and visibility. run steps the main looper's clock so the players' background
 * thread can advance between checks.
 */
package com.gallero.tivivv.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.gallero.tivivv.R;
import com.gallero.tivivv.TestSupport;
import com.gallero.tivivv.models.M3UItem;
import com.gallero.tivivv.sharedPrefs.SharedPrefs;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import dialogs.ChooseDialog;

import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTwoTest {
    /**
     * Server threads add to this list while the test reads it, so it is a synchronized list;
     * streaming it still needs the explicit lock taken in the first test.
     */
    private final List<Map.Entry<String, Headers>> seen = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private ActivityController<PlayActivityTwo> controller;
    private PlayActivityTwo activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        String body = TestSupport.wav();
        // All three paths serve the same body: /0.wav belongs to the saved item, while /1.wav and
        // /2.wav belong to the two list items.
        server = TestSupport.serve(Map.of("/0.wav", body, "/1.wav", body, "/2.wav", body), seen);
        // item builds its URL from server, so the server must be started first; the item is saved
        // before the activity is built, and the first test later expects /0.wav to have been
        // requested.
        SharedPrefs.Companion.getInstance().putM3UItem(item("Saved", "/0.wav"));
        controller = Robolectric.buildActivity(PlayActivityTwo.class).setup();
        activity = controller.get();
        // Clearing before inserting leaves the adapter with exactly the two items below, and setUp
        // waits for a count of 2 because the insert lands later.
        activity.m3uVM.clearList();
        activity.m3uVM.insertItems(List.of(item("One", "/1.wav"), item("Two", "/2.wav")));
        TestSupport.waitFor(() -> activity.adapter.getItemCount() == 2);
    }

    @After
    public void tearDown() {
        // The activity is paused and stopped before the server goes down; stop(0) closes the
        // server without waiting for open exchanges.
        controller.pause().stop();
        server.stop(0);
    }

    private M3UItem item(String name, String path) {
        // The name fills the first three fields, so both the dialog title and the player labels
        // can be checked against it.
        return new M3UItem(name, name, name, "", TestSupport.url(server, path), null);
    }

    // The player's thread waits on SystemClock, which moves only when the main looper idles for a
    // time: the condition is read while the clock stands, then the clock moves one step.
    private static void run(BooleanSupplier condition) throws InterruptedException {
        // 300 rounds of 10 ms steps give the players at most 3 s of looper time, and at least 6 s
        // of real time through the sleeps, before the test fails.
        for (int i = 0; i < 300; i++) {
            // The real-time sleep lets the player thread work before the looper is drained and the
            // condition is read.
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        fail();
    }

    private static int icon(ImageButton button) {
        // The shadow gives the resource id the drawable was loaded from, so icons are compared
        // with R.drawable ids.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachPlayerGetsAChannelThroughTheDialog() throws Exception {
        RecyclerView list = activity.recyclerView;
        // Without an exact 1000x1000 measure and layout the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition returns null.
        int size = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 1000, 1000);
        for (int i = 0; i < 2; i++) {
            // Row i opens the choose dialog: row 0 ("One") is sent to player 1 through play1, and
            // row 1 ("Two") to player 2 through play2.
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            ChooseDialog dialog = (ChooseDialog) ShadowDialog.getLatestDialog();
            assertEquals(i == 0 ? "One" : "Two", ((TextView) dialog.findViewById(R.id.tv_choose_name)).getText().toString());
            (i == 0 ? dialog.play1 : dialog.play2).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals("One", activity.name1.getText().toString());
        assertEquals("Two", activity.name2.getText().toString());
        // Waits until every path has been requested: /0.wav from the saved item, /1.wav and /2.wav
        // from the two choices.
        run(() -> {
            synchronized (seen) {
                return seen.stream().map(Map.Entry::getKey).toList().containsAll(List.of("/0.wav", "/1.wav", "/2.wav"));
            }
        });
        // The players take no controller: the main screen's would come up with dead buttons.
        activity.viewPlay1.performClick();
        assertFalse(activity.viewPlay1.isControllerVisible() || activity.viewPlay2.isControllerVisible());
    }

    @Test
    public void muteAndPauseActOnTheirOwnPlayer() throws Exception {
        activity.mute1.performClick();
        // Muting player 1 sets only its volume to 0; player 2 keeps 1, and the zero delta makes
        // the comparison exact.
        assertEquals(0f, activity.video1.getExoPlayer().getVolume(), 0f);
        assertEquals(1f, activity.video2.getExoPlayer().getVolume(), 0f);
        assertEquals(R.drawable.ic_mute, icon(activity.mute1));
        assertEquals(R.drawable.ic_volume, icon(activity.mute2));
        activity.mute1.performClick();
        assertEquals(1f, activity.video1.getExoPlayer().getVolume(), 0f);
        assertEquals(R.drawable.ic_volume, icon(activity.mute1));

        // Robolectric's audio output takes a whole file at once, so the channel is caught playing
        // right after it starts: pause stops it, a second press starts it.
        activity.video1.play(item("One", "/1.wav"));
        // Waits until the player reports isPlaying before pausing, so the pause press acts on a
        // running channel.
        run(() -> activity.video1.getExoPlayer().isPlaying());
        activity.pause1.performClick();
        assertFalse(activity.video1.getExoPlayer().getPlayWhenReady());
        // The paused player's button shows ic_pause, while the untouched button of player 2 keeps
        // ic_play.
        assertEquals(R.drawable.ic_pause, icon(activity.pause1));
        assertEquals(R.drawable.ic_play, icon(activity.pause2));
        activity.pause1.performClick();
        assertTrue(activity.video1.getExoPlayer().getPlayWhenReady());
        assertEquals(R.drawable.ic_play, icon(activity.pause1));
    }

    @Test
    public void tapOnPlayerOneTogglesTheListAndBackHidesItBeforeLeaving() {
        activity.viewPlay1.performClick();
        // The first tap on player 1 hides the list and the second shows it again.
        assertEquals(View.GONE, activity.recyclerView.getVisibility());
        activity.viewPlay1.performClick();
        assertEquals(View.VISIBLE, activity.recyclerView.getVisibility());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown is called directly: the first back press only hides the visible list, and the
        // second, with the list gone, finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(View.GONE, activity.recyclerView.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
