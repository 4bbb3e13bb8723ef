/*
 * Routes a click to one of four ExoPlay calls chosen by kind: 0 calls openSettings, 1 calls
 * openPlayActivityTwo, 2 calls openVideoSettings, and any other value calls openEpg. Each call
 * gets the stored activity and the clicked view.
 */
package app.player;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.gallero.tivivv.ExoPlay.ExoPlay;

public final class PlayerControlClickListener implements View.OnClickListener {
    public final int kind;
    public final AppCompatActivity playerHolder;

    public PlayerControlClickListener(AppCompatActivity playerHolder, int kind) {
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
