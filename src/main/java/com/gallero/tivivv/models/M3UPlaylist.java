/*
 * Holder for a parsed playlist: its item list, the EPG guide URL, and a version and two list
 * values read from a #PLAYLISTINF: line. Each field is set separately through its setter and stays
 * null until then.
 */
package com.gallero.tivivv.models;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public final class M3UPlaylist {
    private ArrayList<M3UItem> playlistItems;
    private String urlEPG;
    private String playlistVersion;
    private String listKenh1;
    private String listKenh2;

    public final String getListKenh1() {
        return listKenh1;
    }

    public final String getListKenh2() {
        return listKenh2;
    }

    public final ArrayList<M3UItem> getPlaylistItems() {
        return playlistItems;
    }

    public final String getPlaylistVersion() {
        return playlistVersion;
    }

    public final String getUrlEPG() {
        return urlEPG;
    }

    public final void setListKenh1(String listKenh1) {
        this.listKenh1 = listKenh1;
    }

    public final void setListKenh2(String listKenh2) {
        this.listKenh2 = listKenh2;
    }

    public final void setPlaylistItems(ArrayList<M3UItem> playlistItems) {
        // Stores the given list itself, so the caller and the playlist share one list.
        this.playlistItems = playlistItems;
    }

    public final void setPlaylistVersion(String playlistVersion) {
        this.playlistVersion = playlistVersion;
    }

    public final void setUrlEPG(String urlEPG) {
        this.urlEPG = urlEPG;
    }
}
