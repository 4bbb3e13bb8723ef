/*
 * A plain Dialog owned by PlayActivityTwo. It shows one channel name above two options and exposes
 * the option views, so that a caller can attach listeners once the content exists.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.gallero.tivivv.R;
import com.gallero.tivivv.ui.PlayActivityTwo;

/** Names a channel and offers to play it in player 1 or player 2. */
public final class ChooseDialog extends Dialog {
    public final String itemName;
    public TextView play1;
    public TextView play2;

    public ChooseDialog(String itemName, PlayActivityTwo activity) {
        super(activity);
        this.itemName = itemName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose);
        ((TextView) findViewById(R.id.tv_choose_name)).setText(itemName);
        // play1 and play2 stay null until onCreate has run, and Dialog.show() is what triggers
        // onCreate. Listeners can only be attached after show().
        play1 = findViewById(R.id.play1);
        play2 = findViewById(R.id.play2);
    }
}
