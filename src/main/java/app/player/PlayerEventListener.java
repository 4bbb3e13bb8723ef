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
        if (errorCode < PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            // Reloads the current source and starts again.
            this.holder.getExoPlayer().setMediaSource(this.holder.getVideoSource());
            this.holder.getExoPlayer().prepare();
            this.holder.startPlayback();
        } else if (errorCode != PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED && errorCode != PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED) {
            if (errorCode == PlaybackException.ERROR_CODE_IO_UNSPECIFIED) {
                this.holder.getExoPlayer().prepare();
                this.holder.getExoPlayer().seekTo(0L);
            } else {
                // Only codes above 2002 are counted. Codes from 1002 to 1999 and from 2001 to 2002
                // call prepare() again with no limit.
                if (errorCode > PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT) {
                    // Gives up after three retries.
                    if (this.holder.playbackState >= 3) {
                        return;
                    }
                    this.holder.playbackState = this.holder.playbackState + 1;
                }
                this.holder.getExoPlayer().prepare();
            }
        } else {
            // Retries the url with the next kind of media source.
            int sourceType = this.holder.sourceType;
            MediaSource it;
            if (sourceType == C.TYPE_HLS) {
                // sourceType is updated before the new source is built. The next error of this
                // kind then continues from the new type.
                this.holder.sourceType = 5;
                it = MediaPlayer.INSTANCE.progressiveMediaSource(this.holder.getUrl());
            } else if (sourceType == C.TYPE_OTHER) {
                this.holder.sourceType = C.TYPE_HLS;
                it = MediaPlayer.INSTANCE.hlsMediaSource(this.holder.getUrl());
            } else if (sourceType == 5) {
                this.holder.sourceType = 6;
                it = MediaPlayer.INSTANCE.ssMediaSource(this.holder.getUrl());
            } else {
                return;
            }
            // The new source is stored on the holder first. setMediaSource then reads it back
            // through getVideoSource, so the order matters.
            this.holder.setVideoSource(it);
            this.holder.getExoPlayer().setMediaSource(this.holder.getVideoSource());
            this.holder.getExoPlayer().prepare();
        }
    }
    @Override
    public void onPlayerStateChanged(boolean z, int i) {
        Player.Listener.super.onPlayerStateChanged(z, i);
    }

    @Override
    public void onLoadingChanged(boolean z) {
        Player.Listener.super.onLoadingChanged(z);
    }

    @Override
    public void onPositionDiscontinuity(int i) {
        Player.Listener.super.onPositionDiscontinuity(i);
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

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int i) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, i);
    }

    @Override
    public void onIsLoadingChanged(boolean z) {
        Player.Listener.super.onIsLoadingChanged(z);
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
    public void onVolumeChanged(float v) {
        Player.Listener.super.onVolumeChanged(v);
    }

    @Override
    public void onPlaybackStateChanged(int i) {
        Player.Listener.super.onPlaybackStateChanged(i);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean z, int i) {
        Player.Listener.super.onPlayWhenReadyChanged(z, i);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean z) {
        Player.Listener.super.onSkipSilenceEnabledChanged(z);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean z) {
        Player.Listener.super.onShuffleModeEnabledChanged(z);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata metadata) {
        Player.Listener.super.onMediaMetadataChanged(metadata);
    }

    @Override
    public void onSurfaceSizeChanged(int i, int i2) {
        Player.Listener.super.onSurfaceSizeChanged(i, i2);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int i) {
        Player.Listener.super.onTimelineChanged(timeline, i);
    }

    @Override
    public void onRepeatModeChanged(int i) {
        Player.Listener.super.onRepeatModeChanged(i);
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        Player.Listener.super.onTracksChanged(tracks);
    }

    @Override
    public void onCues(List<Cue> list) {
        Player.Listener.super.onCues(list);
    }

    @Override
    public void onCues(CueGroup cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int i) {
        Player.Listener.super.onMediaItemTransition(mediaItem, i);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public void onDeviceVolumeChanged(int i, boolean z) {
        Player.Listener.super.onDeviceVolumeChanged(i, z);
    }

    @Override
    public void onIsPlayingChanged(boolean z) {
        Player.Listener.super.onIsPlayingChanged(z);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int i) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(i);
    }
}
