// Stand-in for the PRDownloader library (not served by the registries here): downloads a URL over
// HTTP into dirPath/fileName on a background thread and reports on the main thread.
package com.downloader;

import android.content.Context;

import com.downloader.request.DownloadRequestBuilder;

public final class PRDownloader {
    static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();

    private PRDownloader() {}

    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        config = downloaderConfig;
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static int getReadTimeout() {
        return config.readTimeout;
    }

    public static int getConnectTimeout() {
        return config.connectTimeout;
    }
}
