/*
 * Robolectric tests of ExoPlay. A local HTTP server from TestSupport records each request's path
 * and headers in seen. Each test stores one channel and starts MainActivity, then drives the main
 * looper with until, which advances the clock 200 ms per check, until the state under test
 * appears. The tests cover how setSource picks a source type from the URL, how URL user info
 * becomes Basic auth and a |Referer suffix becomes a header, the retry limit for a missing file,
 * reloading when behind the live window, and trying further types for an unparseable body.
 */
package com.gallero.tivivv.ExoPlay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.gallero.tivivv.R;
import com.gallero.tivivv.TestSupport;
import com.gallero.tivivv.models.M3UItem;
import com.gallero.tivivv.sharedPrefs.SharedPrefs;
import com.gallero.tivivv.ui.MainActivity;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.rtsp.RtspMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayTest {
    /**
     * Written on the server's threads while the test thread reads it, so it is a synchronized
     * list. request holds its lock while streaming over it.
     */
    private final List<Map.Entry<String, Headers>> seen = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Any other path answers 404.
        server = TestSupport.serve(Map.of("/bad.m3u8", "<not a playlist", "/a.wav", TestSupport.wav()), seen);
    }

    @After
    public void tearDown() {
        // exoPlayer is static, so it is released after each test to keep one test's player out of
        // the next.
        ExoPlay.exoPlayer.release();
        server.stop(0);
    }

    /** Starts the main screen, which plays the stored channel through ExoPlay.setSource. */
    private void start(String url) {
        // Any list URL is set so that MainActivity stays on the main screen instead of opening the
        // settings screen, as it does in AppStartTest.
        SharedPrefs.Companion.getInstance().putListUser("x");
        SharedPrefs.Companion.getInstance().putM3UItem(channel(url));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private M3UItem channel(String url) {
        // The last argument points at /licence, a path the server gives no body for, so any
        // request to it gets 404.
        return new M3UItem("group", "1", "channel", "", url, TestSupport.url(server, "/licence"));
    }

    /** Also moves the clock on: the player's delayed work and load retries wait for it. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        TestSupport.waitFor(() -> {
            // Runs the tasks of the paused main looper that fall due within the next 200 ms, then
            // checks the condition.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    private Headers request(String path) throws InterruptedException {
        // Waits until the server has recorded a request for path.
        until(() -> seen.stream().anyMatch(e -> e.getKey().equals(path)));
        synchronized (seen) {
            // Takes the headers of the first request for path, so later retries to the same path
            // do not change what is checked.
            return seen.stream().filter(e -> e.getKey().equals(path)).findFirst().get().getValue();
        }
    }

    private boolean gaveUp() {
        // ExoPlay signals that it gave up by writing the e_play string into the channel name view.
        return activity.tvNameChannel.getText().toString().equals(activity.getString(R.string.e_play));
    }

    @Test
    public void setSourcePicksTheSourceFromTheUrl() throws Exception {
        // Starts with a progressive .mp4 so that MainActivity and the player exist before
        // setSource is called directly.
        start(TestSupport.url(server, "/start.mp4"));
        // The shared prefix. Each case adds the ending that decides the source, for example base +
        // ".mpd" for DASH.
        String base = TestSupport.url(server, "/a");
        // The UDP port is taken, so the player fails to open it instead of waiting 20 minutes.
        try (DatagramSocket taken = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // Each row holds a URL, the expected MediaSource class, and the expected
            // getSourceType. Row order matters: the udp row expects C.TYPE_RTSP only because the
            // rtsp row runs just before it.
            Object[][] cases = {
                    {base + ".m3u8", HlsMediaSource.class, C.TYPE_HLS},
                    {base + ".mpd", DashMediaSource.class, C.TYPE_DASH},
                    {base + ".ism/Manifest", SsMediaSource.class, C.TYPE_SS},
                    {base.replace("http:", "rtsp:"), RtspMediaSource.class, C.TYPE_RTSP},
                    // udp and rtp are matched before the type is inferred, so sourceType stays.
                    {"udp://127.0.0.1:" + taken.getLocalPort(), ProgressiveMediaSource.class, C.TYPE_RTSP},
                    {base + ".mp4", ProgressiveMediaSource.class, C.TYPE_OTHER},
            };
            for (Object[] c : cases) {
                // Called directly on the singleton while taken still holds the UDP port.
                ExoPlay.INSTANCE.setSource(channel((String) c[0]));
                assertTrue((String) c[0], ((Class<?>) c[1]).isInstance(ExoPlay.videoSource));
                assertEquals((String) c[0], c[2], ExoPlay.INSTANCE.getSourceType());
            }
            ExoPlay.exoPlayer.release();
        }
    }

    @Test
    public void hlsRequestsCarryCredentialsAndReferer() throws Exception {
        start(TestSupport.url(server, "/auth.m3u8").replace("//", "//user:pass@"));
        // The header must carry the Basic credentials built from the user info in that URL.
        assertEquals("Basic dXNlcjpwYXNz", request("/auth.m3u8").getFirst("Authorization"));

        // A later source without user info must send no Authorization header, so the earlier
        // credentials do not carry over.
        ExoPlay.INSTANCE.setSource(channel(TestSupport.url(server, "/plain.m3u8")));
        assertNull(request("/plain.m3u8").getFirst("Authorization"));

        // The |Referer=... suffix is stripped from the requested path, since the server sees
        // /ref.m3u8, and is sent as the Referer header instead.
        ExoPlay.exoPlayer.setMediaSource(MediaPlayer.hlsMediaSource(
                TestSupport.url(server, "/ref.m3u8") + "|Referer=http://ref.test/page"));
        // setMediaSource alone requests nothing; prepare starts the load that reaches the server.
        ExoPlay.exoPlayer.prepare();
        assertEquals("http://ref.test/page", request("/ref.m3u8").getFirst("Referer"));
    }

    @Test
    public void missingChannelIsRetriedUpToTheLimitThenGivesUp() throws Exception {
        // No body is served at this path, so every load of it gets 404.
        start(TestSupport.url(server, "/missing.mp4"));
        // First waits for the third attempt, then for the give-up text.
        until(() -> ExoPlay.INSTANCE.getCheckError() == 3);
        until(this::gaveUp);
        // A bad HTTP status keeps the source type and resets the counter when giving up.
        assertEquals(C.TYPE_OTHER, ExoPlay.INSTANCE.getSourceType());
        // Counts up to 3 while retrying, then reads 1 after giving up, as the reset leaves it.
        assertEquals(1, ExoPlay.INSTANCE.getCheckError());
        // The progress spinner is hidden once playback is abandoned.
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void fallingBehindTheLiveWindowReloadsFromTheDefaultPosition() throws Exception {
        // The WAV body from TestSupport lets the player reach STATE_READY on real data.
        start(TestSupport.url(server, "/a.wav"));
        until(() -> ExoPlay.exoPlayer.getPlaybackState() == Player.STATE_READY);
        // Moves away from 0 so that a reload can be seen to return there.
        ExoPlay.exoPlayer.seekTo(4000);
        // Calls the listener directly with a behind-live-window error instead of waiting for a
        // real one. The listener is built from views in the activity's layout.
        new PlayerListener(activity, activity.findViewById(R.id.ic_live_streaming), activity.findViewById(R.id.exo_progress))
                .onPlayerError(new PlaybackException(null, null, PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW));
        // Position 0 shows the source was prepared again from its default position, not resumed at
        // 4000 ms.
        assertEquals(0, ExoPlay.exoPlayer.getCurrentPosition());
    }

    @Test
    public void unparseableChannelTriesTheNextTypesThenGivesUp() throws Exception {
        start(TestSupport.url(server, "/bad.m3u8"));
        // The first wait ends once HLS parsing has failed and the source type has moved on.
        until(() -> ExoPlay.INSTANCE.getSourceType() != C.TYPE_HLS);
        until(this::gaveUp);
        // HLS, then progressive (5), then smooth streaming (6) have each read the body.
        assertEquals(6, ExoPlay.INSTANCE.getSourceType());
        // The last source tried is smooth streaming, which matches the final type.
        assertTrue(ExoPlay.videoSource instanceof SsMediaSource);
        synchronized (seen) {
            // At least three requests for the path, one per source type tried; retries may add
            // more.
            assertTrue(seen.stream().filter(e -> e.getKey().equals("/bad.m3u8")).count() >= 3);
        }
    }
}
