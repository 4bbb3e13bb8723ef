package main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.gallero.tivivv.R;

/** Asks whether to leave the main screen: confirm runs clickListener, the other button closes the dialog. */
public final class BackPressDialog extends DialogFragment {
    public View.OnClickListener clickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_back_press, container, false);
        view.findViewById(R.id.btn_exit).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_stay).setOnClickListener(v -> dismiss());
        return view;
    }
}
