/*
 * Turns an M3U playlist stream into an M3UPlaylist by reading it line by line. The header line
 * gives the EPG URL. Each #EXTINF: line starts a builder with id, logo and name, and a later
 * license_key line adds a DRM key. The next URL line completes the item and names it with a
 * running number. A #PLAYLISTINF: line fills the version and list fields. A failure stops reading,
 * and the method returns what was gathered up to that point.
 */
package com.gallero.tivivv.models;

import android.content.Context;

import androidx.annotation.Keep;

import com.gallero.tivivv.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Keep
public class M3UParser {
    private static final String EXTM3U_MARKER = "#EXTM3U";
    /**
     * Because of the leading greedy .*, the last occurrence of an attribute in a line wins.
     */
    private static final Pattern VERSION_REGEX = Pattern.compile(".*version=\"(.?|.+?)\".*", Pattern.CASE_INSENSITIVE);
    private static final String LICENSE_KEY_MARKER = "license_key";
    private static final Pattern LIST1_REGEX = Pattern.compile(".*list1=\"(.?|.+?)\".*", Pattern.CASE_INSENSITIVE);
    private static final Pattern LIST2_REGEX = Pattern.compile(".*list2=\"(.?|.+?)\".*", Pattern.CASE_INSENSITIVE);
    private static final String M3U_INFO_MARKER = "#EXTINF:";
    private static final String PLAYLIS_INFO_MARKER = "#PLAYLISTINF:";
    private static final Pattern TVG_REGEX = Pattern.compile(".*url-tvg=\"(.?|.+?)\".*", Pattern.CASE_INSENSITIVE);
    private static final Pattern TVG_ID_REGEX = Pattern.compile(".*tvg-id=\"(.?|.+?)\".*", Pattern.CASE_INSENSITIVE);
    private static final Pattern TVG_LOGO_REGEX = Pattern.compile(".*tvg-logo=\"(.?|.+?)\".*", Pattern.CASE_INSENSITIVE);
    /**
     * Takes the text after the last comma up to the end of the line, which must be non-empty. For
     * example, #EXTINF:-1 tvg-id="a",News HD gives News HD.
     */
    private static final Pattern CHANNEL_NAME_REGEX = Pattern.compile(".*,(.+?)$", Pattern.CASE_INSENSITIVE);

    private String checkUrl(String str) {
        if (str.startsWith("http") || str.startsWith("udp:") || str.startsWith("ftp:") || str.startsWith("rtsp://")) {
            return str;
        }
        return null;
    }

    private M3UItem.Builder extractExtInfo(String line) {
        // Any missing attribute leaves null in the builder.
        String id = extract(line, TVG_ID_REGEX);
        String logo = extract(line, TVG_LOGO_REGEX);
        String name = extract(line, CHANNEL_NAME_REGEX);

        M3UItem.Builder m3UItemBuilder = new M3UItem.Builder();
        m3UItemBuilder.channelID = id;
        m3UItemBuilder.itemName = name;
        m3UItemBuilder.itemIcon = logo;
        return m3UItemBuilder;
    }

    public M3UPlaylist parses(Context context, InputStream inputStream) {
        M3UItem.Builder currentItemBuilder = null;
        M3UPlaylist m3UPlaylist = new M3UPlaylist();
        ArrayList<M3UItem> arrayList = new ArrayList<>();
        // An #EXTM3U line without url-tvg replaces this empty string with null.
        String urlEpg = "";
        String catchupquery = "";
        int channelNumber = 0;
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                } else if (containsMarker(readLine, EXTM3U_MARKER)) {
                    urlEpg = extract(readLine, TVG_REGEX);

                } else if (containsMarker(readLine, M3U_INFO_MARKER)) {
                    currentItemBuilder = extractExtInfo(readLine);
                    // Keeps the latest tvg-id, which is appended to URLs ending in / or +.
                    catchupquery = extract(readLine, TVG_ID_REGEX);
                } else if (containsMarker(readLine, PLAYLIS_INFO_MARKER)) {
                    m3UPlaylist.setPlaylistVersion(extract(readLine, VERSION_REGEX));
                    m3UPlaylist.setListKenh1(extract(readLine, LIST1_REGEX));
                    m3UPlaylist.setListKenh2(extract(readLine, LIST2_REGEX));

                } else if (containsMarker(readLine, LICENSE_KEY_MARKER) && currentItemBuilder != null) {
                    // Applies to the builder of the last #EXTINF: line. Quotes are stripped from
                    // the value.
                    // Before any #EXTINF: line there is no builder, and the line is ignored.
                    currentItemBuilder.drmLicense =(readLine.split("license_key=", 2))[1].replaceAll("\"", "");

                } else {
                    String checkUrl = checkUrl(readLine);
                    // A URL line before any #EXTINF: line has no channel to belong to and is skipped.
                    if (checkUrl != null && currentItemBuilder != null) {
                        // Only accepted URLs are counted, so names run 1, 2, 3 in playlist order;
                        // the name is the channel string resource followed by the count.
                        channelNumber++;
                        // Spaces are removed from the whole URL before its last character is
                        // checked.
                        checkUrl = checkUrl.replaceAll(" ", "");
                        String name = context.getString(R.string.channel) + " " + channelNumber;
                        M3UItem item;
                        // The URL starts with at least "udp:" or "http", so it is never empty
                        // here.
                        String last = checkUrl.substring(checkUrl.length() - 1);

                        // URLs containing Referer are kept unchanged, even when they end in / or
                        // +.
                        if (checkUrl.contains("Referer")) {
                            currentItemBuilder.itemUrl = checkUrl;
                            currentItemBuilder.itemChannel = name;
                            item = currentItemBuilder.build();
                        } else if (last.equals("/") || (last.equals("+"))) {
                            currentItemBuilder.itemUrl = checkUrl + (catchupquery == null ? "" : catchupquery);
                            currentItemBuilder.itemChannel = name;
                            item = currentItemBuilder.build();
                        } else {
                            currentItemBuilder.itemUrl = checkUrl;
                            currentItemBuilder.itemChannel = name;
                            item = currentItemBuilder.build();
                        }
                        // The builder is reused. A second URL after a single #EXTINF: line gives
                        // another item with the same id, logo and DRM key, but its own URL and
                        // number.
                        arrayList.add(item);
                    }
                }
            }
        } catch (Throwable th) {
            // Keep whatever was parsed before the failure.
        }

        // Runs even after a failure, so a partial playlist still carries its EPG URL.
        m3UPlaylist.setUrlEPG(urlEpg);
        m3UPlaylist.setPlaylistItems(arrayList);
        return m3UPlaylist;
    }

    private String extract(String s, Pattern pattern) {
        Matcher matcher = pattern.matcher(s);
        if (matcher.matches()) {
            // Group 1 is the quoted value without its quotes. An empty value "" gives an empty
            // string, not null.
            return matcher.group(1);
        }
        return null;
    }

    private boolean containsMarker(String s, String marker) {
        // A case-sensitive substring test that can match anywhere in the line.
        return s.contains(marker);
    }
}
