/*
 * Opens two SQLite databases, app.db and cache.db, each holding one kv table of text keys and text
 * values, and keeps the pair in static fields shared by every ApiHelper instance. The constructor
 * builds a new pair only when the application context differs from the one it last saw. Each
 * instance then copies the shared pair into App and Cache. Store reads one value with get and
 * writes or replaces one with put.
 */
package com.torremex.www.gw.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's two SQLite key/value stores: App (basket, counters) and Cache (server answers by URL).
 * One pair is shared per Application.
 */
public class ApiHelper {
    /**
     * Application context the shared stores were built for. It is compared by identity, so a new
     * pair is made only when this reference changes.
     */
    private static Context owner;
    private static Store app, cache;
    public final Store App, Cache;

    public ApiHelper(Context context) {
        // Reducing to the application context keeps an Activity out of the static field and gives
        // every caller in one process the same reference to compare.
        Context c = context.getApplicationContext();
        // The lock makes the check of owner, the building of the pair and the copy into App and
        // Cache one step, so two threads constructing at once cannot each build their own pair.
        synchronized (ApiHelper.class) {
            if (owner != c) {
                owner = c;
                app = new Store(c, "app.db");
                cache = new Store(c, "cache.db");
            }
            App = app;
            Cache = cache;
        }
    }

    public static class Store extends SQLiteOpenHelper {
        Store(Context context, String name) {
            // Schema version 1 with no cursor factory. onUpgrade is empty, so a raised version
            // would leave the kv table as it is.
            super(context, name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // k is the primary key, so there is at most one row per key, and put's replace depends
            // on that.
            db.execSQL("CREATE TABLE kv (k TEXT PRIMARY KEY, v TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        public String get(String key) {
            // The key is bound as an argument, not spliced into the SQL. The result is the first
            // row's v, or null when no row matches, so a missing key and a stored NULL read the
            // same.
            try (Cursor c = getReadableDatabase().rawQuery("SELECT v FROM kv WHERE k = ?", new String[]{key})) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        }

        public void put(String key, String value) {
            ContentValues values = new ContentValues();
            values.put("k", key);
            values.put("v", value);
            // CONFLICT_REPLACE swaps out any row with the same k: put("Basket","a") then
            // put("Basket","b") leaves one row holding "b".
            getWritableDatabase().insertWithOnConflict("kv", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
