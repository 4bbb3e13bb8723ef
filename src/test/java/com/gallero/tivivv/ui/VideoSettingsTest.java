/*
 * Robolectric tests of VideoSettings, each opening a fresh activity so that values read back prove
 * they were stored. They cover the buffer fields (save, reload, reset to defaults by a long
 * press), the background-play switch, and the view-type and renderer-mode choices that show the
 * restart button. The last test also feeds the restart result to MainActivity and checks that it
 * schedules an alarm and finishes.
 */
package com.gallero.tivivv.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.gallero.tivivv.R;
import com.gallero.tivivv.TestSupport;
import com.gallero.tivivv.models.M3UItem;
import com.gallero.tivivv.sharedPrefs.SharedPrefs;
import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoSettingsTest {
    private SharedPrefs prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Read after reset, so each test starts from the stored defaults.
        prefs = SharedPrefs.Companion.getInstance();
    }

    private static VideoSettings open() {
        // Each call builds a new activity, whose fields load from the prefs.
        return Robolectric.buildActivity(VideoSettings.class).setup().get();
    }

    @Test
    public void buffersExplainedSavedReadBackAndReset() {
        VideoSettings a = open();
        a.iv_info_video_buffer.performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        // The info dialog shows its text in the standard android.R.id.message view.
        assertEquals(a.getString(R.string.vs_buffer_info), ((TextView) info.findViewById(android.R.id.message)).getText().toString());
        a.edt_minBufferMs.setText("5000");
        a.edt_maxBufferMs.setText("60000");
        a.edt_bufferForPlaybackMs.setText("1000");
        a.save.performClick();
        assertNotNull(ShadowToast.getLatestToast());
        VideoSettings b = open();
        assertEquals(List.of("5000", "60000", "1000"), List.of(b.edt_minBufferMs.getText().toString(),
                b.edt_maxBufferMs.getText().toString(), b.edt_bufferForPlaybackMs.getText().toString()));
        // A long press on save puts back 2500, 180000 and 2500 ms and refreshes the fields, as the
        // max field shows.
        b.save.performLongClick();
        assertEquals(List.of(2500, 180000, 2500), List.of(prefs.getMinBufferMs(), prefs.getMaxBufferMs(), prefs.getBufferForPlaybackMs()));
        assertEquals("180000", b.edt_maxBufferMs.getText().toString());
    }

    @Test
    public void backgroundSwitchIsStored() {
        open().sw_play_background.performClick();
        assertTrue(prefs.isPlayBackground());
        assertTrue(open().sw_play_background.isChecked());
    }

    @Test
    public void viewTypeAndRendererModePersistAndShowRestart() {
        VideoSettings a = open();
        // The restart button stays hidden until a view-type or renderer choice is made.
        assertEquals(View.GONE, a.restart.getVisibility());
        a.texture_view.performClick();
        assertTrue(prefs.isTexture_view());
        assertEquals(a.getString(R.string.texture_view), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.restart.getVisibility());
        a.mode_on.performClick();
        // Choosing mode_on stores extension renderer mode 1.
        assertEquals(1, prefs.getExtensionRenderer());
        VideoSettings b = open();
        assertTrue(b.texture_view.isChecked());
        assertTrue(b.mode_on.isChecked());
    }

    @Test
    public void restartReturnsOkAndMainActivityRestarts() throws Exception {
        VideoSettings a = open();
        a.restart.performClick();
        // Restart sets RESULT_OK and finishes, which MainActivity handles below.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        // A header-only list and an empty video give MainActivity a list URL and a saved item to
        // load during setup.
        HttpServer server = TestSupport.serve(Map.of("/list.m3u", "#EXTM3U\n", "/v.mp4", ""), null);
        prefs.putListUser(TestSupport.url(server, "/list.m3u"));
        prefs.putM3UItem(new M3UItem("1", "v", "Local", "", TestSupport.url(server, "/v.mp4"), null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Called directly with request code 101 and RESULT_OK, the result VideoSettings' restart
        // returns.
        main.onActivityResult(101, Activity.RESULT_OK, null);
        assertNotNull(shadowOf(main.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        assertTrue(main.isFinishing());
        // Stopped here because this class has no tearDown.
        server.stop(0);
    }
}
