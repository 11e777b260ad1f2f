package com.torremex.www.gw.home;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Smooth scrolls last about `millis` for the estimated distance to the target, so short and long
 * jumps take similar time.
 */
public class ScrollingLinearLayoutManager extends LinearLayoutManager {
    private final int duration;

    public ScrollingLinearLayoutManager(Context context, int orientation, boolean reverseLayout, int millis) {
        super(context, orientation, reverseLayout);
        this.duration = millis;
    }

    @Override public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        View firstVisibleChild = recyclerView.getChildAt(0);
        // With nothing laid out there is no item to measure from.
        if (firstVisibleChild == null) {
            super.smoothScrollToPosition(recyclerView, state, position);
            return;
        }
        boolean horizontal = getOrientation() == HORIZONTAL;
        int itemSize = horizontal ? firstVisibleChild.getWidth() : firstVisibleChild.getHeight();
        int currentPosition = recyclerView.getChildLayoutPosition(firstVisibleChild);
        // Assumes every item is as long as the first visible child along the list: going from
        // position 2 to 7 with 100px items gives 500px.
        int distanceInPixels = Math.abs((currentPosition - position) * itemSize);
        // When the target is the first visible item, the distance is how far that item sits from
        // the start instead.
        if (distanceInPixels == 0) {
            distanceInPixels = (int) Math.abs(horizontal ? firstVisibleChild.getX() : firstVisibleChild.getY());
        }
        SmoothScroller smoothScroller = new SmoothScroller(recyclerView.getContext(), distanceInPixels, duration);
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private class SmoothScroller extends LinearSmoothScroller {

        private final float distanceInPixels;
        private final float duration;

        public SmoothScroller(Context context, int distanceInPixels, int duration) {
            super(context);
            this.distanceInPixels = distanceInPixels;
            this.duration = duration;
        }

        @Override public PointF computeScrollVectorForPosition(int targetPosition) {
            return ScrollingLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override protected int calculateTimeForScrolling(int dx) {
            // Time scales with each chunk's share of the whole distance: dx 250 of 500px with a
            // 400ms duration gives 200ms.
            float proportion = (float) dx / distanceInPixels;
            return (int) (duration * proportion);
        }
    }
}
