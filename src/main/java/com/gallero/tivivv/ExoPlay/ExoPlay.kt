/*
 * Keeps one app-wide ExoPlayer and connects it to the player view and controls of MainActivity.
 * intiExoPlay builds the player from a renderers factory, a media source factory and a load
 * control, and then preparePlayer wires the on-screen buttons. The media source factory also
 * creates the OkHttp data source factory shared in dataSource, whose headers
 * setDefaultRequestProperties rewrites for each new URL. setSource picks a source by URL scheme or
 * inferred type and records sourceType, urlString and a reset checkError, which setSourceError and
 * PlayerListener read later to retry or fall back. intiExoPlay must run before any other member,
 * because exoPlayer and dataSource are lateinit.
 */
package com.gallero.tivivv.ExoPlay

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.drm.DefaultDrmSessionManagerProvider
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.extractor.ts.TsExtractor
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FILL
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.util.Util
import com.gallero.tivivv.R
import com.gallero.tivivv.models.M3UItem
import com.gallero.tivivv.sharedPrefs.SharedPrefs
import com.gallero.tivivv.UtilsKt.showErrorToast
import com.gallero.tivivv.ui.EPGActivity
import com.gallero.tivivv.ui.MainActivity
import com.gallero.tivivv.ui.PlayActivityTwo
import com.gallero.tivivv.ui.SettingActivity
import com.gallero.tivivv.ui.VideoSettings
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import java.util.HashMap

@Keep
object ExoPlay {
    /**
     * Assigned only in intiExoPlay; any call that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var exoPlayer: ExoPlayer
    lateinit var videoSource: MediaSource
    /**
     * One factory serves both the media sources and the DRM license requests, so headers set on it
     * apply to both.
     */
    lateinit var dataSource: OkHttpDataSource.Factory
    /**
     * Counts retries of errors above the connection-timeout code; setSource resets it to 1, and
     * PlayerListener resets it when it gives up.
     */
    var checkError = 1
    /**
     * Last type tried for urlString; setSourceError reads it to choose the next fallback.
     */
    var sourceType = C.TYPE_OTHER
    /**
     * Kept so that setSourceError can rebuild a source for the same address.
     */
    lateinit var urlString: String

    fun intiExoPlay(activity: MainActivity) {
        // Building the media source factory here also assigns dataSource as a side effect.
        exoPlayer = ExoPlayer.Builder(activity.applicationContext, defaultRenderersFactory(activity))
            .setMediaSourceFactory(defaultMediaSourceFactory(activity))
            .setLoadControl(loadControlBuilder())
            .setPauseAtEndOfMediaItems(true)
            .setHandleAudioBecomingNoisy(true)
            .setSkipSilenceEnabled(false)
            .build()
        // preparePlayer attaches exoPlayer to the view, so it must come after the assignment
        // above.
        preparePlayer(activity)
    }

