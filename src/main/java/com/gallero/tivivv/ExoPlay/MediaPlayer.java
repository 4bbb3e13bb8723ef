package com.gallero.tivivv.ExoPlay;

import android.net.Uri;
import android.util.Base64;

import androidx.annotation.Keep;

import b3.h_2;
import b3.o0_2;
import b3.o0_2$a;
import b3.o_2;
import b3.p0_2;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.rtsp.RtspMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;

import e5.a0_2;
import e5.d0_2;
import e5.i0_2;
import e5.k_2;
import e5.s_2;
import e5.t_2;

import f3.l_2;

import app.parser.b_2;
import app.parser.c_2;

import i4.q_2;
import i4.x_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import l6.n0_2;
import l6.v_2;

import m4.d_2;

import n4.f_2;
import n4.g_2;

import o4.i_2;
import o4.j_2;

import r7.a_2;
import r7.m_2;

@Keep
public final class MediaPlayer {

    public static final MediaPlayer INSTANCE = new MediaPlayer();

    /**
     * license_key is parsed as a URI and set as the DRM license location.
     */
    public final q_2 dashMediaSource(String url_String, String license_key) {
        Uri url = Uri.parse(url_String);

        // Credentials embedded in the URL become a basic auth header
        String userInfo = url.getUserInfo();
        HashMap<String, String> headers = new HashMap<>();

        if (userInfo != null && userInfo.length() > 0) {
            headers.put("Authorization", "Basic " + Base64.encodeToString(userInfo.getBytes(a_2.a), Base64.NO_WRAP));
        }

        s_2.b_2 httpDataSourceFactory = new s_2.b_2();
        httpDataSourceFactory.a.a(headers);
        httpDataSourceFactory.f = true;
        httpDataSourceFactory.e = true;

        o0_2.d_2.a_2 clippingBuilder = new o0_2.d_2.a_2();
        l6.a_2<Object> emptyIterator = v_2.g;
        v_2<Object> emptySubtitles = n0_2.j;
        List emptyList = Collections.emptyList();
        v_2<Object> subtitles = n0_2.j;
        o0_2.g_2.a_2 liveBuilder = new o0_2.g_2.a_2();
        o0_2.j_2 requestMetadata = o0_2.j_2.h;

        // DRM configuration pointing at the license URL
        o0_2.f_2.a_2 drmBuilder = new o0_2.f_2.a_2(h_2.c);
        drmBuilder.b = Uri.parse(license_key);
        drmBuilder.d = true;
        o0_2.f_2 drmConfiguration = new o0_2.f_2(drmBuilder, null);
        o0_2.f_2.a_2 drmCopyBuilder = new o0_2.f_2.a_2(drmConfiguration, null);

        DashMediaSource.Factory factory = new DashMediaSource.Factory(httpDataSourceFactory);
        // Fails when a license URI is set but a is null. The DRM configuration is attached only
        // when a is non-null.
        f5.a_2.e(drmCopyBuilder.b == null || drmCopyBuilder.a != null);
        o0_2.i_2 localConfiguration = new o0_2.i_2(url, null,
                drmCopyBuilder.a != null ? new o0_2.f_2(drmCopyBuilder, null) : null, null, emptyList, null,
                subtitles, null, null);

        o0_2 mediaItem = new o0_2(
                "",
                clippingBuilder.a(),
                localConfiguration,
                liveBuilder.a(),
                p0_2.L,
                requestMetadata,
                null
        );

        Objects.requireNonNull(localConfiguration);
        d_2 manifestParser = new d_2();
        // emptyList is always empty, so the plain manifestParser is always used here. The b_2
        // wrapper applies only to a non-empty list.
        d0_2.a_2 parser = !emptyList.isEmpty() ? new b_2<>(manifestParser, emptyList) : manifestParser;

        return new DashMediaSource(mediaItem, null, factory.b, parser, factory.a, factory.d, factory.c.a(mediaItem),
                factory.e, factory.f, null);
    }

