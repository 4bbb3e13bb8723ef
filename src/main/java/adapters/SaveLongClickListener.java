/*
 * One long-press listener serves two screens. The constructor overload chosen fixes kind and keeps
 * the activity as an untyped target, and onLongClick casts it back according to kind. Kind 0
 * stores the URL typed in SettingActivity through its view model. Any other kind resets the buffer
 * preferences and writes them back into VideoSettings' three fields.
 */
package adapters;

import android.view.View;

import com.gallero.tivivv.R;
import com.gallero.tivivv.UtilsKt;
import com.gallero.tivivv.models.UrlItem;
import com.gallero.tivivv.sharedPrefs.SharedPrefs;
import com.gallero.tivivv.ui.SettingActivity;
import com.gallero.tivivv.ui.VideoSettings;

public final class SaveLongClickListener implements View.OnLongClickListener {
    public final int kind;
    public final Object target;

    /**
     * kind picks the action in onLongClick: 0 saves SettingActivity's typed URL, 1 resets
     * VideoSettings' buffers.
     */
    public SaveLongClickListener(SettingActivity activity) {
        this.kind = 0;
        this.target = activity;
    }

    public SaveLongClickListener(VideoSettings activity) {
        this.kind = 1;
        this.target = activity;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (kind) {
            case 0:
                saveUrl((SettingActivity) target);
                break;
            default:
                resetBuffers((VideoSettings) target);
                break;
        }
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    // Saves the URL as typed into URL_table, where the saved list shows it.
    public final void saveUrl(SettingActivity activity) {
        // The text goes in exactly as typed, with no trimming.
        String url = activity.editText.getText().toString();
        activity.m3uViewModel.insertUrl(new UrlItem(url));
        UtilsKt.showSuccessToast(activity, activity.getString(R.string.settings_url_saved));
    }

    // Stores the default buffers and shows the stored values.
    public final void resetBuffers(VideoSettings activity) {
        SharedPrefs prefs = SharedPrefs.Companion.getInstance();
        // The defaults are written first and then read back, so the fields show exactly what
        // getMinBufferMs and the other getters now return.
        prefs.setBufferDefault();
        activity.edt_minBufferMs.setText(String.valueOf(prefs.getMinBufferMs()));
        activity.edt_maxBufferMs.setText(String.valueOf(prefs.getMaxBufferMs()));
        activity.edt_bufferForPlaybackMs.setText(String.valueOf(prefs.getBufferForPlaybackMs()));
    }
}
