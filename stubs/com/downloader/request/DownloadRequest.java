// Part of the PRDownloader stand-in (see com.downloader.PRDownloader): one download, run on a
// background thread; the listener hears of it on the main thread.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadRequest {
    private static final AtomicInteger ids = new AtomicInteger();
    private final DownloadRequestBuilder builder;

    DownloadRequest(DownloadRequestBuilder builder) {
        this.builder = builder;
    }

    public int start(OnDownloadListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean done = false;
            try {
                URL url = new URL(builder.url);
                HttpURLConnection connection;
                // Follows up to five redirects, http to https too, which HttpURLConnection leaves.
                for (int hops = 0; ; hops++) {
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(PRDownloader.getConnectTimeout());
                    connection.setReadTimeout(PRDownloader.getReadTimeout());
                    if (connection.getResponseCode() / 100 != 3 || hops == 5) break;
                    url = new URL(url, connection.getHeaderField("Location"));
                    connection.disconnect();
                }
                if (connection.getResponseCode() / 100 == 2) {
                    File dir = new File(builder.dirPath);
                    dir.mkdirs();
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(new File(dir, builder.fileName))) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                    }
                    done = true;
                }
                connection.disconnect();
            } catch (Exception e) {
                // done stays false: reported as an error below
            }
            boolean complete = done;
            main.post(() -> {
                if (complete) listener.onDownloadComplete();
                else listener.onError(new Error());
            });
        }).start();
        // Ids count up from 1 across all requests, unlike PRDownloader, which derives the id from
        // the URL, directory and file name.
        return ids.incrementAndGet();
    }
}