    public final q_2 hlsMediaSource(String url_String) {
        Uri url = Uri.parse(url_String);

        String userInfo = url.getUserInfo();
        HashMap<String, String> headers = new HashMap<>();

        if (userInfo != null && userInfo.length() > 0) {
            // The user info is read from the whole string before any "|Referer=" suffix is
            // removed.
            headers.put("Authorization", "Basic " + Base64.encodeToString(userInfo.getBytes(a_2.a), Base64.NO_WRAP));
        }
        // An optional "|Referer=" suffix carries the referer header
        if (m_2.u(url_String, "|Referer=", false, 2)) {
            List split_string = m_2.J(url_String, new String[]{"|Referer="}, false, 0, 6);
            headers.put("Referer", (String) split_string.get(1));
            // url is replaced after the headers are built. Both the Authorization and Referer
            // entries are in the map before it is passed to the factory below.
            url = Uri.parse((String) split_string.get(0));
        }

        s_2.b_2 httpDataSourceFactory = new s_2.b_2();
        httpDataSourceFactory.a.a(headers);
        httpDataSourceFactory.f = true;
        httpDataSourceFactory.e = true;

        n4.d_2 extractorFactory = new n4.d_2(89, true);

        o0_2.d_2.a_2 clippingBuilder = new o0_2.d_2.a_2();

        o0_2.i_2 p = null;

        o0_2.f_2.a_2 drmBuilder = new o0_2.f_2.a_2((o0_2$a) null);
        List emptyList = Collections.emptyList();
        v_2<Object> subtitles = n0_2.j;
        o0_2.g_2.a_2 liveBuilder = new o0_2.g_2.a_2();
        o0_2.j_2 requestMetadata = o0_2.j_2.h;

        f5.a_2.e(drmBuilder.b == null || drmBuilder.a != null);

        // p stays null only when url is null. requireNonNull(p) further down then throws.
        if (url != null) {
            o0_2.f_2 drmConfiguration = drmBuilder.a != null ? new o0_2.f_2(drmBuilder, null) : null;
            p = new o0_2.i_2(url, "application/x-mpegURL", drmConfiguration, null, emptyList, null, subtitles, null, null);
        }

        Object tag = o0_2.l;

        o0_2.e_2 clippingProperties = clippingBuilder.a();
        o0_2.g_2 liveConfiguration = liveBuilder.a();
        p0_2 mediaMetadata = p0_2.L;

        o0_2 mediaItem = new o0_2(
                "",
                clippingProperties,
                p,
                liveConfiguration,
                mediaMetadata,
                requestMetadata,
                null
        );

        HlsMediaSource.Factory hls_src = new HlsMediaSource.Factory(httpDataSourceFactory);
        // h and b must be set before the factory fields are read below. Setting them afterwards
        // would have no effect on the source built here.
        hls_src.h = true;
        hls_src.b = extractorFactory;

        Objects.requireNonNull(p);
        i_2 playlistParserFactory = hls_src.c;
        List<c_2> streamKeys = p.d;
        // The playlist parser is wrapped only when stream keys are present.
        i_2 parserFactory = !streamKeys.isEmpty() ? new o4.c_2(playlistParserFactory, streamKeys) : playlistParserFactory;
        f_2 dataSourceFactory = hls_src.a;
        g_2 extractors = hls_src.b;
        u.d_2 loaderFactory = hls_src.e;
        l_2 drmSessionManager = hls_src.f.a(mediaItem);
        a0_2 loadErrorPolicy = hls_src.g;
        j_2.a_2 trackerFactory = hls_src.d;
        f_2 trackerDataSourceFactory = hls_src.a;
        Objects.requireNonNull((o_2) trackerFactory);
        o4.b_2 playlistTracker = new o4.b_2(trackerDataSourceFactory, loadErrorPolicy, parserFactory);
        long timeOffset = hls_src.j;
        boolean chunkless = hls_src.h;
        int metadataType = hls_src.i;
        return new HlsMediaSource(mediaItem, dataSourceFactory, extractors, loaderFactory, drmSessionManager,
                loadErrorPolicy, playlistTracker, timeOffset, chunkless, metadataType, false, null);
    }

    public final q_2 progressiveMediaSource(String link) {
        Uri url = Uri.parse(link);

        String userInfo = url.getUserInfo();

        HashMap<String, String> headers = new HashMap<>();

        if (userInfo != null && userInfo.length() > 0) {
            // Same credential handling as the DASH and HLS sources.
            headers.put("Authorization", "Basic " + Base64.encodeToString(userInfo.getBytes(a_2.a), Base64.NO_WRAP));
        }

        s_2.b_2 f_request_factory = new s_2.b_2();
        f_request_factory.a.a(headers);
        f_request_factory.f = true;
        f_request_factory.e = true;

        l3.g_2 extractorsFactory = new l3.g_2();
        k2.b_2 extractorFactory = new k2.b_2(extractorsFactory);
        f3.c_2 drmProvider = new f3.c_2();
        t_2 error_pol = new t_2();
        o0_2 mediaitem = o0_2.a(url);
        // Throws if the item built from the URL has no g.
        Objects.requireNonNull(mediaitem.g);
        Object tag = mediaitem.g.g;
        // 524288 is 512 × 1024.
        return new x_2(mediaitem, f_request_factory, extractorFactory, drmProvider.a(mediaitem), error_pol, 524288, null);
    }

