/*
 * Runs reads and writes on ApiHelper.Store objects as tasks on one shared background thread, so
 * they execute one at a time in the order they were submitted. Each public method wraps its store
 * call in a Supplier, adds an answer lambda naming the callback method, and passes both to run.
 * run posts the answer to the main thread. Set methods report the key and tag, and Get methods
 * also report the value. UpdateApp reads and writes in a single task, so no other queued task can
 * run between its get and its put.
 */
package com.torremex.www.gw.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * Reads and writes the ApiHelper stores on one background thread, in call order, and answers the
 * callback (when there is one) on the main thread.
 */
public class DataBaseAdapter {
    /**
     * One static single-thread executor serves every adapter instance, which gives a single queue
     * in call order. The thread is a daemon, so it does not keep the process alive on its own.
     */
    private static final Executor WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "gw-db");
        thread.setDaemon(true);
        return thread;
    });

    public void GetApp(String key, int tag, DataBaseAble callback, ApiHelper.Store app, ApiHelper.Store cache) {
        run(callback, () -> app.get(key), (cb, value) -> cb.GetApp_db(key, value, tag));
    }

    public void SetApp(String key, String value, int tag, DataBaseAble callback, ApiHelper.Store app, ApiHelper.Store cache) {
        run(callback, () -> {
            app.put(key, value);
            return null;
        }, (cb, v) -> cb.SetApp_db(key, tag));
    }

    /**
     * Replaces the App value of key by change(stored value) in one step, so that concurrent updates
     * are not lost; answers SetApp_db.
     */
    public void UpdateApp(String key, UnaryOperator<String> change, int tag, DataBaseAble callback, ApiHelper.Store app) {
        // change receives null when the key is absent. Two UpdateApp calls on a stored "2", each
        // adding one to the parsed number, run one after the other and leave "4". Separate GetApp
        // and SetApp calls from two callers could each read "2" and both write "3".
        run(callback, () -> {
            app.put(key, change.apply(app.get(key)));
            return null;
        }, (cb, v) -> cb.SetApp_db(key, tag));
    }

    public void GetCache(String key, int tag, DataBaseAble callback, ApiHelper.Store app, ApiHelper.Store cache) {
        run(callback, () -> cache.get(key), (cb, value) -> cb.GetCache_db(key, value, tag));
    }

    public void SetCache(String key, String value, int tag, DataBaseAble callback, ApiHelper.Store app, ApiHelper.Store cache) {
        run(callback, () -> {
            cache.put(key, value);
            return null;
        }, (cb, v) -> cb.SetCache_db(key, tag));
    }

    private static void run(DataBaseAble callback, Supplier<String> work, BiConsumer<DataBaseAble, String> answer) {
        WORKER.execute(() -> {
            // value stays null when the store call throws. A Get callback then sees the same null
            // as for a missing key, and a Set callback still fires.
            String value = null;
            try {
                value = work.get();
            } catch (RuntimeException e) {
                Log.e("DataBaseAdapter", "store failed", e);
            }
            // An effectively final copy is needed so the posted lambda can capture it.
            String result = value;
            // With a null callback the store work still runs and nothing is posted. Otherwise the
            // answer runs on the main looper, so it may touch views.
            if (callback != null)
                new Handler(Looper.getMainLooper()).post(() -> answer.accept(callback, result));
        });
    }
}
