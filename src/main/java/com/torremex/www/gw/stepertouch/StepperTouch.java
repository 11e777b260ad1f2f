/*
 * Lays out three equal-width text views, minus, value and plus, and routes clicks and optional
 * half-width taps to an inner Stepper that holds the value and its bounds. Stepper.step ignores
 * any step that would leave min..max. Otherwise it updates the shown text and then tells each
 * callback, in the order the callbacks were added.
 */
package com.torremex.www.gw.stepertouch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A quantity stepper: minus, value, plus. Steps stay within min..max; with side tap on, a tap on
 * the left or right half also steps.
 */
public class StepperTouch extends LinearLayout {
    public final Stepper stepper = new Stepper();
    private final TextView valueView;
    private boolean sideTap;

    public StepperTouch(Context context) {
        this(context, null);
    }

    public StepperTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView minus = button("-");
        valueView = button("1");
        TextView plus = button("+");
        minus.setOnClickListener(v -> stepper.step(-1));
        plus.setOnClickListener(v -> stepper.step(1));
    }

    private TextView button(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(20);
        view.setGravity(Gravity.CENTER);
        // Twelve density-independent pixels converted to screen pixels: at density 2 this is 24.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);
        // Zero width with weight 1 gives each of the three views a third of the width.
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return view;
    }

    public Stepper getStepper() {
        return stepper;
    }

    public void enableSideTap(boolean enabled) {
        sideTap = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On a 300-pixel-wide view, a release at x 100 is left of 150 and steps down.
        if (sideTap && event.getAction() == MotionEvent.ACTION_UP)
            stepper.step(event.getX() < getWidth() / 2f ? -1 : 1);
        // Returning true while side tap is on keeps the gesture, which is needed for ACTION_UP to
        // arrive; the minus and plus views take their own touches through their click listeners.
        return sideTap;
    }

    public class Stepper {
        private int min = 0, max = 100, value = 0;
        private final List<OnStepCallback> callbacks = new ArrayList<>();

        public void setMin(int min) {
            this.min = min;
        }

        public void setMax(int max) {
            this.max = max;
        }

        /**
         * Sets the value without bounds checks or callbacks.
         */
        public void setValue(int value) {
            this.value = value;
            valueView.setText(String.valueOf(value));
        }

        public int getValue() {
            return value;
        }

        public void addStepCallback(OnStepCallback callback) {
            callbacks.add(callback);
        }

        void step(int by) {
            if (value + by < min || value + by > max)
                return;
            setValue(value + by);
            for (OnStepCallback callback : callbacks)
                callback.onStep(value, by > 0);
        }
    }
}
