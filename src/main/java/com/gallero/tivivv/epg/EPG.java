/*
 * Immutable holder for one guide programme, built from the list EPGTvParser returns. EPGActivity
 * shows a programme under a channel when the programme's channel equals that M3UItem's channelID.
 */
package com.gallero.tivivv.epg;

import androidx.annotation.Keep;

/**
 * One programme of the XMLTV guide. start and stop keep the guide's "yyyyMMddHHmmss Z" form.
 */
@Keep
public final class EPG {
    private final String channel;
    private final String title;
    private final String description;
    private final String start;
    private final String stop;

    public EPG(String channel, String title, String description, String start, String stop) {
        this.channel = channel;
        this.title = title;
        this.description = description;
        this.start = start;
        this.stop = stop;
    }

    public final String getChannel() {
        return channel;
    }

    public final String getTitle() {
        return title;
    }

    public final String getDescription() {
        return description;
    }

    public final String getStart() {
        return start;
    }

    public final String getStop() {
        return stop;
    }
}
