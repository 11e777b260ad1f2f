/*
 * Replaces the next activity transition with the platform's slide-in-left and slide-out-right
 * animations.
 */
package com.torremex.www.gw.utils;

import android.app.Activity;

/**
 * Screen transitions.
 */
public class Bungee {
    public static void slideLeft(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
