/*
 * Click handler for the two link options on a dialog from SettingActivity. One option stores url
 * as the user's list at once and updates the label. The other hands url to a DownloadDialog, which
 * stores it only after a successful download. The dialog is closed either way.
 */
package listeners;

import android.app.Dialog;
import android.view.View;

import com.gallero.tivivv.R;
import com.gallero.tivivv.sharedPrefs.SharedPrefs;
import com.gallero.tivivv.ui.SettingActivity;

import dialogs.DownloadDialog;

public final class LinkButtonListener implements View.OnClickListener {
    public final int kind;
    public final SettingActivity activity;
    public final String url;
    public final Dialog dialog;

    /**
     * kind picks the action in onClick: 0 sets url as the list without downloading it, 1 downloads
     * it. Both close the dialog.
     */
    public LinkButtonListener(SettingActivity activity, String url, Dialog dialog, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.url = url;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View it) {
        // Every kind other than 0 takes the download path.
        switch (kind) {
            case 0:
                SharedPrefs.Companion.getInstance().putListUser(url);
                // Uses the same label text that DownloadDialog.store writes for a URL other than
                // the built-in one.
                activity.tvUrlUser.setText(activity.getString(R.string.list_use) + url);
                break;
            default:
                // false marks url as a network address, so DownloadDialog downloads it rather than
                // opening a local file.
                new DownloadDialog(activity.m3uViewModel, url, activity.tvUrlUser, false).show(activity.getSupportFragmentManager(), "tag");
                break;
        }
        // Closes this dialog straight after showing the DownloadDialog. The download carries on in
        // that fragment.
        dialog.dismiss();
    }
}
