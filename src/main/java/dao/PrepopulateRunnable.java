package dao;

import com.gallero.tivivv.database.M3UDatabase;
import com.gallero.tivivv.models.UrlItem;
import com.gallero.tivivv.sharedPrefs.SharedPrefs;

/**
 * Puts the built-in list URL into URL_table of a newly created database.
 */
public final class PrepopulateRunnable implements Runnable {
    public static final PrepopulateRunnable INSTANCE = new PrepopulateRunnable();

    private PrepopulateRunnable() {
    }

    @Override
    public void run() {
        M3UDatabase.instance.m3uDao().insertUrl(new UrlItem(SharedPrefs.urlList));
    }
}
