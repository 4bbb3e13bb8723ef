/*
 * Builds ExoPlayer MediaSource objects from a URL string, with one static method per format: DASH
 * with ClearKey DRM, HLS, progressive HTTP, RTSP, Smooth Streaming and UDP. The DASH, HLS and
 * progressive methods turn user info found in the URL into a Basic Authorization header. That
 * header becomes a default request property on a DefaultHttpDataSource.Factory, which also keeps
 * POST across 302 redirects and follows cross-protocol redirects. Each method then builds a
 * MediaItem, requires that it has a local configuration, and hands it to the matching source
 * factory. The methods keep no state and can be called in any order.
 */
package com.gallero.tivivv.ExoPlay;

import android.net.Uri;
import android.util.Base64;

import androidx.annotation.Keep;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.rtsp.RtspMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.upstream.UdpDataSource;

import com.google.android.exoplayer2.drm.DefaultDrmSessionManagerProvider;

import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.offline.StreamKey;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

import com.google.common.collect.ImmutableList;

import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;

import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;

import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.source.hls.playlist.FilteringHlsPlaylistParserFactory;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParserFactory;

import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

@Keep
public final class MediaPlayer {

    /**
     * licenseKey is parsed as a URI and set as the DRM license location.
     */
    public static MediaSource dashMediaSource(String urlString, String licenseKey) {
        // getUserInfo on this Uri returns null when the URL has no user@ part, and the check below
        // treats null and empty alike.
        Uri url = Uri.parse(urlString);

        // Credentials embedded in the URL become a basic auth header
        String userInfo = url.getUserInfo();
        HashMap<String, String> headers = new HashMap<>();

        if (userInfo != null && userInfo.length() > 0) {
            // Worked example: user info user:pass is encoded as UTF-8 bytes, then Base64 without
            // line wrapping, giving the header value "Basic dXNlcjpwYXNz" on a single line.
            headers.put("Authorization", "Basic " + Base64.encodeToString(userInfo.getBytes(Charsets.UTF_8), Base64.NO_WRAP));
        }

        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory();
        // These default properties go out with every request made by data sources from this
        // factory. An empty map adds no headers.
        httpDataSourceFactory.setDefaultRequestProperties(headers);
        // POST normally becomes GET after a 302. Keeping it, and allowing http-to-https redirects,
        // lets redirected manifest and media requests still succeed.
        httpDataSourceFactory.setKeepPostFor302Redirects(true);
        httpDataSourceFactory.setAllowCrossProtocolRedirects(true);

        // These defaults give the item no clipping, default live settings, no stream keys, no
        // subtitles and empty metadata.
        MediaItem.ClippingConfiguration.Builder clippingBuilder = new MediaItem.ClippingConfiguration.Builder();
        List<StreamKey> emptyList = Collections.emptyList();
        ImmutableList<MediaItem.SubtitleConfiguration> subtitles = ImmutableList.of();
        MediaItem.LiveConfiguration.Builder liveBuilder = new MediaItem.LiveConfiguration.Builder();
        MediaItem.RequestMetadata requestMetadata = MediaItem.RequestMetadata.EMPTY;

        // DRM configuration pointing at the license URL
        MediaItem.DrmConfiguration.Builder drmBuilder = new MediaItem.DrmConfiguration.Builder(C.CLEARKEY_UUID);
        drmBuilder.setLicenseUri(Uri.parse(licenseKey));
        // Multi-session lets the DRM session manager open more than one session for this content
        // instead of reusing a single one.
        drmBuilder.setMultiSession(true);
        MediaItem.DrmConfiguration drmConfiguration = drmBuilder.build();
        // buildUpon seeds a builder with the same values, so building it again yields the ClearKey
        // scheme and license URI set above.
        MediaItem.DrmConfiguration.Builder drmCopyBuilder = drmConfiguration.buildUpon();

        // The DASH factory reuses the HTTP factory, so manifest and segment requests carry the
        // Authorization header.
        DashMediaSource.Factory factory = new DashMediaSource.Factory(httpDataSourceFactory);
        // build() fails when a license URI is set but the scheme is null. The DRM configuration is
        // attached only when the scheme is non-null.
        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(url)
                .setDrmConfiguration(drmCopyBuilder.build())
                .setStreamKeys(emptyList)
                .setSubtitleConfigurations(subtitles)
                .setMediaId("")
                .setClippingConfiguration(clippingBuilder.build())
                .setLiveConfiguration(liveBuilder.build())
                .setMediaMetadata(MediaMetadata.EMPTY)
                .setRequestMetadata(requestMetadata)
                .build();

        // An item built with setUri has a local configuration, so this only fails if no URI
        // reached the builder.
        Objects.requireNonNull(mediaItem.localConfiguration);
        DashManifestParser manifestParser = new DashManifestParser();
        // emptyList is always empty, so the plain manifestParser is always used here. The
        // FilteringManifestParser wrapper applies only to a non-empty list.
        ParsingLoadable.Parser<? extends DashManifest> parser = !emptyList.isEmpty() ? new FilteringManifestParser<>(manifestParser, emptyList) : manifestParser;

        // The parser must be set before createMediaSource, because the factory passes its current
        // settings to the source it creates.
        return factory.setManifestParser(parser).createMediaSource(mediaItem);
    }

