/*
 * Handles two player buttons: kind 0 flips the player volume between 1.0 and 0 and swaps the mute
 * button icon, and any other kind toggles playback and swaps the play button icon. Both paths read
 * the player, buttons and activity from the shared PlayerController at click time, not at
 * construction.
 */
package app.player;

import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;

import com.gallero.tivivv.R;

public final class PlaybackButtonListener implements View.OnClickListener {
    public final int kind;
    public final PlayerController controls;

    public PlaybackButtonListener(PlayerController controls, int kind) {
        this.kind = kind;
        this.controls = controls;
    }

    @Override
    public final void onClick(View it) {
        switch (kind) {
            case 0:
                this.toggleMute(it);
                break;
            default:
                this.togglePlayback(it);
                break;
        }
    }

    /**
     * Toggles between maximum and minimum media volume.
     */
    private void toggleMute(View view) {
        ExoPlayer player = this.controls.getExoPlayer();
        // The test is exact equality with 1.0f, so any other volume, such as 0.5, takes the else
        // branch and is raised to 1.0.
        if (player.getVolume() == 1.0f) {
            this.controls.getExoPlayer().setVolume(0f);
            this.controls.getMuteButton().setImageDrawable(this.controls.getActivity().getDrawable(R.drawable.ic_mute));
        } else {
            this.controls.getExoPlayer().setVolume(1.0f);
            this.controls.getMuteButton().setImageDrawable(this.controls.getActivity().getDrawable(R.drawable.ic_volume));
        }
    }


    /**
     * Toggles between the media being paused, or playing.
     */
    private void togglePlayback(View play) {
        // When isPlaying() is true, the player is stopped and ic_pause is shown. Otherwise
        // startPlayback runs and ic_play is shown.
        if (this.controls.getExoPlayer().isPlaying()) {
            // Playback is halted by setPlayWhenReady(false) followed by stop(); the other branch
            // resumes through startPlayback rather than a plain play call.
            this.controls.getExoPlayer().setPlayWhenReady(false);
            this.controls.getExoPlayer().stop();
            this.controls.getPlayButton().setImageDrawable(this.controls.getActivity().getDrawable(R.drawable.ic_pause));
        } else {
            this.controls.startPlayback();
            this.controls.getPlayButton().setImageDrawable(this.controls.getActivity().getDrawable(R.drawable.ic_play));
        }
    }
}
