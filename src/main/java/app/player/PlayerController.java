/*
 * Owns one ExoPlayer for a playback screen: the constructor assembles renderers, an OkHttp data
 * source, DRM, extractors and a buffer policy from stored preferences, builds the player once, and
 * wires up the view and the mute and play buttons. play() shows the item name, puts a Basic
 * Authorization header taken from the URL's user info onto the shared data source factory, picks a
 * media source by URL scheme or inferred content type, and starts playback. Media and DRM loads
 * share that factory, so each play() changes the headers for both. release() ends the player's
 * life and must come last.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;

import com.google.android.exoplayer2.ui.PlayerView;
import com.gallero.tivivv.ExoPlay.MediaPlayer;
import com.gallero.tivivv.R;
import com.gallero.tivivv.models.M3UItem;
import com.gallero.tivivv.sharedPrefs.SharedPrefs;
import com.gallero.tivivv.ui.PlayActivityTwo;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

import com.google.android.exoplayer2.drm.DefaultDrmSessionManagerProvider;

import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;

public final class PlayerController
{
    public PlayActivityTwo            activity;
    public PlayerView                 playerView;
    public ImageButton                muteButton;
    public TextView                   nameView;
    public ImageButton                playButton;
    public ExoPlayer                  exoPlayer;
    public MediaSource                videoSource;
    /**
     * Shared by media loading and DRM licence requests, so the headers set on it in play() apply
     * to both.
     */
    public OkHttpDataSource.Factory   dataSourceFactory;
    public String                     url;
    /**
     * Content type inferred by the latest play(); udp and rtp URLs leave it unchanged.
     */
    public int                        sourceType    = C.TYPE_OTHER;
    /**
     * Reset to 1 at the start of each play().
     */
    public int                        retryCount    = 1;


    public PlayerController(
            PlayActivityTwo activity,
            PlayerView playerView,
            TextView nameView,
            ImageButton muteButton,
            ImageButton playButton
    )

    {
        this.activity   = activity;
        this.playerView = playerView;
        this.muteButton = muteButton;
        this.nameView   = nameView;
        this.playButton = playButton;

        // Application context.
        Context appContext = getActivity().getApplicationContext();

        // Configure renders.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(appContext);
        // Renderer and buffer settings are read from preferences only once, here, so later
        // preference changes need a new controller.
        renderersFactory.setExtensionRendererMode(SharedPrefs.Companion.getInstance().getExtensionRenderer());
        renderersFactory.forceEnableMediaCodecAsynchronousQueueing();
        renderersFactory.experimentalSetSynchronizeCodecInteractionsWithQueueingEnabled(true);
        // Lets a decoder that fails to initialise fall back to another decoder for the same
        // format.
        renderersFactory.setEnableDecoderFallback(true);
        renderersFactory.setEnableAudioFloatOutput(true);
        renderersFactory.setEnableAudioTrackPlaybackParams(true);
        // Up to 5000 ms may be spent trying to join an ongoing video playback seamlessly.
        renderersFactory.setAllowedVideoJoiningTimeMs(5000L);

        // Factory
        ExoPlayer.Builder builder = new ExoPlayer.Builder(appContext, renderersFactory);

        // Set media data source factory.
        Context context = getActivity();
        // Each controller makes its own OkHttpClient, so controllers do not share connection
        // pools.
        OkHttpDataSource.Factory factory = new OkHttpDataSource.Factory(new OkHttpClient());
        // FORCE_NETWORK makes every request skip the HTTP cache and go to the network.
        factory.setCacheControl(CacheControl.FORCE_NETWORK);
        factory.setUserAgent(Util.getUserAgent(context, context.getString(R.string.app_name)));
        dataSourceFactory = factory;

        DefaultDrmSessionManagerProvider drmSessionManagerProvider = new DefaultDrmSessionManagerProvider();
        // Reads the field assigned just above, so this must stay after that assignment or the
        // DRM licence requests do not go through this factory.
        drmSessionManagerProvider.setDrmHttpDataSourceFactory(getDataSourceFactory());

        // Extractors
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // Constant-bitrate seeking lets streams without a seek index seek by estimating the
        // position from the bitrate.
        extractorsFactory.setConstantBitrateSeekingEnabled(true);
        extractorsFactory.setTsExtractorFlags(73);
        extractorsFactory.setTsExtractorTimestampSearchBytes(282000);
        // MODE_MULTI_PMT lets transport streams that carry several programs be read.
        extractorsFactory.setTsExtractorMode(TsExtractor.MODE_MULTI_PMT);
        extractorsFactory.setFragmentedMp4ExtractorFlags(23);
        extractorsFactory.setMp4ExtractorFlags(5);
        extractorsFactory.setMp3ExtractorFlags(4);

        // Media source factory.
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(getDataSourceFactory(), extractorsFactory);
        mediaSourceFactory.setDrmSessionManagerProvider(drmSessionManagerProvider);

        // Builder options may only be changed before the player is built.
        builder.setMediaSourceFactory(mediaSourceFactory);

        // Memory is handed out in 50000-byte segments and trimmed back when the allocator is
        // reset.
        DefaultAllocator allocator = new DefaultAllocator(true, 50000);

        int minBufferMs = SharedPrefs.Companion.getInstance().getMinBufferMs();
        int maxBufferMs = SharedPrefs.Companion.getInstance().getMaxBufferMs();
        int bufferForPlaybackMs = SharedPrefs.Companion.getInstance().getBufferForPlaybackMs();
        int bufferForPlaybackAfterRebufferMs = SharedPrefs.Companion.getInstance().getBufferForPlaybackMs();

        // Together the checks of setBufferDurationsMs require 0 <= bufferForPlaybackMs and
        // bufferForPlaybackAfterRebufferMs <= minBufferMs <= maxBufferMs. For example 2500 <=
        // 15000 <= 50000 passes, while minBufferMs 1000 with bufferForPlaybackMs 2500 fails here,
        // before the player is built.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setAllocator(allocator)
                .setBufferDurationsMs(
                        minBufferMs,
                        maxBufferMs,
                        bufferForPlaybackMs,
                        bufferForPlaybackAfterRebufferMs)
                .setTargetBufferBytes(C.LENGTH_UNSET)
                .setPrioritizeTimeOverSizeThresholds(true)
                .setBackBuffer(0, false)
                .build();

        // Each builder setter is guarded, so setting options after the build fails fast.
        builder.setLoadControl(loadControl);
        // Lazy preparation defers preparing media until playback needs it.
        builder.setUseLazyPreparation(true);
        // Playback pauses when audio output becomes noisy, for example when headphones are
        // unplugged.
        builder.setHandleAudioBecomingNoisy(true);
        builder.setSkipSilenceEnabled(false);

        // Create exoPlayer.
        // build() sets its flag before the player is constructed, so any later builder change
        // trips the guards of the setters above.
        exoPlayer = builder.build();

        // Add listener.
        getExoPlayer().addListener(new PlayerEventListener(this));

        playerView.setPlayer(getExoPlayer());

        // Add click listener (0 = mute button, 1 = play button).
        getMuteButton().setOnClickListener(new PlaybackButtonListener(this, 0));
        // The index tells the shared listener class which button it serves.
        getPlayButton().setOnClickListener(new PlaybackButtonListener(this, 1));
    }


    /**
     * Play stream and set item.
     */
    public final void play(M3UItem m3UItem)
    {
        // Set item name.
        nameView.setText(m3UItem.getItemName());

        retryCount = 1;

        // Set the url.
        url = String.valueOf(m3UItem.getItemUrl());

        String userInfo = Uri.parse(getUrl()).getUserInfo();

        // A new map is set even when it is empty, so a previous item's Authorization header is not
        // carried into this one.
        HashMap<String, String> headerProperty = new HashMap<>();
        if (userInfo != null && userInfo.length() > 0)
        {
            // NO_WRAP keeps the Base64 text on one line, as a header value requires.
            headerProperty.put("Authorization", "Basic " + Base64.encodeToString(userInfo.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }

        getDataSourceFactory().setDefaultRequestProperties(headerProperty);

        // Check udp protocol.
        if (getUrl().startsWith("udp:") || getUrl().startsWith("rtp:"))
        {
            setVideoSource(MediaPlayer.udpMediaSource(getUrl()));
        }
        else
        {
            // Inference goes by URL extension or scheme, for example .m3u8 gives TYPE_HLS and .mpd
            // gives TYPE_DASH; anything it does not recognise is TYPE_OTHER and plays as
            // progressive media.
            sourceType = Util.inferContentType(Uri.parse(getUrl()));

            switch (sourceType)
            {
                case C.TYPE_DASH:
                    // Only DASH sources receive the item's DRM licence.
                    setVideoSource(MediaPlayer.dashMediaSource(getUrl(), String.valueOf(m3UItem.getDrmLicense())));
                    break;

                case C.TYPE_HLS:
                    setVideoSource(MediaPlayer.hlsMediaSource(getUrl()));
                    break;

                case C.TYPE_SS:
                    setVideoSource(MediaPlayer.ssMediaSource(getUrl()));
                    break;

                case C.TYPE_RTSP:
                    setVideoSource(MediaPlayer.rtspMediaSource(getUrl()));
                    break;

                case C.TYPE_OTHER:
                    setVideoSource(MediaPlayer.progressiveMediaSource(getUrl()));
                    break;

                // Any other type leaves videoSource as it was before this call.
                default:
                    // do nothing
                    break;
            }
        }

        // Add mediaSource to player.
        getExoPlayer().setMediaSource(getVideoSource());

        // Start playing video.
        startPlayback();
    }


    // Prepare and start player.
    public final void startPlayback()
    {
        // prepare() starts loading whatever source is currently set on the player; with
        // play-when-ready on, playback begins once enough is buffered.
        getExoPlayer().prepare();
        getExoPlayer().setPlayWhenReady(true);
        getExoPlayer().play();
    }


    // Release allocated resources.
    public final void release()
    {
        // After release() the ExoPlayer instance cannot be used again, so this controller must not
        // play afterwards.
        getExoPlayer().setPlayWhenReady(false);
        getExoPlayer().stop();
        getExoPlayer().release();
    }


    /**
     * Getters and setters.
     */
    public final PlayActivityTwo getActivity()
    {
        return activity;
    }


    public final OkHttpDataSource.Factory getDataSourceFactory()
    {
        return dataSourceFactory;
    }


    public final ImageButton getMuteButton()
    {
        return muteButton;
    }


    public final ImageButton getPlayButton()
    {
        return playButton;
    }


    public final ExoPlayer getExoPlayer()
    {
        return exoPlayer;
    }


    public final MediaSource getVideoSource()
    {
        return videoSource;
    }


    public final void setVideoSource(final MediaSource videoSource)
    {
        this.videoSource = videoSource;
    }


    public final String getUrl()
    {
        return url;
    }
}
