package app.player;

import android.view.View;

import com.gallero.tivivv.ExoPlay.ExoPlay;

public final class PlayerControlClickListener implements View.OnClickListener {
    public final int kind;
    public final e.h_2 playerHolder;

    /**
     * kind 0 opens settings, 1 PlayActivityTwo and 2 video settings. Any other value opens the
     * EPG.
     */
    public PlayerControlClickListener(e.h_2 playerHolder, int kind) {
        this.kind = kind;
        this.playerHolder = playerHolder;
    }

    @Override
    public final void onClick(View it) {
        switch (kind) {
            case 0:
                ExoPlay.openSettings(this.playerHolder, it);
                break;
            case 1:
                ExoPlay.openPlayActivityTwo(this.playerHolder, it);
                break;
            case 2:
                ExoPlay.openVideoSettings(this.playerHolder, it);
                break;
            default:
                ExoPlay.openEpg(this.playerHolder, it);
                break;
        }
    }
}
