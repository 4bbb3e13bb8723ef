/*
 * Recovers from playback errors for the player owned by a PlayerController, picking a path from
 * the error code. Depending on the code it reloads the stored source and restarts, re-prepares,
 * seeks back to the start, or rebuilds the source from the url as another media source type. The
 * retry count and current source type live on the holder, so they carry over from one error to the
 * next and are read and advanced here.
 */
package app.player;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;

import com.gallero.tivivv.ExoPlay.MediaPlayer;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.exoplayer2.video.VideoSize;

import java.util.List;

/**
 * Only onPlayerError carries behaviour. Every other callback forwards its arguments unchanged to
 * the Player.Listener default.
 */
public final class PlayerEventListener implements Player.Listener {
    /**
     * Shared with the rest of the player code: its player, stored source, url, sourceType and
     * retryCount are all read or written by onPlayerError.
     */
    public final PlayerController holder;

    public PlayerEventListener(PlayerController holder) {
        this.holder = holder;
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        Intrinsics.checkNotNullParameter(error, "error");
        // The branch is chosen by error.errorCode alone. Codes 3002 and 3003 go to the source
        // switch below. Codes 1002 and up go to the middle branches.
        int errorCode = error.errorCode;
        // Codes below 1002, such as 1000 or 1001, land here; this path neither counts nor limits
        // retries, so an error that keeps recurring repeats the reload each time.
        if (errorCode < PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            // Reloads the current source and starts again.
            this.holder.getExoPlayer().setMediaSource(this.holder.getVideoSource());
            this.holder.getExoPlayer().prepare();
            this.holder.startPlayback();
        } else if (errorCode != PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED && errorCode != PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED) {
            // Code 2000 re-prepares and seeks to position 0, restarting the current item from its
            // beginning without touching retryCount.
            if (errorCode == PlaybackException.ERROR_CODE_IO_UNSPECIFIED) {
                this.holder.getExoPlayer().prepare();
                this.holder.getExoPlayer().seekTo(0L);
            } else {
                // Only codes above 2002 are counted. Codes from 1002 to 1999 and from 2001 to 2002
                // call prepare() again with no limit.
                if (errorCode > PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT) {
                    // Gives up after three retries.
                    if (this.holder.retryCount >= 3) {
                        return;
                    }
                    // Worked example: with retryCount at 0, three errors with code 2004 raise it
                    // to 1, 2 and 3 and re-prepare each time; a fourth finds 3 and returns without
                    // preparing. This listener never lowers retryCount.
                    this.holder.retryCount = this.holder.retryCount + 1;
                }
                // Codes 3001 and 3004 also reach the counted path, since they are above 2002 but
                // are not 3002 or 3003.
                this.holder.getExoPlayer().prepare();
            }
        } else {
            // Retries the url with the next kind of media source.
            int sourceType = this.holder.sourceType;
            MediaSource it;
            if (sourceType == C.TYPE_HLS) {
                // sourceType is advanced before the new source is built, so the next parsing error
                // continues from the new step.
                this.holder.sourceType = 5;
                it = MediaPlayer.progressiveMediaSource(this.holder.getUrl());
            } else if (sourceType == C.TYPE_OTHER) {
                this.holder.sourceType = C.TYPE_HLS;
                it = MediaPlayer.hlsMediaSource(this.holder.getUrl());
            } else if (sourceType == 5) {
                this.holder.sourceType = 6;
                it = MediaPlayer.ssMediaSource(this.holder.getUrl());
            } else {
                // Value 6 and any type outside the chain end it here, so later parsing errors for
                // this holder get no further handling.
                return;
            }
            // The new source is stored on the holder first. setMediaSource then reads it back
            // through getVideoSource, so the order matters.
            this.holder.setVideoSource(it);
            this.holder.getExoPlayer().setMediaSource(this.holder.getVideoSource());
            this.holder.getExoPlayer().prepare();
        }
    }
    /**
     * This and every override below pass their arguments unchanged to the interface default, so
     * none of them alters what the listener does.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Player.Listener.super.onLoadingChanged(isLoading);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.Listener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {
        Player.Listener.super.onPlaybackParametersChanged(parameters);
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo info) {
        Player.Listener.super.onDeviceInfoChanged(info);
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException error) {
        Player.Listener.super.onPlayerErrorChanged(error);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    /**
     * Both onPositionDiscontinuity overloads are present, one taking only a reason and one taking
     * old and new PositionInfo; each only forwards.
     */
    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands commands) {
        Player.Listener.super.onAvailableCommandsChanged(commands);
    }

    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        Player.Listener.super.onPlaybackStateChanged(playbackState);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata metadata) {
        Player.Listener.super.onMediaMetadataChanged(metadata);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.Listener.super.onRepeatModeChanged(repeatMode);
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        Player.Listener.super.onTracksChanged(tracks);
    }

    /**
     * The two onCues overloads take a list and a CueGroup; neither handles subtitles here.
     */
    @Override
    public void onCues(List<Cue> cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onCues(CueGroup cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }
}
