package handlers;

import android.view.View;

import com.gallero.tivivv.ui.PlayActivityTwo;

public final class PlayerClickListener implements View.OnClickListener {
    public final PlayActivityTwo activity;

    public PlayerClickListener(PlayActivityTwo activity) {
        this.activity = activity;
    }

    // Shows the channel list when it is hidden, hides it when it is shown.
    @Override
    public final void onClick(View it) {
        if (activity.recyclerView.getVisibility() == View.VISIBLE) {
            activity.recyclerView.setVisibility(View.GONE);
        } else {
            activity.recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
