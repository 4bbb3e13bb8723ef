package main;

import androidx.lifecycle.Observer;

import com.gallero.tivivv.models.M3UItem;
import com.gallero.tivivv.ui.MainActivity;

import java.util.List;

/** Each change of the stored channels becomes the main screen's channels and its list's rows. */
public final class M3uObserver implements Observer<List<M3UItem>> {
    public final MainActivity activity;

    public M3uObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(List<M3UItem> items) {
        activity.setM3UItems(items);
        activity.getMainFragment().getAdapter().setList(items);
    }
}
