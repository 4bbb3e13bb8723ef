package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.gallero.tivivv.R;

/** Asks whether to leave while no playlist is set: confirm runs listener, cancel closes the dialog. */
public final class ConfirmDialog extends DialogFragment {
    public View.OnClickListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm, container, false);
        view.findViewById(R.id.btn_confirm).setOnClickListener(listener);
        view.findViewById(R.id.btn_confirm_cancel).setOnClickListener(v -> dismiss());
        return view;
    }
}
