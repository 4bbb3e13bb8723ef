package app.player;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.widget.ImageButton;
import android.widget.TextView;

import core.ExoPlayer;
import core.ExoPlayerImpl;
import core.LoadControlBuilder;
import core.MediaSourceWrapper;
import core.RenderersFactoryBuilder;

import com.google.android.exoplayer2.ui.PlayerView;
import com.gallero.tivivv.ExoPlay.MediaPlayer;
import com.gallero.tivivv.R;
import com.gallero.tivivv.models.M3UItem;
import com.gallero.tivivv.sharedPrefs.SharedPrefs;
import com.gallero.tivivv.ui.PlayActivityTwo;

import upstream.DefaultAllocator;

import extractor.DefaultExtractorsFactory;

import util.Preconditions;
import util.Util;

import source.MediaSource;
import source.MediaSourceFactory;

import datasource.DataSource;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import selection.DefaultTrackSelector;

import http.CachePolicy;
import http.HttpDataSourceFactory;

public final class PlayerController
{
    public PlayActivityTwo            activity;
    public PlayerView                 playerView;
    public ImageButton                muteButton;
    public TextView                   nameView;
    public ImageButton                playButton;
    public ExoPlayer                  exoPlayer;
    public MediaSource                videoSource;
    public DataSource.Factory         dataSourceFactory;
    public String                     url;
    public int                        sourceType    = 4;
    public int                        playbackState = 1;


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
        Context renderContext = getActivity().getApplicationContext();

        RenderersFactoryBuilder renderersFactoryBuilder = new RenderersFactoryBuilder(renderContext);
        renderersFactoryBuilder.extensionRendererMode = SharedPrefs.Companion.getInstance().getExtensionRenderer();
        renderersFactoryBuilder.bufferParams.priority = 1;
        renderersFactoryBuilder.bufferParams.enabled = true;
        renderersFactoryBuilder.enableDecoderFallback = true;
        renderersFactoryBuilder.enableFloatOutput = true;
        renderersFactoryBuilder.enableAudioTrackPlayback = true;
        renderersFactoryBuilder.allowedVideoJoiningTimeMs = 5000L;

        // Factory
        ExoPlayer.Builder builder = new ExoPlayer.Builder(appContext, renderersFactoryBuilder);

        // Set media data source factory.
        Context context = getActivity();
        DataSource.Factory factory = new DataSource.Factory(new HttpDataSourceFactory());
        factory.cachePolicy = CachePolicy.PRESET;
        factory.userAgent = Util.getUserAgent(context, context.getString(R.string.app_name));
        dataSourceFactory = factory;

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // Reads the field assigned just above, so this must stay after that assignment or the
        // extractors get null.
        extractorsFactory.dataSourceFactory = getDataSourceFactory();

        // Track selector
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        synchronized (trackSelector) {
            trackSelector.enabled = true;
        }
        synchronized (trackSelector) {
            trackSelector.options = 73;
        }
        synchronized (trackSelector) {
            trackSelector.byteLimit = 282000;
        }
        synchronized (trackSelector) {
            trackSelector.offset = 0;
        }
        synchronized (trackSelector) {
            trackSelector.flags = 23;
        }
        synchronized (trackSelector) {
            trackSelector.level = 5;
        }
        synchronized (trackSelector) {
            trackSelector.mode = 4;
        }

        // Media source factory.
        MediaSourceFactory mediaSourceFactory = new MediaSourceFactory(getDataSourceFactory(), trackSelector);
        mediaSourceFactory.setExtractorsFactory(extractorsFactory);

        // Builder options may only be changed before the player is built.
        Preconditions.checkState(!builder.buildCalled);
        builder.mediaSourceFactory = new MediaSourceWrapper(mediaSourceFactory);

        DefaultAllocator allocator = new DefaultAllocator(true, 50000);

        int minBufferMs = SharedPrefs.Companion.getInstance().getMinBufferMs();
        int maxBufferMs = SharedPrefs.Companion.getInstance().getMaxBufferMs();
        int bufferForPlaybackMs = SharedPrefs.Companion.getInstance().getBufferForPlaybackMs();
        int bufferForPlaybackAfterRebufferMs = SharedPrefs.Companion.getInstance().getBufferForPlaybackMs();

