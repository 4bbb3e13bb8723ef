/*
 * Two paths lead into one parse step. For a local file, onViewCreated starts a worker thread at
 * once. For a URL, PRDownloader saves the playlist into the app's files directory, and
 * onDownloadComplete then starts the thread. run parses on that thread and posts either store or
 * fail to the main looper, where the view model writes and the preferences and label change. Both
 * end paths close with dismissAllowingStateLoss, because they can arrive after the host activity
 * has saved its state.
 */
package dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.gallero.tivivv.R;
import com.gallero.tivivv.UtilsKt;
import com.gallero.tivivv.models.M3UParser;
import com.gallero.tivivv.models.M3UPlaylist;
import com.gallero.tivivv.sharedPrefs.SharedPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import viewmodel.M3uViewModel;

/**
 * Shows progress while a playlist is downloaded (or, when isFile, read from the local path in url),
 * then replaces the stored channels with it and makes url the list in use.
 */
public final class DownloadDialog extends DialogFragment implements OnDownloadListener, Runnable {
    /**
     * Every URL download uses this same name in the files directory, and run then reads it back
     * through file.
     */
    private static final String FILE_NAME = "setting_list.m3u";
    public final M3uViewModel viewModel;
    public final String url;
    public final TextView tvUrlUser;
    public final boolean isFile;
    /**
     * Bound to the main looper so that store and fail run on the UI thread, which is required
     * because they touch tvUrlUser and show toasts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The application context, taken once in onViewCreated. The later callbacks can then show
     * toasts and read strings without calling requireContext.
     */
    private Context context;
    /**
     * Always assigned in onViewCreated before any thread starts or any download begins, and run
     * only reads it.
     */
    private File file;

    public DownloadDialog(M3uViewModel viewModel, String url, TextView tvUrlUser, boolean isFile) {
        this.viewModel = viewModel;
        this.url = url;
        this.tvUrlUser = tvUrlUser;
        this.isFile = isFile;
        // The callbacks use this fragment, so it stays until the work ends.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_download, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        context = requireContext().getApplicationContext();
        if (isFile) {
            // Here url is treated as a file system path, not a network address.
            file = new File(url);
            new Thread(this).start();
        } else {
            String dir = context.getFilesDir().getAbsolutePath();
            file = new File(dir, FILE_NAME);
            // Passing this as the listener sends the outcome to onDownloadComplete or onError.
            PRDownloader.download(url, dir, FILE_NAME).build().start(this);
        }
    }

    @Override
    public void onDownloadComplete() {
        // Parsing is moved to a new worker thread instead of running inside the download callback.
        new Thread(this).start();
    }

    @Override
    public void onError(Error error) {
        fail();
    }

    // Reads and parses the playlist off the main thread; the results are stored on the main thread.
    @Override
    public void run() {
        try (InputStream inputStream = new FileInputStream(file)) {
            M3UPlaylist playlist = new M3UParser().parses(context, inputStream);
            // The parsed playlist is captured by the lambda and handed to store on the main
            // thread.
            handler.post(() -> store(playlist));
        } catch (IOException e) {
            handler.post(this::fail);
        }
    }

    public final void store(M3UPlaylist playlist) {
        // clearList and insertItems both queue on M3uRepository.WRITES, a single thread, so the
        // delete always runs before the insert, even though both return at once.
        viewModel.clearList();
        viewModel.insertItems(playlist.getPlaylistItems());
        SharedPrefs prefs = SharedPrefs.Companion.getInstance();
        prefs.putListUser(url);
        // Only non-null values overwrite the stored EPG URL and version. A playlist without them
        // keeps the earlier ones.
        if (playlist.getUrlEPG() != null) prefs.putUrlEPG(playlist.getUrlEPG());
        if (playlist.getPlaylistVersion() != null) prefs.putVersion(playlist.getPlaylistVersion());
        // Shown as SettingActivity.onCreate shows it.
        if (url.equals(SharedPrefs.urlList))
            tvUrlUser.setText(context.getString(R.string.list_use) + " DL Tivi: " + prefs.getVersion());
        else
            tvUrlUser.setText(context.getString(R.string.list_use) + url);
        dismissAllowingStateLoss();
    }

    public final void fail() {
        // isFile chooses the message: a file-read error for a local path, a download error
        // otherwise. Both onError and an IOException in run end up here.
        UtilsKt.showErrorToast(context, context.getString(isFile ? R.string.settings_file_error : R.string.settings_download_error));
        dismissAllowingStateLoss();
    }
}
