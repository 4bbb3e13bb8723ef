/*
 * Click handler on a confirmation dialog. It queues removal of one saved UrlItem through
 * SettingActivity's view model, then closes the dialog.
 */
package listeners;

import android.app.Dialog;
import android.view.View;

import com.gallero.tivivv.models.UrlItem;
import com.gallero.tivivv.ui.SettingActivity;

/** Deletes the saved URL from URL_table and closes the dialog that asked. */
public final class DeleteUrlListener implements View.OnClickListener {
    public final SettingActivity activity;
    public final UrlItem item;
    public final Dialog dialog;

    public DeleteUrlListener(SettingActivity activity, UrlItem item, Dialog dialog) {
        this.activity = activity;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View it) {
        // Only queues the delete on M3uRepository's single write thread. The dialog closes
        // straight away without waiting for the row to go.
        activity.m3uViewModel.deleteUrl(item);
        dialog.dismiss();
    }
}
