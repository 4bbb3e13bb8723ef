/*
 * Tests the XMLTV guide at two levels: EPGTvParser.parse on in-memory strings, and EPGActivity,
 * which fetches the guide from the URL saved in SharedPrefs and lists channels from the view
 * model. Selecting a channel shows its programmes, and tapping it returns the channel to the
 * caller. A local HTTP server serves the guide, and tearDown stops it after each test.
 */
package com.gallero.tivivv.epg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.gallero.tivivv.R;
import com.gallero.tivivv.TestSupport;
import com.gallero.tivivv.UtilsKt;
import com.gallero.tivivv.models.M3UItem;
import com.gallero.tivivv.sharedPrefs.SharedPrefs;
import com.gallero.tivivv.ui.EPGActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viewmodel.M3uViewModel;

@RunWith(RobolectricTestRunner.class)
public class EPGTest {
    /**
     * Holds one programme without its closing tag, so tests can close it, cut the file off inside
     * it, or follow it with bad markup; both times carry a +0000 offset and are 90 minutes apart.
     */
    private static final String PROG = "<programme channel=\"c1\" start=\"20240501100000 +0000\" stop=\"20240501113000 +0000\">"
            + "<title>News</title><desc>Daily news</desc>";

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        // server stays null in tests that pass no guide.
        if (server != null) server.stop(0);
    }

    private static List<EPG> parse(String xml) {
        // Encodes the XML as UTF-8 and returns the parser's list, or null for malformed input.
        return EPGTvParser.INSTANCE.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * With a null guide no URL is saved, so the activity starts with none; with a guide, a server
     * is started and its URL stored before the activity is built.
     */
    private EPGActivity start(String guide) throws Exception {
        if (guide != null) {
            server = TestSupport.serve(Map.of("/epg.xml", guide), null);
            SharedPrefs.Companion.getInstance().putUrlEPG(TestSupport.url(server, "/epg.xml"));
        }
        return Robolectric.buildActivity(EPGActivity.class).setup().get();
    }

    // Builds and binds a row through the real adapter, then taps it.
    private static void tap(EPGActivity activity, int position) {
        RecyclerView.Adapter adapter = ((RecyclerView) activity.findViewById(R.id.recyclerView_channels)).getAdapter();
        // Uses view type 0 with the RecyclerView as parent; the holder is not attached to the
        // list, but the click still reaches the listener the adapter set in bind.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(activity.findViewById(R.id.recyclerView_channels), 0);
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    @Test
    public void guideShowsSelectedChannelsProgrammesAndChoosingReturnsIt() throws Exception {
        // The times are shown in the zone of UtilsKt's output formats; the guide gives its own offset.
        TimeZone zone = UtilsKt.TIME_FORMAT.getTimeZone();
        // TIME_FORMAT and DAY_FORMAT are shared statics, so they are set to UTC to make the +0000
        // times show as 10:00 and 11:30, and finally restores the earlier zone for later tests.
        UtilsKt.TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        UtilsKt.DAY_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // The second programme belongs to c2 and is titled Film, so only one programme should
            // match the first channel.
            EPGActivity activity = start("<tv>" + PROG + "</programme>"
                    + PROG.replace("c1", "c2").replace("News", "Film") + "</programme></tv>");
            // The channelID values c1 and c2 match the guide's channel attributes; only the first
            // channel has a DRM licence.
            new ViewModelProvider(activity).get(M3uViewModel.class).insertItems(List.of(
                    new M3UItem("One", "c1", "News One", "", "http://127.0.0.1:1/one", "lic"),
                    new M3UItem("Two", "c2", "Film Two", "", "http://127.0.0.1:1/two", null)));
            RecyclerView channels = activity.findViewById(R.id.recyclerView_channels);
            // Database insert and list update are asynchronous, so the test waits until both rows
            // are laid out.
            TestSupport.waitFor(() -> channels.getChildCount() == 2);

            // The remote moves onto the first channel, which selects it.
            channels.getChildAt(0).requestFocus();
            LinearLayout programmes = activity.findViewById(R.id.layout_programmes);
            TestSupport.waitFor(() -> programmes.getChildCount() > 0);
            assertEquals(1, programmes.getChildCount());
            View row = programmes.getChildAt(0);
            // The expected text starts with a space and gives the day, start and stop.
            assertEquals(" 05/01/2024 10:00 - 11:30", ((TextView) row.findViewById(R.id.tv_programme_time)).getText().toString());
            assertEquals("News", ((TextView) row.findViewById(R.id.tv_programme_title)).getText().toString());
            assertEquals("Daily news", ((TextView) row.findViewById(R.id.tv_programme_description)).getText().toString());
            assertFalse(activity.isFinishing());

            // Tapping the first row is expected to set RESULT_OK with every field of that channel,
            // the DRM licence included, as extras and to finish the activity.
            tap(activity, 0);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            Intent result = shadowOf(activity).getResultIntent();
            assertEquals("One", result.getStringExtra("itemChannel"));
            assertEquals("c1", result.getStringExtra("channelID"));
            assertEquals("News One", result.getStringExtra("itemName"));
            assertEquals("http://127.0.0.1:1/one", result.getStringExtra("itemUrl"));
            assertEquals("lic", result.getStringExtra("drmLicense"));
            assertTrue(activity.isFinishing());
        } finally {
            UtilsKt.TIME_FORMAT.setTimeZone(zone);
            UtilsKt.DAY_FORMAT.setTimeZone(zone);
        }
    }

    @Test
    public void noGuideUrlOrBrokenGuideShowsMessage() throws Exception {
        // Nothing was saved in this test's preferences, so the no-URL message is checked at once
        // without waiting.
        EPGActivity activity = start(null);
        TextView message = activity.findViewById(R.id.tv_epg_message);
        assertEquals(activity.getString(R.string.epg_no_url), message.getText().toString());

        // A guide that is not well-formed XML parses to null.
        EPGActivity broken = start("<tv><programme channel=\"c1\" start=\"1\" stop=\"2\"></title></tv>");
        TextView brokenMessage = broken.findViewById(R.id.tv_epg_message);
        // Download and parse run asynchronously, so the test polls for the error text before
        // checking that it is visible.
        TestSupport.waitFor(() -> broken.getString(R.string.epg_error).equals(brokenMessage.getText().toString()));
        assertEquals(View.VISIBLE, brokenMessage.getVisibility());
    }

    @Test
    public void parserRules() {
        // Tag and attribute names match in any case; other elements are skipped.
        List<EPG> list = parse("<TV><channel id=\"c1\"><display-name>One</display-name></channel>"
                + "<PROGRAMME CHANNEL=\"c1\" Start=\"s\" STOP=\"e\"><Title>T</Title><DESC>D</DESC></PROGRAMME></TV>");
        // The channel element is skipped, leaving only the programme.
        assertEquals(1, list.size());
        EPG epg = list.get(0);
        // Start and stop are kept as the raw attribute strings "s" and "e" without checking them
        // as times.
        assertEquals("c1|T|D|s|e", String.join("|", epg.getChannel(), epg.getTitle(), epg.getDescription(), epg.getStart(), epg.getStop()));

        // A programme without desc is skipped, and the programmes after it are still read.
        assertEquals("News", parse("<tv><programme channel=\"c1\" start=\"1\" stop=\"2\"><title>T</title></programme>"
                + PROG + "</programme></tv>").get(0).getTitle());

        // A file cut off inside the last programme returns what was read instead of looping.
        assertEquals(1, parse("<tv>" + PROG).size());

        // Malformed XML gives null.
        assertNull(parse("<tv>" + PROG + "</title></tv>"));
    }
}
