package main;

import android.view.KeyEvent;
import android.view.View;

import com.gallero.tivivv.ui.MainActivity;

/**
 * Runs 5 s after the last digit (3 s after DEL): the typed number is handled as if centre were
 * pressed. After a centre press the number is already handled and hidden, so nothing happens.
 */
public final class OptionChannelRunnable implements Runnable {
    public final MainActivity activity;

    public OptionChannelRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.getTvOptionChannel().getVisibility() == View.VISIBLE) {
            activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        }
    }
}