    private fun preparePlayer(activity: MainActivity) {
        val playerView: PlayerView = activity.playerView
        val mainActivity = playerView.context as AppCompatActivity
        val fullscreenButton = playerView.findViewById<ImageView>(R.id.exo_fullscreen_icon)
        // The icon matches the orientation at setup time.
        fullscreenButton.setImageDrawable(mainActivity.getDrawable(if (activity.isLandscape()) R.drawable.ic_smallscreen else R.drawable.ic_fullscreen))

        fullscreenButton.setOnClickListener { toggleFullscreen(activity, mainActivity, it) }

        val pauseButton = playerView.findViewById<ImageButton>(R.id.exo_pause)
        val playButton = playerView.findViewById<ImageButton>(R.id.exo_play)
        val listIcon = playerView.findViewById<ImageView>(R.id.exo_list)
        val epgIcon = playerView.findViewById<ImageView>(R.id.exo_epg)
        val videoSettingIcon = playerView.findViewById<ImageView>(R.id.exo_video)
        val settingIcon = playerView.findViewById<ImageView>(R.id.exo_settings)
        val ratioIcon = playerView.findViewById<ImageView>(R.id.exo_ratio)
        val playActivityIcon = playerView.findViewById<ImageView>(R.id.exo_dual_video)

        listIcon.setOnClickListener { toggleSidePanel(activity, it) }


        // Live (dynamic) items are stopped rather than paused, so the play button has to prepare
        // again.
        pauseButton.setOnClickListener {
            if (exoPlayer.isCurrentMediaItemDynamic) exoPlayer.stop() else exoPlayer.pause()
        }

        playButton.setOnClickListener {
            // prepare only has an effect from the idle state, such as after the live stop above;
            // otherwise it leaves loaded media alone.
            exoPlayer.prepare()
            exoPlayer.play()
        }

        settingIcon.setOnClickListener { openSettings(mainActivity, it) }
        playActivityIcon.setOnClickListener { openPlayActivityTwo(mainActivity, it) }
        videoSettingIcon.setOnClickListener { openVideoSettings(mainActivity, it) }
        epgIcon.setOnClickListener { openEpg(mainActivity, it) }



        ratioIcon.setOnClickListener { cycleResizeMode(playerView, mainActivity, it) }


        // Hiding the controls also switches the controller off, so it stays off until some other
        // code sets useController back to true.
        playerView.setControllerVisibilityListener {
            if (it == View.VISIBLE) {
                activity.tvNameChannel.visibility = View.VISIBLE
            } else {
                activity.tvNameChannel.visibility = View.GONE
                playerView.useController = false
            }
        }
        // Controls hide after 8 seconds without input.
        playerView.controllerShowTimeoutMs = 8000
        // The controller starts disabled and never appears by itself when playback starts.
        playerView.useController = false
        playerView.controllerAutoShow = false
        playerView.player = exoPlayer
    }

    fun addListener(activity: MainActivity) {
        val imgLive = activity.playerView.findViewById<ImageView>(R.id.ic_live_streaming)
        // The live badge and the time bar are handed to PlayerListener, which shows one or the
        // other depending on whether the item is live.
        Glide.with(activity).load(R.drawable.live_streaming).centerCrop().into(imgLive)
        val bar = activity.playerView.findViewById<DefaultTimeBar>(R.id.exo_progress)
        exoPlayer.addListener(PlayerListener(activity, imgLive, bar))
    }

    private fun defaultMediaSourceFactory(context: Context): DefaultMediaSourceFactory {
        // FORCE_NETWORK skips the HTTP cache for every request, and the user agent is built from
        // the app name.
        dataSource = OkHttpDataSource.Factory(OkHttpClient()).apply {
            setCacheControl(CacheControl.FORCE_NETWORK)
            setUserAgent(Util.getUserAgent(context, context.getString(R.string.app_name)))
        }
        // License requests go through the same factory, so they carry the same Authorization
        // header.
        val drmSessionManagerProvider = DefaultDrmSessionManagerProvider().apply { setDrmHttpDataSourceFactory(dataSource) }
        return DefaultMediaSourceFactory(dataSource, extractorsFactory()).apply {
            setDrmSessionManagerProvider(drmSessionManagerProvider)
        }
    }

    private fun defaultRenderersFactory(context: Context) = DefaultRenderersFactory(context.applicationContext).apply {
        // The renderer mode is read from SharedPrefs once, when the player is built; changing it
        // later needs a new player.
        setExtensionRendererMode(SharedPrefs.getInstance().extensionRenderer)
        forceEnableMediaCodecAsynchronousQueueing()
        experimentalSetSynchronizeCodecInteractionsWithQueueingEnabled(true)
        setEnableDecoderFallback(true)
        setEnableAudioFloatOutput(true)
        setEnableAudioTrackPlaybackParams(true)
        setAllowedVideoJoiningTimeMs(5000)
    }

    private fun loadControlBuilder() : DefaultLoadControl {
        val loadControlBuilder = DefaultLoadControl.Builder()
        // trimOnReset is true, and each buffer allocation is 50000 bytes.
        val defaultAllocator = DefaultAllocator(true, 50000)
        loadControlBuilder.setAllocator(defaultAllocator)
        val minBufferMs = SharedPrefs.getInstance().minBufferMs
        val maxBufferMs = SharedPrefs.getInstance().maxBufferMs
        val bufferForPlaybackMs = SharedPrefs.getInstance().bufferForPlaybackMs
        val bufferForPlaybackAfterRebufferMs = SharedPrefs.getInstance().bufferForPlaybackMs

        loadControlBuilder.setBufferDurationsMs(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs)
        // With no byte target and time prioritized, the buffer durations from SharedPrefs alone
        // govern loading. A back buffer of 0 keeps no played media, so seeking backwards reloads.
        loadControlBuilder.setTargetBufferBytes(C.LENGTH_UNSET)
            .setPrioritizeTimeOverSizeThresholds(true)
            .setBackBuffer(0, false)
        return loadControlBuilder.build()
    }

