package com.torremex.www.gw.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception with the screen's name, then hands it to the handler that was the
 * default before the screens' handlers.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;
    private final String screen;

    public CustomExceptionHandler(Context context, Class<?> screenClass, String screen) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Each screen installs a new handler: chain to the original one only, not to earlier screens'.
        previous = current instanceof CustomExceptionHandler ? ((CustomExceptionHandler) current).previous : current;
        this.screen = screen;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Log.e("CustomExceptionHandler", "Uncaught exception in " + screen, e);
        if (previous != null)
            previous.uncaughtException(thread, e);
    }
}