        // Together these checks require 0 <= bufferForPlaybackMs and
        // bufferForPlaybackAfterRebufferMs <= minBufferMs <= maxBufferMs. For example 2500 <=
        // 15000 <= 50000 passes, while minBufferMs 1000 with bufferForPlaybackMs 2500 fails here,
        // before the player is built.
        LoadControlBuilder.assertGreaterOrEqual(bufferForPlaybackMs, 0, "bufferForPlaybackMs", "0");
        LoadControlBuilder.assertGreaterOrEqual(bufferForPlaybackAfterRebufferMs, 0, "bufferForPlaybackAfterRebufferMs", "0");
        LoadControlBuilder.assertGreaterOrEqual(minBufferMs, bufferForPlaybackMs, "minBufferMs", "bufferForPlaybackMs");
        LoadControlBuilder.assertGreaterOrEqual(minBufferMs, bufferForPlaybackAfterRebufferMs, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
        LoadControlBuilder.assertGreaterOrEqual(maxBufferMs, minBufferMs, "maxBufferMs", "minBufferMs");

        LoadControlBuilder loadControl = new LoadControlBuilder(
                allocator,
                minBufferMs,
                maxBufferMs,
                bufferForPlaybackMs,
                bufferForPlaybackAfterRebufferMs,
                -1,
                true,
                0,
                false
        );

        // Each builder field write is guarded, so setting options after the build fails fast.
        Preconditions.checkState(!builder.buildCalled);
        builder.loadControl = new MediaSourceWrapper(loadControl);
        Preconditions.checkState(!builder.buildCalled);
        builder.useLazyPreparation = true;
        Preconditions.checkState(!builder.buildCalled);
        builder.handleAudioBecomingNoisy = true;
        Preconditions.checkState(!builder.buildCalled);
        builder.skipSilenceEnabled = false;

        // Create exoPlayer.
        Preconditions.checkState(!builder.buildCalled);
        // The flag is set before the player is constructed, so any later builder change trips the
        // checkState guards above.
        builder.buildCalled = true;
        exoPlayer = new ExoPlayerImpl(builder, null);

        // Add listener.
        ((ExoPlayerImpl) getExoPlayer()).addListener(new PlayerEventListener(this));

        playerView.setPlayer(getExoPlayer());

        // Add click listener (0 = mute button, 1 = play button).
        getMuteButton().setOnClickListener(new PlaybackButtonListener(this, 0));
        getPlayButton().setOnClickListener(new PlaybackButtonListener(this, 1));
    }


    /**
     * Play stream and set item.
     */
    public final void play(M3UItem m3UItem)
    {
        // Set item name.
        nameView.setText(m3UItem.getItemName());

        // Reset for each new item before its source is set up.
        playbackState = 1;

        // Set the url.
        url = String.valueOf(m3UItem.getItemUrl());

        String userInfo = Uri.parse(getUrl()).getUserInfo();

        HashMap<String, String> headerProperty = new HashMap<>();
        if (userInfo != null && userInfo.length() > 0)
        {
            headerProperty.put("Authorization", "Basic " + Base64.encodeToString(userInfo.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }

        // Runs on every play call; with no credentials in the URL the map passed is empty.
        getDataSourceFactory().defaultRequestProperties.set(headerProperty);

        // Check udp protocol.
        if (getUrl().startsWith("udp:") || getUrl().startsWith("rtp:"))
        {
            setVideoSource(MediaPlayer.INSTANCE.udpMediaSource(getUrl()));
        }
        else
        {
            sourceType = Util.inferContentType(Uri.parse(getUrl()));

            // Any value not listed leaves videoSource unchanged, so the previous item's source is
            // handed to the player, or null before the first one.
            switch (sourceType)
            {
                case 0:
                    // String.valueOf turns a null licence into the text "null", not null.
                    setVideoSource(MediaPlayer.INSTANCE.dashMediaSource(getUrl(), String.valueOf(m3UItem.getDrmLicense())));
                    break;

                case 2:
                    setVideoSource(MediaPlayer.INSTANCE.hlsMediaSource(getUrl()));
                    break;

                case 1:
                    setVideoSource(MediaPlayer.INSTANCE.ssMediaSource(getUrl()));
                    break;

                case 3:
                    setVideoSource(MediaPlayer.INSTANCE.rtspMediaSource(getUrl()));
                    break;

                case 4:
                    setVideoSource(MediaPlayer.INSTANCE.progressiveMediaSource(getUrl()));
                    break;

                default:
                    // do nothing
                    break;
            }
        }

        // Add mediaSource to player.
        ((ExoPlayerImpl) getExoPlayer()).setMediaSource(getVideoSource());

        // Start playing video.
        startPlayback();
    }


    // Prepare and start player.
    public final void startPlayback()
    {
        ((ExoPlayerImpl) getExoPlayer()).prepare();
        ((ExoPlayerImpl) getExoPlayer()).setPlayWhenReady(true);
        ((ExoPlayerImpl) getExoPlayer()).play();
    }


    // Release allocated resources.
    public final void release()
    {
        ((ExoPlayerImpl) getExoPlayer()).setPlayWhenReady(false);
        ((ExoPlayerImpl) getExoPlayer()).stop();
        ((ExoPlayerImpl) getExoPlayer()).release();
    }


    /**
     * Getters and setters.
     */
    public final PlayActivityTwo getActivity()
    {
        return activity;
    }


    public final DataSource.Factory getDataSourceFactory()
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
