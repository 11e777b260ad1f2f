/*
 * Static helpers used across screens. String values are kept in default SharedPreferences and back
 * the session tokens and the language. The rest covers toasts, rounding, tinting, lookup of a
 * string in a chosen locale, input filtering and random IDs. getTokens and Logout keep the tokens
 * in GlobalConstants in step with the stored preferences. Logout clears both copies before
 * restarting Master, so the new screen starts signed out.
 */
package com.torremex.www.gw.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.torremex.www.gw.Master;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.UUID;

/**
 * Preferences, the session tokens and small view and number helpers.
 */
public class UtilityHelper {

    /**
     * Loads the stored session and access tokens into GlobalConstants (null when signed out).
     */
    public static void getTokens(Context context) {
        GlobalConstants.SessionToken = getPref("SessionToken", context);
        GlobalConstants.AccessToken = getPref("AccessToken", context);
    }

    public static String getPref(String key, Context context) {
        // The default is null, so a key that was never stored comes back as null, the value that
        // signed-out checks look for.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    /**
     * Stores a preference; a null value removes it.
     */
    public static void putPref(String key, String value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static double round(double value, int places) {
        // BigDecimal.valueOf goes through the double's shortest decimal text, so round(2.675, 2)
        // gives 2.68 with HALF_UP, not the 2.67 the exact binary value would give.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static int getScreenWidth() {
        // Uses system resources, so this is the full display width in pixels, not the width of the
        // current window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static void tintWidget(View view, int color) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
    }

    /**
     * The string resId in the given language ("ar" or "en"), whatever the app's current one.
     */
    public static String getStringByLocal(Activity context, int resId, String locale) {
        // Works on a copy so that the activity's own configuration and locale stay unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(locale));
        return context.createConfigurationContext(configuration).getResources().getString(resId);
    }

    /**
     * Accepts only English and Arabic letters, digits and spaces.
     */
    public static InputFilter getEditTextFilterENARWithNumbers() {
        // Returning null keeps the input and "" drops the whole inserted chunk, so pasting "ab!"
        // inserts nothing at all.
        return (source, start, end, dest, dstart, dend) ->
                source.subSequence(start, end).toString().matches("[a-zA-Z0-9\\u0600-\\u06FF ]*") ? null : "";
    }

    public static String generateUniqueId() {
        return UUID.randomUUID().toString();
    }

    public static void ChangeIconColor(ImageView imageView, Drawable drawable, int color) {
        // mutate() keeps the colour filter off other drawables that share the same resource state.
        Drawable icon = drawable.mutate();
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        imageView.setImageDrawable(icon);
    }

    /**
     * Forgets both tokens, in memory and in preferences, and starts Master anew.
     */
    public static void Logout(Context context) {
        GlobalConstants.SessionToken = null;
        GlobalConstants.AccessToken = null;
        putPref("SessionToken", null, context);
        putPref("AccessToken", null, context);
        Intent intent = new Intent(context, Master.class);
        // NEW_TASK is needed because the context may not be an activity, and CLEAR_TASK drops the
        // signed-in screens. Unlike the language switch in the drawer, no activity is finished
        // here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