    /**
     * Accepts either a bare URL or "X|Referer=Y". In the second form, only X is played and Y is
     * sent as the Referer header.
     */
    public static MediaSource hlsMediaSource(String urlString) {
        Uri url = Uri.parse(urlString);

        String userInfo = url.getUserInfo();
        HashMap<String, String> headers = new HashMap<>();

        if (userInfo != null && userInfo.length() > 0) {
            headers.put("Authorization", "Basic " + Base64.encodeToString(userInfo.getBytes(Charsets.UTF_8), Base64.NO_WRAP));
        }
        // An optional "|Referer=" suffix carries the referer header
        if (StringsKt.contains(urlString, "|Referer=", false)) {
            // Worked example: "X|Referer=Y" splits into [X, Y]. Text after a second "|Referer="
            // would land in a third part and be ignored. The Authorization header above was
            // already taken from the unsplit string.
            List<String> parts = StringsKt.split(urlString, new String[]{"|Referer="}, false, 0);
            headers.put("Referer", parts.get(1));
            url = Uri.parse(parts.get(0));
        }

        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory();
        httpDataSourceFactory.setDefaultRequestProperties(headers);
        httpDataSourceFactory.setKeepPostFor302Redirects(true);
        httpDataSourceFactory.setAllowCrossProtocolRedirects(true);

        // The second argument, true, makes the extractor expose CEA-608 captions even when the
        // playlist declares none.
        DefaultHlsExtractorFactory extractorFactory = new DefaultHlsExtractorFactory(89, true);

        MediaItem.ClippingConfiguration.Builder clippingBuilder = new MediaItem.ClippingConfiguration.Builder();

        MediaItem.LocalConfiguration localConfiguration = null;

        MediaItem.Builder itemBuilder = new MediaItem.Builder();
        List<StreamKey> emptyList = Collections.emptyList();
        ImmutableList<MediaItem.SubtitleConfiguration> subtitles = ImmutableList.of();
        MediaItem.LiveConfiguration.Builder liveBuilder = new MediaItem.LiveConfiguration.Builder();
        MediaItem.RequestMetadata requestMetadata = MediaItem.RequestMetadata.EMPTY;

        // localConfiguration stays null only when url is null. requireNonNull(localConfiguration)
        // further down then throws.
        if (url != null) {
            // The item records the HLS MIME type whatever extension the URL has.
            itemBuilder.setUri(url).setMimeType("application/x-mpegURL").setStreamKeys(emptyList).setSubtitleConfigurations(subtitles);
        }

        MediaItem.ClippingConfiguration clippingProperties = clippingBuilder.build();
        MediaItem.LiveConfiguration liveConfiguration = liveBuilder.build();
        MediaMetadata mediaMetadata = MediaMetadata.EMPTY;

        MediaItem mediaItem = itemBuilder
                .setMediaId("")
                .setClippingConfiguration(clippingProperties)
                .setLiveConfiguration(liveConfiguration)
                .setMediaMetadata(mediaMetadata)
                .setRequestMetadata(requestMetadata)
                .build();
        // The built item has a local configuration only when a URI was set above.
        localConfiguration = mediaItem.localConfiguration;

        HlsMediaSource.Factory factory = new HlsMediaSource.Factory(httpDataSourceFactory);
        // Chunkless preparation and the extractor factory must be set before createMediaSource
        // below. Setting them afterwards would have no effect on the source built here.
        factory.setAllowChunklessPreparation(true);
        factory.setExtractorFactory(extractorFactory);

        Objects.requireNonNull(localConfiguration);
        HlsPlaylistParserFactory playlistParserFactory = new DefaultHlsPlaylistParserFactory();
        List<StreamKey> streamKeys = localConfiguration.streamKeys;
        // streamKeys is the empty list set above, so the default parser factory is chosen. With
        // keys, the filtering wrapper would keep only the named renditions.
        HlsPlaylistParserFactory parserFactory = !streamKeys.isEmpty() ? new FilteringHlsPlaylistParserFactory(playlistParserFactory, streamKeys) : playlistParserFactory;
        factory.setPlaylistParserFactory(parserFactory);
        return factory.createMediaSource(mediaItem);
    }

