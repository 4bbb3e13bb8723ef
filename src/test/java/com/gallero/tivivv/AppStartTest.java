/*
 * Robolectric test of MainActivity start-up with no user playlist set. After TestSupport.reset,
 * only a channel is stored, and no list URL. The test checks that the activity launches
 * SettingActivity for a result, with request code 22.
 */
package com.gallero.tivivv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.gallero.tivivv.models.M3UItem;
import com.gallero.tivivv.sharedPrefs.SharedPrefs;
import com.gallero.tivivv.ui.MainActivity;
import com.gallero.tivivv.ui.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() throws Exception {
        // Called before each test so it starts from the state TestSupport.reset leaves.
        TestSupport.reset();
    }

    @Test
    public void withNoPlaylistTheMainScreenSendsTheUserToSettings() {
        // Only a channel is put into SharedPrefs, and no list URL. Compare ExoPlayTest.start,
        // which also sets a list and so stays on the main screen.
        SharedPrefs.Companion.getInstance().putM3UItem(new M3UItem("Channel 1", "c1", "One", null, "http://127.0.0.1:9/one.m3u8", null));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records activities started for a result instead of launching them, and this
        // takes the next one.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), started.intent.getComponent().getClassName());
        // 22 is the request code whose RESULT_OK, sent by PlayerClickListener.leave, also finishes
        // MainActivity.
        assertEquals(22, started.requestCode);
    }
}
