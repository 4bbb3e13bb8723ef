/*
 * A TextWatcher that acts only in onTextChanged. Each edit sends the field's full current text to
 * the adapter's filter, and the before and after hooks are left empty.
 */
package listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.gallero.tivivv.ui.MainFragment;

/** Narrows MainFragment's channel list to the names that contain the typed text. */
public final class SearchTextWatcher implements TextWatcher {
    public final MainFragment fragment;

    public SearchTextWatcher(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filters on the whole text each time, not the changed span. For example, deleting the
        // last character passes an empty string.
        fragment.getAdapter().filter(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