    private fun extractorsFactory(): DefaultExtractorsFactory {
        return DefaultExtractorsFactory().apply {
            setConstantBitrateSeekingEnabled(true)
            setTsExtractorFlags(73)
            setTsExtractorTimestampSearchBytes(282000)
            // Multi-PMT mode lets TS streams that carry several programs be read.
            setTsExtractorMode(TsExtractor.MODE_MULTI_PMT)
            setFragmentedMp4ExtractorFlags(23)
            setMp4ExtractorFlags(5)
            setMp3ExtractorFlags(4)
        }
    }

    // Sends the URL's user info as a Basic auth header
    private fun setDefaultRequestProperties(urlString: String) {
        val uri = Uri.parse(urlString)
        // userInfo is null when the URL has no "user:pass@" part, and then no header is added.
        val userInfo = uri.userInfo
        val defaultRequestProperties = HashMap<String, String>()

        if (!userInfo.isNullOrEmpty()) {
            val encodedAuth = Base64.encodeToString(userInfo.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
            defaultRequestProperties["Authorization"] = "Basic $encodedAuth"
        }
        // The whole default header map is replaced, so a URL without user info clears any
        // Authorization header left by the previous item.
        dataSource.setDefaultRequestProperties(defaultRequestProperties)
    }

    fun pausePlayer() {
        // Keeps the loaded media, unlike stopPlayer, so playback can resume without reloading.
        exoPlayer.playWhenReady = false
    }

    fun startPlayer() {
        // Preparing first lets this also resume after stopPlayer, where the player is idle.
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
    }

    fun stopPlayer() {
        exoPlayer.playWhenReady = false
        exoPlayer.stop()
    }

    fun releasePlayer() {
        exoPlayer.playWhenReady = false
        // stop followed by release leaves the player unusable; intiExoPlay must run again before
        // any other call.
        exoPlayer.stop()
        exoPlayer.release()
    }

    @JvmStatic
    fun openVideoSettings(mainActivity: AppCompatActivity, view: View) {
        val videoSettings = Intent(mainActivity, VideoSettings::class.java)
        // The result comes back to the activity's onActivityResult under request code 101.
        mainActivity.startActivityForResult(videoSettings, 101)
    }

    @JvmStatic
    fun openSettings(mainActivity: AppCompatActivity, view: View) {
        val i = Intent(mainActivity, SettingActivity::class.java)
        mainActivity.startActivity(i)
    }

    @JvmStatic
    fun toggleFullscreen(activity: MainActivity, mainActivity: AppCompatActivity, view: View) {
        // The position is saved before the orientation request, narrowed from Long to Int
        // milliseconds.
        SharedPrefs.getInstance().putPosition(exoPlayer.currentPosition.toInt())
        // Flips between portrait and landscape, based on the orientation MainActivity reports now.
        mainActivity.requestedOrientation = if (activity.isLandscape()) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    @JvmStatic
    fun cycleResizeMode(playerView: PlayerView, mainActivity: AppCompatActivity, view: View) {
        // Modes cycle FIT → FILL → FIXED_WIDTH → FIXED_HEIGHT → FIT; any other mode returns early
        // and shows no toast.
        val textId = when (playerView.resizeMode) {
            RESIZE_MODE_FIT -> {
                playerView.resizeMode = RESIZE_MODE_FILL
                R.string.ratio_fill
            }
            RESIZE_MODE_FIXED_WIDTH -> {
                playerView.resizeMode = RESIZE_MODE_FIXED_HEIGHT
                R.string.ratio_height
            }
            RESIZE_MODE_FIXED_HEIGHT -> {
                playerView.resizeMode = RESIZE_MODE_FIT
                R.string.ratio_fit
            }
            RESIZE_MODE_FILL -> {
                playerView.resizeMode = RESIZE_MODE_FIXED_WIDTH
                R.string.ratio_width
            }
            else -> return
        }
        // The toast helper is used here to show the name of the new mode.
        showErrorToast(mainActivity, mainActivity.getString(textId))
    }


    @JvmStatic
    fun openPlayActivityTwo(mainActivity: AppCompatActivity, view: View) {
        val playActivityTwo = Intent(mainActivity, PlayActivityTwo::class.java)
        mainActivity.startActivityForResult(playActivityTwo, 102)
        // Playback stops once the second screen is launched.
        stopPlayer()
    }

    @JvmStatic
    fun openEpg(mainActivity: AppCompatActivity, view: View) {
        val epg = Intent(mainActivity, EPGActivity::class.java)
        mainActivity.startActivityForResult(epg, 100)
    }

    @JvmStatic
    fun toggleSidePanel(activity: MainActivity, view: View) {
        // Opening the panel also calls toggleController; closing it leaves the controller as it
        // is.
        if (activity.listLayout.visibility == View.VISIBLE) {
            activity.listLayout.visibility = View.GONE
        } else {
            activity.listLayout.visibility = View.VISIBLE
            activity.toggleController()
        }
    }

    fun setSource(m3UItem: M3UItem) {
        // A new item starts its retry count again.
        checkError = 1
        urlString = m3UItem.itemUrl.toString()
        setDefaultRequestProperties(urlString)
        Log.d("lap", (m3UItem.drmLicense != null).toString())
        // The prefix checks are case-sensitive, and sourceType keeps its previous value on the
        // UDP/RTP branch.
        val isUDP = urlString.startsWith("udp:")
        val isRTP = urlString.startsWith("rtp:")
        when {
            isUDP or isRTP -> videoSource = MediaPlayer.udpMediaSource(urlString)
            else -> {
                // The type is guessed from the URI, for example ".../index.m3u8" gives TYPE_HLS
                // and an address with no known extension gives TYPE_OTHER.
                sourceType = Util.inferContentType(Uri.parse(urlString))
                when (sourceType) {
                    // The DRM license is passed on as a string.
                    C.TYPE_DASH -> videoSource = MediaPlayer.dashMediaSource(urlString, (m3UItem.drmLicense as String?).toString())
                    C.TYPE_HLS -> videoSource = MediaPlayer.hlsMediaSource(urlString)
                    C.TYPE_SS -> videoSource = MediaPlayer.ssMediaSource(urlString)
                    C.TYPE_RTSP -> videoSource = MediaPlayer.rtspMediaSource(urlString)
                    C.TYPE_OTHER -> videoSource = MediaPlayer.progressiveMediaSource(urlString)
                }
            }
        }
        // This replaces the current item and starts loading; playWhenReady is not changed, so
        // playback starts only if it was already set.
        exoPlayer.setMediaSource(videoSource)
        exoPlayer.prepare()
    }

    // Retries with another source type: HLS -> progressive (5) -> smooth streaming (6) -> give up
    fun setSourceError(progressBar: ProgressBar,nameChannel : TextView) {

        // An item inferred as TYPE_OTHER goes TYPE_OTHER → HLS → 5 → 6, so it is tried as
        // progressive twice. An HLS item runs HLS → 5 → 6.
        videoSource = when (sourceType) {
            C.TYPE_HLS -> {
                sourceType = 5
                MediaPlayer.progressiveMediaSource(urlString)
            }
            C.TYPE_OTHER -> {
                sourceType = C.TYPE_HLS
                MediaPlayer.hlsMediaSource(urlString)
            }
            5 -> {
                sourceType = 6
                MediaPlayer.ssMediaSource(urlString)
            }
            6 -> {
                // End of the chain: the spinner is hidden and the error text replaces the channel
                // name, with no further source tried.
                progressBar.visibility = View.GONE
                nameChannel.text = progressBar.context.getString(R.string.e_play)
                return
            }
            else -> {
                // DASH, RTSP and UDP/RTP items get no fallback source.
                return
            }
        }
        // The new source replaces the failed one and loading starts again.
        exoPlayer.setMediaSource(videoSource)
        exoPlayer.prepare()
    }
}
