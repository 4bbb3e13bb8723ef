package viewmodel;

import com.gallero.tivivv.models.M3UItem;

import java.util.ArrayList;

/**
 * Stores a parsed playlist. The view model queues the write behind an earlier clearList().
 */
public final class ListUpdateRunnable implements Runnable {
    public final ArrayList<M3UItem> items;
    public final M3uViewModel viewModel;

    public ListUpdateRunnable(ArrayList<M3UItem> items, M3uViewModel viewModel) {
        this.items = items;
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        viewModel.insertItems(items);
    }
}
