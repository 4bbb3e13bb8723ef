/*
 * Click handler for one option of ChooseDialog. It starts the dialog's channel in
 * PlayActivityTwo's first or second player, chosen by index, then closes the dialog.
 */
package listeners;

import android.view.View;

import com.gallero.tivivv.models.M3UItem;
import com.gallero.tivivv.ui.PlayActivityTwo;

import dialogs.ChooseDialog;

public final class PlayOptionClickListener implements View.OnClickListener {
    public final int index;
    public final PlayActivityTwo activity;
    /**
     * The channel the dialog was opened for. Both option listeners of one dialog share it.
     */
    public final M3UItem item;
    public final ChooseDialog dialog;

    /**
     * index 0 plays the channel in player 1, any other value in player 2.
     */
    public PlayOptionClickListener(PlayActivityTwo activity, M3UItem item, ChooseDialog dialog, int index) {
        this.index = index;
        this.activity = activity;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View it) {
        switch (index) {
            case 0:
                activity.video1.play(item);
                break;
            default:
                activity.video2.play(item);
                break;
        }
        // Dismissed only after play returns, so the chosen player has already been handed the
        // item.
        dialog.dismiss();
    }
}
