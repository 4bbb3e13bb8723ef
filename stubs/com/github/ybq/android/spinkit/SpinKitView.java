// Stand-in for Android-SpinKit's SpinKitView (not served by the registries here): a plain
// indeterminate ProgressBar, which is all the app's layouts and ExoPlay.setSourceError need.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {
    public SpinKitView(Context context) {
        super(context);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