    /**
     * Plain HTTP file playback: the container format is detected from the data rather than set by
     * MIME type.
     */
    public static MediaSource progressiveMediaSource(String urlString) {
        Uri url = Uri.parse(urlString);

        String userInfo = url.getUserInfo();

        HashMap<String, String> headers = new HashMap<>();

        if (userInfo != null && userInfo.length() > 0) {
            headers.put("Authorization", "Basic " + Base64.encodeToString(userInfo.getBytes(Charsets.UTF_8), Base64.NO_WRAP));
        }

        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory();
        httpDataSourceFactory.setDefaultRequestProperties(headers);
        httpDataSourceFactory.setKeepPostFor302Redirects(true);
        httpDataSourceFactory.setAllowCrossProtocolRedirects(true);

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        ProgressiveMediaSource.Factory sourceFactory = new ProgressiveMediaSource.Factory(httpDataSourceFactory, extractorsFactory);
        // The item carries no DRM configuration, so the provider yields a manager that does no
        // DRM. The source therefore plays only unencrypted streams.
        DefaultDrmSessionManagerProvider drmProvider = new DefaultDrmSessionManagerProvider();
        MediaItem mediaItem = MediaItem.fromUri(url);
        // Throws if the item built from the URL has no localConfiguration.
        Objects.requireNonNull(mediaItem.localConfiguration);
        // 524288 is 512 × 1024, so the loader asks whether to keep loading after each 512 KiB
        // read.
        return sourceFactory.setDrmSessionManagerProvider(drmProvider).setContinueLoadingCheckIntervalBytes(524288).createMediaSource(mediaItem);
    }

