/*
 * Callbacks for a playlist download that MainFragment started. On success, the file named fileName
 * is read from the app's files directory and parsed. Any EPG URL and version are saved, and the
 * items go to MainFragment.refreshPlaylist. A read error and a download error both end in the same
 * error toast.
 */
package listeners;

import android.content.Context;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.gallero.tivivv.R;
import com.gallero.tivivv.UtilsKt;
import com.gallero.tivivv.models.M3UParser;
import com.gallero.tivivv.models.M3UPlaylist;
import com.gallero.tivivv.sharedPrefs.SharedPrefs;
import com.gallero.tivivv.ui.MainFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** MainFragment's playlist download: the downloaded file replaces the stored channels. */
public final class ListDownloadListener implements OnDownloadListener {
    public final MainFragment fragment;
    /**
     * Must equal the name the download was saved under in getFilesDir, since onDownloadComplete
     * opens exactly that file.
     */
    public final String fileName;

    public ListDownloadListener(MainFragment fragment, String fileName) {
        this.fragment = fragment;
        this.fileName = fileName;
    }

    @Override
    public void onDownloadComplete() {
        // requireContext throws IllegalStateException if the fragment is no longer attached when
        // the download finishes.
        Context context = fragment.requireContext();
        // try-with-resources closes the stream whether parsing succeeds or throws.
        try (InputStream stream = new FileInputStream(new File(context.getFilesDir(), fileName))) {
            M3UPlaylist playlist = new M3UParser().parses(context, stream);
            // The playlist's url-tvg and version are kept only where the file has them.
            if (playlist.getUrlEPG() != null) {
                SharedPrefs.Companion.getInstance().putUrlEPG(playlist.getUrlEPG());
            }
            if (playlist.getPlaylistVersion() != null) {
                SharedPrefs.Companion.getInstance().putVersion(playlist.getPlaylistVersion());
            }
            MainFragment.refreshPlaylist(fragment, playlist.getPlaylistItems());
        } catch (IOException e) {
            // Only an IOException leads here. No preference or playlist change has been made at
            // that point unless the error came from refreshPlaylist.
            UtilsKt.showErrorToast(context, fragment.getString(R.string.main_download_error));
        }
    }

    @Override
    public void onError(Error error) {
        // A failed download shows the same message as a failed read, so the user cannot tell the
        // two apart.
        UtilsKt.showErrorToast(fragment.requireContext(), fragment.getString(R.string.main_download_error));
    }
}
