/*
 * Mutable record for one playlist channel: stream URL, display name, logo, channel id, channel key
 * and an optional DRM license key. Builder collects values while a playlist is parsed, and build
 * copies them into a new item through the setters. The six-argument constructor takes values in
 * the same order as the M3U_table columns.
 */
package com.gallero.tivivv.models;

import androidx.annotation.Keep;

@Keep
public final class M3UItem {
    private String channelID;
    private String itemChannel;
    private String itemIcon;

    private String drmLicense;
    private String itemName;
    private String itemUrl;


    /**
     * Fields left unset become null in the built item. This includes channelID, which replaces the
     * empty-string default.
     */
    public static final class Builder {
        public String channelID;
        public String itemChannel;
        public String itemIcon;
        public String itemName;
        public String itemUrl;
        public String drmLicense;

        public final M3UItem build() {
            M3UItem m3UItem = new M3UItem();
            m3UItem.setChannelID(channelID);
            m3UItem.setItemIcon(itemIcon);
            m3UItem.setItemUrl(itemUrl);
            m3UItem.setItemName(itemName);
            m3UItem.setItemChannel(itemChannel);
            m3UItem.setDrmLicense(drmLicense);
            return m3UItem;
        }
    }

    public M3UItem() {
        // Only channelID gets a default; every other field starts null.
        channelID = "";
    }

    public M3UItem(String itemChannel, String channelID, String itemName, String itemIcon, String itemUrl,
                   String drmLicense) {
        // The empty string is replaced two lines down, so a null channelID argument leaves the
        // field null.
        this.channelID = "";
        this.itemChannel = itemChannel;
        this.channelID = channelID;
        this.itemName = itemName;
        this.itemIcon = itemIcon;
        this.itemUrl = itemUrl;
        this.drmLicense = drmLicense;
    }

    public final String getChannelID() {
        return channelID;
    }

    public final String getDrmLicense() {
        return drmLicense;
    }

    public final String getItemChannel() {
        return itemChannel;
    }

    public final String getItemIcon() {
        return itemIcon;
    }

    public final String getItemName() {
        return itemName;
    }

    public final String getItemUrl() {
        return itemUrl;
    }

    public final void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public final void setDrmLicense(String drmLicense) {
        this.drmLicense = drmLicense;
    }

    public final void setItemChannel(String itemChannel) {
        this.itemChannel = itemChannel;
    }

    public final void setItemIcon(String itemIcon) {
        this.itemIcon = itemIcon;
    }

    public final void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public final void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }
}
