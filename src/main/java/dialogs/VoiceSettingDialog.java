/*
 * A dialog fragment that becomes the key listener of its own Dialog. On the first key-down it
 * saves that key code to SharedPrefs as the voice key, confirms it in a toast showing the code,
 * and closes.
 */
package dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.gallero.tivivv.R;
import com.gallero.tivivv.UtilsKt;
import com.gallero.tivivv.sharedPrefs.SharedPrefs;

/** Stores the next key pressed as the key that starts voice search. */
public final class VoiceSettingDialog extends DialogFragment implements DialogInterface.OnKeyListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // DialogFragment creates its Dialog before onCreateView, so requireDialog succeeds here.
        // Hooking the Dialog catches keys before its default handling.
        requireDialog().setOnKeyListener(this);
        return inflater.inflate(R.layout.dialog_voice_setting, container, false);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Key-up events return false and pass on, so each press is stored once, on its down event.
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        // Any key code is accepted. Because this listener returns true before the Dialog handles
        // keys, pressing back saves the back key instead of cancelling.
        SharedPrefs.Companion.getInstance().putKeyVoice(keyCode);
        UtilsKt.showSuccessToast(requireContext(), getString(R.string.settings_voice_saved, keyCode));
        dismiss();
        return true;
    }
}
