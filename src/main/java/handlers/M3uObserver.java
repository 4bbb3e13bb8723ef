/*
 * Observer of the stored channels for PlayActivityTwo. Each change is copied into the activity's
 * m3uItems, and that copy is handed to the adapter.
 */
package handlers;

import androidx.lifecycle.Observer;

import com.gallero.tivivv.models.M3UItem;
import com.gallero.tivivv.ui.PlayActivityTwo;

import java.util.ArrayList;
import java.util.List;

/** Puts the stored channels into PlayActivityTwo's list and adapter. */
public final class M3uObserver implements Observer<List<M3UItem>> {
    public final PlayActivityTwo activity;

    public M3uObserver(PlayActivityTwo activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(List<M3UItem> items) {
        // A new ArrayList, so later changes to m3uItems do not alter the list that LiveData
        // delivered.
        activity.m3uItems = new ArrayList<>(items);
        activity.adapter.setItems(activity.m3uItems);
    }
}
