// Stand-in for ExoPlayer's OkHttp extension (extension-okhttp 2.19.1 is not served here): the
// Factory keeps the settings the app gives it and hands the HTTP work on to ExoPlayer's own
// DefaultHttpDataSource; the cache control is sent as its Cache-Control header.
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.Call;

public final class OkHttpDataSource {
    private OkHttpDataSource() {}

    public static final class Factory implements HttpDataSource.Factory {
        private final DefaultHttpDataSource.Factory delegate = new DefaultHttpDataSource.Factory();
        private CacheControl cacheControl;

        public Factory(Call.Factory callFactory) {}

        public Factory setUserAgent(String userAgent) {
            delegate.setUserAgent(userAgent);
            return this;
        }

        public Factory setCacheControl(CacheControl cacheControl) {
            this.cacheControl = cacheControl;
            return this;
        }

        /** Replaces the headers set before. */
        @Override
        public Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties) {
            delegate.setDefaultRequestProperties(defaultRequestProperties);
            return this;
        }

        @Override
        public HttpDataSource createDataSource() {
            HttpDataSource dataSource = delegate.createDataSource();
            if (cacheControl != null) {
                dataSource.setRequestProperty("Cache-Control", cacheControl.toString());
            }
            return dataSource;
        }
    }
}