    public static MediaSource rtspMediaSource(String urlString) {
        MediaItem.ClippingConfiguration.Builder clippingBuilder = new MediaItem.ClippingConfiguration.Builder();

        MediaItem.Builder itemBuilder = new MediaItem.Builder();
        List<StreamKey> emptyList = Collections.emptyList();
        ImmutableList<MediaItem.SubtitleConfiguration> subtitles = ImmutableList.of();
        MediaItem.LiveConfiguration.Builder liveBuilder = new MediaItem.LiveConfiguration.Builder();
        MediaItem.RequestMetadata requestMetadata = MediaItem.RequestMetadata.EMPTY;

        Uri url = Uri.parse(urlString);

        if (url != null) {
            // The RTSP MIME type marks the item as RTSP even without an rtsp-style extension.
            itemBuilder.setUri(url).setMimeType("application/x-rtsp").setStreamKeys(emptyList).setSubtitleConfigurations(subtitles);
        }

        MediaItem mediaItem = itemBuilder
                .setMediaId("")
                .setClippingConfiguration(clippingBuilder.build())
                .setLiveConfiguration(liveBuilder.build())
                .setMediaMetadata(MediaMetadata.EMPTY)
                .setRequestMetadata(requestMetadata)
                .build();

        // This factory takes no HTTP data source. No Authorization or Referer header is built
        // here, and any user info stays only inside the URL.
        RtspMediaSource.Factory factory = new RtspMediaSource.Factory();
        Objects.requireNonNull(mediaItem.localConfiguration);

        return factory.createMediaSource(mediaItem);
    }

    public static MediaSource ssMediaSource(String urlString) {
        // Unlike the DASH, HLS and progressive methods, no headers are set here, so user info in
        // the URL does not become an Authorization header.
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory();
        httpDataSourceFactory.setKeepPostFor302Redirects(true);
        httpDataSourceFactory.setAllowCrossProtocolRedirects(true);

        MediaItem.ClippingConfiguration.Builder clippingBuilder = new MediaItem.ClippingConfiguration.Builder();

        MediaItem.Builder itemBuilder = new MediaItem.Builder();
        List<StreamKey> emptyList = Collections.emptyList();
        ImmutableList<MediaItem.SubtitleConfiguration> subtitles = ImmutableList.of();
        MediaItem.LiveConfiguration.Builder liveBuilder = new MediaItem.LiveConfiguration.Builder();
        MediaItem.RequestMetadata requestMetadata = MediaItem.RequestMetadata.EMPTY;

        Uri url = Uri.parse(urlString);

        if (url != null) {
            itemBuilder.setUri(url).setMimeType("application/vnd.ms-sstr+xml").setStreamKeys(emptyList).setSubtitleConfigurations(subtitles);
        }

        MediaItem mediaItem = itemBuilder
                .setMediaId("")
                .setClippingConfiguration(clippingBuilder.build())
                .setLiveConfiguration(liveBuilder.build())
                .setMediaMetadata(MediaMetadata.EMPTY)
                .setRequestMetadata(requestMetadata)
                .build();

        SsMediaSource.Factory factory = new SsMediaSource.Factory(httpDataSourceFactory);
        Objects.requireNonNull(mediaItem.localConfiguration);

        SsManifestParser manifestParser = new SsManifestParser();
        List<StreamKey> streamKeys = mediaItem.localConfiguration.streamKeys;
        // The item was given an empty stream-key list, so the plain SsManifestParser is chosen.
        // The filtering wrapper would keep only the listed streams.
        ParsingLoadable.Parser<? extends SsManifest> parser = !streamKeys.isEmpty() ? new FilteringManifestParser<>(manifestParser, streamKeys) : manifestParser;

        return factory.setManifestParser(parser).createMediaSource(mediaItem);
    }

    public static MediaSource udpMediaSource(String urlString) {
        // UDP data source: 6000 byte packets, 1200000 ms socket timeout
        DataSource.Factory udpDataSourceFactory = () -> new UdpDataSource(6000, 1200000);

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        ProgressiveMediaSource.Factory sourceFactory = new ProgressiveMediaSource.Factory(udpDataSourceFactory, extractorsFactory);
        DefaultDrmSessionManagerProvider drmProvider = new DefaultDrmSessionManagerProvider();
        // fromUri sets no MIME type. The extractors factory detects the container from the
        // received packets.
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(urlString));
        Objects.requireNonNull(mediaItem.localConfiguration);
        return sourceFactory.setDrmSessionManagerProvider(drmProvider).setContinueLoadingCheckIntervalBytes(524288).createMediaSource(mediaItem);
    }

    private MediaPlayer() {}
}