    public final q_2 rtspMediaSource(String url_String) {
        o0_2.d_2.a_2 clippingBuilder = new o0_2.d_2.a_2();

        o0_2.f_2.a_2 drmBuilder = new o0_2.f_2.a_2((o0_2$a) null);
        List emptyList = Collections.emptyList();
        v_2<Object> subtitles = n0_2.j;
        o0_2.g_2.a_2 liveBuilder = new o0_2.g_2.a_2();
        o0_2.j_2 requestMetadata = o0_2.j_2.h;

        Uri url = Uri.parse(url_String);
        f5.a_2.e(drmBuilder.b == null || drmBuilder.a != null);

        o0_2.i_2 p;
        if (url != null) {
            o0_2.f_2 drmConfiguration = drmBuilder.a != null ? new o0_2.f_2(drmBuilder, null) : null;
            p = new o0_2.i_2(url, "application/x-rtsp", drmConfiguration, null, emptyList, null, subtitles, null, null);
        } else {
            p = null;
        }

        o0_2 mediaItem = new o0_2(
                "",
                clippingBuilder.a(),
                p,
                liveBuilder.a(),
                p0_2.L,
                requestMetadata,
                null
        );

        // No headers are built for RTSP, so credentials in the URL are not turned into an
        // Authorization header.
        RtspMediaSource.Factory rtsp_src = new RtspMediaSource.Factory();
        Objects.requireNonNull(mediaItem.g);

        return new RtspMediaSource(mediaItem, new com.google.android.exoplayer2.source.rtsp.l_2(rtsp_src.a),
                rtsp_src.b, rtsp_src.c, false);
    }

    public final q_2 ssMediaSource(String url_String) {
        // This source reads no user info, so unlike DASH, HLS and progressive it sends no
        // Authorization header.
        s_2.b_2 f_request_factory = new s_2.b_2();
        f_request_factory.f = true;
        f_request_factory.e = true;

        o0_2.d_2.a_2 clippingBuilder = new o0_2.d_2.a_2();

        o0_2.f_2.a_2 drmBuilder = new o0_2.f_2.a_2((o0_2$a) null);
        List emptyList = Collections.emptyList();
        v_2<Object> subtitles = n0_2.j;
        o0_2.g_2.a_2 liveBuilder = new o0_2.g_2.a_2();
        o0_2.j_2 requestMetadata = o0_2.j_2.h;

        Uri url = Uri.parse(url_String);
        f5.a_2.e(drmBuilder.b == null || drmBuilder.a != null);

        o0_2.i_2 p;
        if (url != null) {
            o0_2.f_2 drmConfiguration = drmBuilder.a != null ? new o0_2.f_2(drmBuilder, null) : null;
            p = new o0_2.i_2(url, "application/vnd.ms-sstr+xml", drmConfiguration, null, emptyList, null, subtitles,
                    null, null);
        } else {
            p = null;
        }

        o0_2 mediaItem = new o0_2(
                "",
                clippingBuilder.a(),
                p,
                liveBuilder.a(),
                p0_2.L,
                requestMetadata,
                null
        );

        SsMediaSource.Factory ss_src = new SsMediaSource.Factory(f_request_factory);
        Objects.requireNonNull(mediaItem.g);

        r4.b_2 manifestParser = new r4.b_2();
        List streamKeys = mediaItem.g.d;
        // Wrapped only when the media item has stream keys.
        d0_2.a_2 parser = !streamKeys.isEmpty() ? new b_2<>(manifestParser, streamKeys) : manifestParser;

        return new SsMediaSource(mediaItem, null, ss_src.b, parser, ss_src.a, ss_src.c, ss_src.d.a(mediaItem),
                ss_src.e, ss_src.f, null);
    }

    public final q_2 udpMediaSource(String url_String) {
        // UDP data source: 6000 byte packets, 1200000 ms socket timeout
        k_2.a_2 description_udp = () -> new i0_2(6000, 1200000);

        l3.g_2 extractorsFactory = new l3.g_2();
        k2.b_2 extractorFactory = new k2.b_2(extractorsFactory);
        f3.c_2 drmProvider = new f3.c_2();
        t_2 error_pol = new t_2();
        o0_2 mediaitem = o0_2.a(Uri.parse(url_String));
        Objects.requireNonNull(mediaitem.g);
        Object tag = mediaitem.g.g;
        // Uses the same 524288 value (512 × 1024) as the progressive source.
        return new x_2(mediaitem, description_udp, extractorFactory, drmProvider.a(mediaitem), error_pol, 524288, null);
    }

    private MediaPlayer() {}
}
