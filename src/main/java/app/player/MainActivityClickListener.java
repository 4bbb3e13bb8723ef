package app.player;

import android.view.View;

import com.gallero.tivivv.ExoPlay.ExoPlay;
import com.gallero.tivivv.ui.MainActivity;

public final class MainActivityClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    /**
     * kind picks the action in onClick. 2 and every value other than 0 and 1 both finish the
     * activity.
     */
    public MainActivityClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
    @Override
    public final void onClick(View it) {
        switch (kind) {
            case 0:
                toggleSidePanel(it);
                break;
            case 1:
                onPlayerViewClick(it);
                break;
            case 2:
                finishOnClick(it);
                break;
            default:
                finishOnDefaultClick(it);
                break;
        }
    }

    public final void toggleSidePanel(View it) {
        ExoPlay.toggleSidePanel(this.activity, it);
    }

    // Hides the list in landscape when it is shown, otherwise toggles the player controls.
    public final void onPlayerViewClick(View v) {
        MainActivity mainActivity = this.activity;
        // The list is hidden only when it is visible in landscape. Every other case toggles the
        // controller, so the else-if branch is reached only in landscape.
        if (mainActivity.getListLayout().getVisibility() != View.VISIBLE
                || !mainActivity.isLandscape()) {
            mainActivity.toggleController();
        } else if (mainActivity.isLandscape()) {
            mainActivity.getListLayout().setVisibility(View.GONE);
        }
    }
    /**
     * Does the same as finishOnClick. onClick reaches it for any kind other than 0, 1 or 2.
     */
    public final void finishOnDefaultClick(View it) {
        this.activity.finish();
    }
    public final void finishOnClick(View it) {
        this.activity.finish();
    }
}
