package com.torremex.www.gw.home;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.gw.utils.UiConstants;

/**
 * Draws one dot per slide in a strip under the slider, the slide in view in the accent colour.
 */
public class CirclePagerIndicatorDecoration extends RecyclerView.ItemDecoration {
    private final float density = Resources.getSystem().getDisplayMetrics().density;
    private final int height = (int) (16 * density);
    private final float radius = 3 * density;
    private final float gap = 12 * density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Leaves room for the dots below every slide.
        outRect.bottom = height;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (adapter == null || !(parent.getLayoutManager() instanceof LinearLayoutManager))
            return;
        LinearLayoutManager manager = (LinearLayoutManager) parent.getLayoutManager();
        int current = manager.findFirstCompletelyVisibleItemPosition();
        // Between two snapped slides none is fully visible, so the first one shown counts.
        if (current == RecyclerView.NO_POSITION)
            current = manager.findFirstVisibleItemPosition();
        int count = adapter.getItemCount();
        float x = (parent.getWidth() - (count - 1) * gap) / 2f;
        float y = parent.getHeight() - height / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? UiConstants.Colors.colorAccent : 0xFFBDBDBD);
            c.drawCircle(x + i * gap, y, radius, paint);
        }
    }
}
