/*
 * Channel rows and saved URLs are read as LiveData and written by M3UDao_Impl, which re-queries a
 * list whenever its table changes.
 */
package dao;

import androidx.lifecycle.LiveData;

import com.gallero.tivivv.models.M3UItem;
import com.gallero.tivivv.models.UrlItem;

import java.util.List;

public interface M3UDao {
    LiveData<List<M3UItem>> getAllItems();

    /** A row with the same itemChannel is replaced. */
    void insertItems(List<M3UItem> items);

    void deleteAllItems();

    LiveData<List<UrlItem>> getAllUrls();

    void insertUrl(UrlItem item);

    void deleteUrl(UrlItem item);
}
