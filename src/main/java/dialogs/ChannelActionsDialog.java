/*
 * Inflates a one-button dialog for a single channel. The caller fills channelItem first, its name
 * becomes the title, and clicks on the send button go to an ActionClickListener built from this
 * fragment and that button.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.gallero.tivivv.R;
import com.gallero.tivivv.models.M3UItem;

import app.player.ActionClickListener;

/** Actions for one channel of the main list: send hands it to the other player app. */
public final class ChannelActionsDialog extends DialogFragment {
    /**
     * Set before the fragment is shown. onCreateView calls getItemName on it with no null check,
     * so an unset item throws a NullPointerException there.
     */
    public M3UItem channelItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_channel_actions, container, false);
        TextView name = view.findViewById(R.id.tv_channel_name);
        name.setText(channelItem.getItemName());
        View button = view.findViewById(R.id.btn_send);
        // The listener gets this fragment as well as the button it is attached to.
        button.setOnClickListener(new ActionClickListener(this, button));
        return view;
    }
}
