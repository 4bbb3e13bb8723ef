/*
 * Drives MainActivity under Robolectric against a local HTTP server serving short WAV clips and a
 * three-channel playlist. It covers start-up resume, search, list focus, remote keys, number
 * entry, voice search, player controls, channel intents, back handling, leaving and sending a
 * channel. setUp resets singletons and fills the served files and preferences before any activity
 * exists. start() builds the activity and waits for the downloaded list. Most checks read the
 * playing name from the title TextView or the static ExoPlay player, and tearDown finishes the
 * lifecycle and stops the server.
 */
package com.gallero.tivivv.ui;

import static android.os.Looper.getMainLooper;
import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.speech.RecognizerIntent;
import android.support.v4.media.MediaMetadataCompat;
import android.view.*;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gallero.tivivv.ExoPlay.ExoPlay;
import com.gallero.tivivv.R;
import com.gallero.tivivv.TestSupport;
import com.gallero.tivivv.adapter.CenterLayoutManager;
import com.gallero.tivivv.models.M3UItem;
import com.gallero.tivivv.sharedPrefs.SharedPrefs;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import media.MetadataProvider;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A ConcurrentHashMap because the server's handler thread reads it while the test thread
     * writes it; it is filled after serve() because the URLs need the server's port.
     */
    private final Map<String, String> files = new ConcurrentHashMap<>();
    private HttpServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SharedPrefs prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.serve(files, null);
        // Every clip is the same 8 s WAV, so the player loads real media; "s" is the saved channel
        // and a, b, c are the playlist entries.
        for (String name : List.of("s", "a", "b", "c")) files.put("/" + name + ".wav", TestSupport.wav());
        // The header's url-tvg and the version attribute are expected to end up in preferences as
        // the EPG URL and "7"; two of the three names contain "News".
        files.put("/list.m3u", "#EXTM3U url-tvg=\"" + url("/epg.xml") + "\"\n#PLAYLISTINF: version=\"7\"\n"
                + "#EXTINF:-1,Alpha News\n" + url("/a.wav") + "\n#EXTINF:-1,Beta Sport\n" + url("/b.wav")
                + "\n#EXTINF:-1,Gamma News\n" + url("/c.wav") + "\n");
        prefs = SharedPrefs.Companion.getInstance();
        prefs.putListUser(url("/list.m3u"));
        // The tests expect the playlist at list.m3u to be fetched at start with auto update on.
        prefs.putAutoUpdate(true);
        // This saved channel is what plays before any list entry is chosen.
        prefs.putM3UItem(new M3UItem("Channel 0", "s", "Saved", null, url("/s.wav"), null));
    }

    @After
    public void tearDown() {
        // controller is null if start never ran or the test already destroyed the activity itself.
        if (controller != null) controller.pause().stop().destroy();
        server.stop(0);
    }

    private String url(String path) {
        return TestSupport.url(server, path);
    }

    private void start(Intent intent) throws Exception {
        // A plain ACTION_MAIN intent stands for a normal launch when no intent is given.
        controller = Robolectric.buildActivity(MainActivity.class, intent == null ? new Intent(Intent.ACTION_MAIN) : intent).setup();
        activity = controller.get();
        waitForList();
    }

    // An earlier test's rows may show first
    private void waitForList() throws Exception {
        TestSupport.waitFor(() -> fragment().getAdapter().getItemCount() == 3
                && activity.getM3UItems().get(0).getItemUrl().equals(url("/a.wav")));
    }

    private MainFragment fragment() {
        return activity.getMainFragment();
    }

    private String playing() {
        return activity.getTvNameChannel().getText().toString();
    }

    private void key(int code) {
        // Calls onKeyDown directly, so the key goes to the activity without passing through the
        // focused view.
        activity.onKeyDown(code, new KeyEvent(ACTION_DOWN, code));
    }

    private void idle(long ms) {
        // idleFor moves the looper's clock forward and runs the delayed tasks that fall due, such
        // as the number-entry timeout, without real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Measures and lays out the list at 1000x1000 px so it creates view holders; otherwise
     * findViewHolderForAdapterPosition would find none.
     */
    private View row(int i) {
        RecyclerView list = fragment().getRecyclerView();
        int size = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private DialogFragment dialog() {
        // Idling first lets pending fragment transactions commit, so a dialog just shown or
        // dismissed is found or gone under "tag".
        shadowOf(getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag");
    }

    @Test
    public void startResumesSavedChannelAndListsDownload() throws Exception {
        // 1500 ms is saved as the resume position; only create() runs before the asserts, because
        // the seek and the reset to 0 are expected during creation.
        prefs.putPosition(1500);
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).create();
        activity = controller.get();
        assertEquals("Saved", playing());
        assertEquals(1500, ExoPlay.exoPlayer.getCurrentPosition());
        assertEquals(0, prefs.getPosition());
        // Finishes the lifecycle, then waits for the playlist download before checking the header
        // values it saved.
        controller.start().postCreate(null).resume().visible();
        waitForList();
        assertEquals(url("/epg.xml"), prefs.getUrlEPG());
        assertEquals("7", prefs.getVersion());
    }

    @Test
    public void searchClearAndTap() throws Exception {
        start(null);
        MainFragment fragment = fragment();
        // The filter ignores case: "NEWS" keeps Alpha News and Gamma News, so 2 rows.
        fragment.getSearchView().setText("NEWS");
        assertEquals(2, fragment.getAdapter().getItemCount());
        // The clear button empties the query, and all 3 rows come back.
        fragment.requireView().findViewById(R.id.searchViewNull).performClick();
        assertEquals(3, fragment.getAdapter().getItemCount());
        // Row 1 is Beta Sport, which becomes the current index 1.
        row(1).performClick();
        assertEquals("Beta Sport", playing());
        assertEquals(url("/b.wav"), ExoPlay.urlString);
        assertEquals(1, activity.getCurrentIndex());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeGridFocusAndUpDownBounds() throws Exception {
        start(null);
        CenterLayoutManager layout = (CenterLayoutManager) fragment().getRecyclerView().getLayoutManager();
        // The land qualifier gives a horizontal grid of 4 spans.
        assertEquals(RecyclerView.HORIZONTAL, layout.getOrientation());
        assertEquals(4, layout.getSpanCount());
        View row = row(2);
        // Calling the focus listener directly is expected to start a smooth scroll that brings the
        // row toward the centre.
        row.getOnFocusChangeListener().onFocusChange(row, true);
        assertTrue(layout.isSmoothScrolling());
        row(0).performClick(); // also closes the list, which takes the keys
        assertEquals(View.GONE, activity.getListLayout().getVisibility());
        // Trace from index 0: DOWN stays at 0, UP goes to 1, two more UPs reach 2 and stay there,
        // and DOWN returns to 1, so both ends are bounds.
        key(KEYCODE_DPAD_DOWN);
        assertEquals("Alpha News", playing());
        key(KEYCODE_DPAD_UP);
        assertEquals("Beta Sport", playing());
        key(KEYCODE_DPAD_UP);
        key(KEYCODE_DPAD_UP);
        assertEquals("Gamma News", playing());
        key(KEYCODE_DPAD_DOWN);
        assertEquals("Beta Sport", playing());
    }

    @Test
    @Config(qualifiers = "land")
    public void numberEntryAndVoiceSearch() throws Exception {
        prefs.putKeyVoice(KEYCODE_SEARCH);
        start(null);
        // Back first hides the list, so the keys below go to the activity.
        activity.onBackPressed();
        TextView number = activity.getTvOptionChannel();
        key(KEYCODE_3);
        // One digit shows padded to two places.
        assertEquals("03", number.getText().toString());
        // Centre confirms at once; numbers count from 1, so 3 is index 2, Gamma News.
        key(KEYCODE_DPAD_CENTER);
        assertEquals("Gamma News", playing());
        assertEquals(View.GONE, number.getVisibility());
        idle(5000); // the timeout finds the number handled: no controller toggle
        assertFalse(activity.getPlayerView().isControllerVisible());

        // 9 is beyond the three channels, so a toast appears and the channel stays.
        key(KEYCODE_9);
        key(KEYCODE_DPAD_CENTER);
        assertEquals(activity.getString(R.string.no_channel), ShadowToast.getTextOfLatestToast());
        assertEquals("Gamma News", playing());

        key(KEYCODE_2);
        // A lone digit with no confirm plays channel 2 after the timeout.
        idle(5000);
        assertEquals("Beta Sport", playing());
        key(KEYCODE_DPAD_DOWN); // steps from the channel chosen by number
        assertEquals("Alpha News", playing());

        key(KEYCODE_1);
        key(KEYCODE_2);
        // DEL removes the last digit, 12 becoming 01; the test expects it played within 3.1 s of
        // the last key.
        key(KEYCODE_DEL);
        assertEquals("01", number.getText().toString());
        idle(3100);
        assertEquals("Alpha News", playing());

        // With RECORD_AUDIO granted and SEARCH set as the voice key, the key is expected to start
        // recognition for result with request code 111.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        key(KEYCODE_SEARCH);
        assertEquals(111, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // The result is fed back directly; lowercase "gamma news" matches Gamma News regardless of
        // case.
        activity.onActivityResult(111, Activity.RESULT_OK, spoken("gamma news"));
        assertEquals("Gamma News", playing());
        key(KEYCODE_DPAD_DOWN); // steps from the channel chosen by voice
        assertEquals("Beta Sport", playing());
        activity.onActivityResult(111, Activity.RESULT_OK, spoken("delta"));
        assertEquals(activity.getString(R.string.no_channel), ShadowToast.getTextOfLatestToast());
        // With the list showing, spoken text goes into the search box instead of choosing a
        // channel.
        activity.getListLayout().setVisibility(View.VISIBLE);
        activity.onActivityResult(111, Activity.RESULT_OK, spoken("beta"));
        assertEquals("beta", fragment().getSearchView().getText().toString());
    }

    private static Intent spoken(String text) {
        // Wraps one recognised phrase in the EXTRA_RESULTS list that a recogniser returns.
        return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of(text)));
    }

    @Test
    public void playerControls() throws Exception {
        start(null);
        PlayerView player = activity.getPlayerView();
        // The poll also advances the looper clock by 100 ms each round, so loading can finish and
        // hide the progress bar; for this clip the seek bar shows and the live icon stays hidden.
        TestSupport.waitFor(() -> { idle(100); return activity.getProgressBar().getVisibility() == View.GONE; });
        assertEquals(View.VISIBLE, player.findViewById(R.id.exo_progress).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.ic_live_streaming).getVisibility());
        // Choosing a channel starts loading again, so the progress bar shows.
        row(0).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.getProgressBar().getVisibility());

        activity.getLayoutRoot().performClick();
        assertTrue(player.isControllerVisible());
        player.findViewById(R.id.exo_pause).performClick();
        assertFalse(ExoPlay.exoPlayer.getPlayWhenReady());
        player.findViewById(R.id.exo_play).performClick();
        assertTrue(ExoPlay.exoPlayer.getPlayWhenReady());
        // The ratio button is expected to switch the player to fill mode.
        player.findViewById(R.id.exo_ratio).performClick();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, player.getResizeMode());
        player.findViewById(R.id.exo_list).performClick();
        assertEquals(View.GONE, activity.getListLayout().getVisibility());
        // The fullscreen icon requests landscape orientation.
        player.findViewById(R.id.exo_fullscreen_icon).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        activity.toggleController();
        assertFalse(player.isControllerVisible());
    }

    @Test
    public void channelIntentPlaysAndFeedsTheMediaSession() throws Exception {
        // The channel intent carries its icon as an inline base64 data URI, from which the media
        // session art is expected to be built.
        start(channel("Remote", "/c.wav").putExtra("itemIcon", "data:image/png;base64,"
                + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        assertEquals("Remote", playing());
        // The metadata provider is installed asynchronously, so the test polls the private field
        // until it holds a MetadataProvider.
        TestSupport.waitFor(() -> provider() instanceof MetadataProvider);
        MediaMetadataCompat metadata = ((MetadataProvider) provider()).getMetadata(ExoPlay.exoPlayer);
        assertEquals("Remote", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertNotNull(metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ART));
        // A new channel intent on the running activity switches playback and saves the channel as
        // the one to resume.
        controller.newIntent(channel("Other", "/b.wav"));
        assertEquals("Other", playing());
        assertEquals("Other", prefs.getM3UItem().getItemName());
        // An ACTION_VIEW intent is expected to be ignored, leaving the current channel.
        controller.newIntent(new Intent(Intent.ACTION_VIEW).putExtra("itemName", "Ignored"));
        assertEquals("Other", playing());
    }

    private Object provider() {
        try {
            // mediaMetadataProvider is private in MediaSessionConnector, so reflection reads it,
            // and any lookup failure becomes an AssertionError that fails the test.
            Field field = MediaSessionConnector.class.getDeclaredField("mediaMetadataProvider");
            field.setAccessible(true);
            return field.get(activity.getMediaSessionConnector());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private Intent channel(String name, String path) {
        // Builds an intent with the custom action the activity treats as a channel request, plus
        // the channel's name and URL.
        return new Intent("android.intent.action.DLTIVI").putExtra("itemName", name).putExtra("itemUrl", url(path));
    }

    @Test
    @Config(qualifiers = "land")
    public void backUnwindsThenAsks() throws Exception {
        start(null);
        // Back unwinds step by step: it hides the list, then the controller, and only then shows
        // the exit dialog.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.getListLayout().getVisibility());
        activity.toggleController();
        activity.onBackPressed();
        assertFalse(activity.getPlayerView().isControllerVisible());
        activity.onBackPressed();
        // Stay only dismisses the dialog, which the null check then confirms; Exit finishes the
        // activity.
        dialog().requireView().findViewById(R.id.btn_stay).performClick();
        assertNull(dialog());
        activity.onBackPressed();
        dialog().requireView().findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingAndDestroy() throws Exception {
        start(null);
        // With background play off, leaving pauses the player; with it on, leaving enters
        // picture-in-picture.
        controller.userLeaving();
        assertFalse(ExoPlay.exoPlayer.getPlayWhenReady());
        prefs.putPlayBackground(true);
        controller.userLeaving();
        assertTrue(activity.isInPictureInPictureMode());
        // A file put in the cache dir is expected to be deleted when the activity is destroyed.
        File cached = new File(activity.getCacheDir(), "chunk");
        assertTrue(cached.createNewFile());
        controller.pause().stop().destroy();
        // Cleared so tearDown does not run the lifecycle a second time.
        controller = null;
        assertFalse(cached.exists());
    }

    @Test
    public void longPressSendsChannel() throws Exception {
        start(null);
        row(0).performLongClick();
        // Send is expected to start an activity with the send action and the channel's name and
        // URL, then dismiss the dialog.
        dialog().requireView().findViewById(R.id.btn_send).performClick();
        Intent sent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.dinhlap.mitv.Tivi", sent.getAction());
        assertEquals("Alpha News", sent.getStringExtra("itemName"));
        assertEquals(url("/a.wav"), sent.getStringExtra("itemUrl"));
        assertNull(dialog());

        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // the second send shows the error toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        row(0).performLongClick();
        dialog().requireView().findViewById(R.id.btn_send).performClick();
        assertEquals(activity.getString(R.string.send_hometv_error), ShadowToast.getTextOfLatestToast());
    }
}
