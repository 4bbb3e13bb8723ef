/*
 * One click-listener class serves two screens. The constructor chosen fixes both kind and target,
 * and onClick casts target back to the type that matches kind.
 */
package dialogs;

import android.app.Activity;
import android.view.View;

import com.gallero.tivivv.ui.MainFragment;
import com.gallero.tivivv.ui.SettingActivity;

public final class PlayerClickListener implements View.OnClickListener {
    /**
     * Set to 0 only by the SettingActivity constructor and to 1 only by the MainFragment one.
     * onClick sends every non-zero value to the default branch.
     */
    public final int kind;
    /**
     * Held as Object. The cast in onClick is valid because each constructor pairs its kind with
     * the matching target type.
     */
    public final Object target;

    /**
     * kind picks the action in onClick: 0 leaves SettingActivity, 1 clears MainFragment's search.
     */
    public PlayerClickListener(SettingActivity activity) {
        this.kind = 0;
        this.target = activity;
    }

    public PlayerClickListener(MainFragment fragment) {
        this.kind = 1;
        this.target = fragment;
    }

    @Override
    public final void onClick(View it) {
        switch (kind) {
            case 0:
                leave((SettingActivity) target);
                break;
            default:
                clearSearch((MainFragment) target);
                break;
        }
    }

    // RESULT_OK tells MainActivity (request 22) to finish as well.
    public final void leave(SettingActivity activity) {
        // The result is set before finish so that it is delivered when the activity closes.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    public final void clearSearch(MainFragment fragment) {
        // Clearing the text fires any TextWatcher on the field. With SearchTextWatcher attached,
        // this filters with an empty string.
        fragment.searchView.setText("");
    }
}
