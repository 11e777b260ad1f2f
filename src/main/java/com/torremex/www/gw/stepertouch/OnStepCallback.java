package com.torremex.www.gw.stepertouch;

/**
 * Told of each step: the new value, and whether it went up.
 */
public interface OnStepCallback {
    void onStep(int value, boolean positive);
}
