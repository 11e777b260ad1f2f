/*
 * Builds a red rounded count label and attaches it on top of a target view by putting both in a
 * FrameLayout subclass. A target already in such a container keeps that container and loses its
 * earlier badge. The label starts hidden at the top right, and show and hide only switch its
 * visibility.
 */
package com.torremex.www.gw.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count label over a target view. The target is wrapped once in a FrameLayout that also
 * holds the label; a new badge for the same target replaces the earlier one.
 */
public class BadgeView extends TextView {
    public BadgeView(Context context, View target) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        // Sizes are in dp scaled by density, so 8 dp is 16 pixels at density 2.
        background.setCornerRadius(8 * density);
        background.setColor(Color.RED);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(11);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (16 * density));
        setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        setVisibility(GONE);

        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof Container) {
            // Walks backwards so that removing a child does not shift the children still to be
            // checked.
            for (int i = parent.getChildCount() - 1; i >= 0; i--)
                if (parent.getChildAt(i) instanceof BadgeView)
                    parent.removeViewAt(i);
            parent.addView(this);
        } else if (parent != null) {
            // The container takes the target's index and layout params, so it sits where the
            // target was.
            Container container = new Container(context);
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(container, index, params);
            container.addView(target);
            container.addView(this);
        }
        setBadgePosition(2);
    }

    /**
     * 1 top left, 2 top right, 3 bottom left, 4 bottom right.
     */
    public void setBadgePosition(int position) {
        // Position 3 is odd, so START, and above 2, so BOTTOM: the badge goes bottom left.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                (position % 2 == 0 ? Gravity.END : Gravity.START) | (position > 2 ? Gravity.BOTTOM : Gravity.TOP)));
    }

    public void show(boolean animate) {
        setVisibility(VISIBLE);
    }

    public void hide(boolean animate) {
        setVisibility(GONE);
    }

    private static class Container extends FrameLayout {
        Container(Context context) {
            super(context);
        }
    }
}
