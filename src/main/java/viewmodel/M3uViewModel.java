/*
 * View model over M3uRepository. Channel rows are read as loadedData, and URLs through the
 * repository's LiveData. Each write method only queues its DAO call on the shared single-thread
 * WRITES executor and returns at once. Writes therefore never block the caller and keep their call
 * order; for example, clearList followed by insertItems always deletes first.
 */
package viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.gallero.tivivv.models.M3UItem;
import com.gallero.tivivv.models.UrlItem;

import java.util.List;

public final class M3uViewModel extends AndroidViewModel {
    public final M3uRepository repository;
    public final LiveData<List<M3UItem>> loadedData;

    public M3uViewModel(Application application) {
        super(application);
        repository = new M3uRepository(application);
        // Created once per view model, so every observer of loadedData shares the same Room query.
        loadedData = repository.dao.getAllItems();
    }

    public void clearList() {
        // Nothing reports completion. Observers of loadedData see the empty table once Room emits.
        M3uRepository.WRITES.execute(() -> repository.dao.deleteAllItems());
    }

    public void insertItems(List<M3UItem> items) {
        M3uRepository.WRITES.execute(() -> repository.dao.insertItems(items));
    }

    public void insertUrl(UrlItem item) {
        M3uRepository.WRITES.execute(() -> repository.dao.insertUrl(item));
    }

    public void deleteUrl(UrlItem item) {
        M3uRepository.WRITES.execute(() -> repository.dao.deleteUrl(item));
    }
}
