/*
 * Observer for the LiveData of saved URLs. Each emission passes the whole current list to
 * SettingActivity's urlAdapter.
 */
package dialogs;

import androidx.lifecycle.Observer;

import com.gallero.tivivv.models.UrlItem;
import com.gallero.tivivv.ui.SettingActivity;

import java.util.List;

/** Shows the saved list URLs of URL_table in SettingActivity's list. */
public final class M3uObserver implements Observer<List<UrlItem>> {
    public final SettingActivity activity;

    public M3uObserver(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(List<UrlItem> urlItems) {
        // Gets the complete list on every change, not a difference, so setItems replaces
        // everything the adapter held.
        activity.urlAdapter.setItems(urlItems);
    }
}
