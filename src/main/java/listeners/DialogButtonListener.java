package listeners;

import android.app.Dialog;
import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
    public final int kind;
    public final Dialog dialog;

    /**
     * Every kind (0 and 1 on the no-playlist notice, 2 on the delete dialog) closes the dialog.
     */
    public DialogButtonListener(Dialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View it) {
        dialog.dismiss();
    }
}
