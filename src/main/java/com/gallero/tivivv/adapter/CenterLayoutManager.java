/*
 * Grid layout manager whose smooth scrolls end with the target item centered in the RecyclerView,
 * not just moved into view. smoothScrollToPosition creates a CenterSmoothScroller for the
 * requested position and starts it. The scroller's two overrides then set where the scroll stops
 * and how fast it moves.
 */
package com.gallero.tivivv.adapter;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class CenterLayoutManager extends GridLayoutManager {
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Only state is null-checked; a null recyclerView fails at getContext on the next line.
        Intrinsics.checkNotNullParameter(state, "state");
        Context context = recyclerView.getContext();
        CenterSmoothScroller centerSmoothScroller = new CenterSmoothScroller(context);
        centerSmoothScroller.setTargetPosition(position);
        startSmoothScroll(centerSmoothScroller);
    }

    public CenterLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public static final class CenterSmoothScroller extends LinearSmoothScroller {
        public CenterSmoothScroller(Context context) {
            super(context);
        }

        // Offset that moves the view's center onto the box's center.
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // snapPreference is ignored, so every item is centered. Example: box 0..1000 and view
            // 100..300 give centers 500 and 200, so 300 is returned. Integer division can leave
            // the result one pixel off when a width is odd.
            return ((boxEnd - boxStart) / 2 + boxStart) - ((viewEnd - viewStart) / 2 + viewStart);
        }

        @Override
        public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            Intrinsics.checkNotNullParameter(displayMetrics, "displayMetrics");
            // The result is milliseconds per pixel. At 480 dpi it is 0.25 ms/px, so 1000 px take
            // about 250 ms. Dividing by density keeps the speed the same in dp on every screen.
            return 120.0f / displayMetrics.densityDpi;
        }
    }
}
