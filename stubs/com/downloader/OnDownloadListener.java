// Part of the PRDownloader stand-in (see PRDownloader): called on the main thread.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
