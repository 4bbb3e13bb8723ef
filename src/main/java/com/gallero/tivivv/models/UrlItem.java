package com.gallero.tivivv.models;

/**
 * A saved playlist URL, one row of URL_table; the URL is its primary key.
 */
public final class UrlItem {
    private final String url;

    public UrlItem(String url) {
        this.url = url;
    }

    public final String getUrl() {
        return url;
    }
}
