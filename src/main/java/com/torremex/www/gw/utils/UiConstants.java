/*
 * ARGB colour ints for dialogs and tints that code sets rather than resources.
 */
package com.torremex.www.gw.utils;

/**
 * Colours set from code.
 */
public class UiConstants {
    public static class Colors {
        public static final int colorAccent = 0xFFFF9800;
        public static final int colorBlack = 0xFF000000;
        public static final int colorWhite = 0xFFFFFFFF;
    }
}
