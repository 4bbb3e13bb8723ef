/*
 * Handles the taps on VideoSettings' controls with one listener class, picking the work by the
 * kind fixed at construction. Each tap reads the activity's fields at that moment, then either
 * writes to the SharedPrefs singleton or calls VideoSettings' own save methods. The buffer save
 * parses three text fields. The restart path ends the activity with RESULT_OK so its caller can
 * act on it.
 */
package actions;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.gallero.tivivv.R;
import com.gallero.tivivv.UtilsKt;
import com.gallero.tivivv.sharedPrefs.SharedPrefs;
import com.gallero.tivivv.ui.VideoSettings;

public final class VideoSettingsClickListener implements View.OnClickListener {
    public final int kind;
    public final VideoSettings activity;

    /**
     * kind picks the control: 0 info, 1 save buffers, 2 background play, 3 and 4 view type,
     * 5 to 7 renderer mode, 8 restart.
     */
    public VideoSettingsClickListener(VideoSettings activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        // Cases that share a body (3 and 4, 5 to 7) save the same setting. The default branch
        // takes 8 and also any kind outside 0 to 7, so an unlisted value restarts.
        switch (kind) {
            case 0:
                showBufferInfo(it);
                break;
            case 1:
                saveBuffers(it);
                break;
            case 2:
                // If this listener sits on the switch itself, Android toggles the switch before
                // onClick runs, so isChecked gives the new state.
                SharedPrefs.Companion.getInstance().putPlayBackground(activity.sw_play_background.isChecked());
                break;
            case 3:
            case 4:
                activity.saveViewType();
                break;
            case 5:
            case 6:
            case 7:
                activity.saveRendererMode();
                break;
            default:
                restart(it);
                break;
        }
    }

    public final void showBufferInfo(View it) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.vs_buffer_info)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    // A field that is not a number throws NumberFormatException.
    public final void saveBuffers(View it) {
        SharedPrefs prefs = SharedPrefs.Companion.getInstance();
        // Values are stored in field order. If the max or playback text fails to parse, the values
        // before it are already saved, and no toast shows.
        prefs.putMinBufferMs(Integer.parseInt(activity.edt_minBufferMs.getText().toString()));
        prefs.putMaxBufferMs(Integer.parseInt(activity.edt_maxBufferMs.getText().toString()));
        prefs.putBufferForPlaybackMs(Integer.parseInt(activity.edt_bufferForPlaybackMs.getText().toString()));
        UtilsKt.showSuccessToast(activity, activity.getString(R.string.vs_saved));
    }

    // MainActivity receives RESULT_OK for request 101 and starts itself again.
    public final void restart(View it) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
