/*
 * Shows the app's message dialogs through one private builder that uses black colors and an OK
 * button. The builder returns null when the context is gone or its activity is finishing, and each
 * public show method then skips silently. The loading dialog is only built here; its caller shows
 * and dismisses it.
 */
package com.torremex.www.gw.utils;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.gw.R;

import java.lang.ref.WeakReference;

/**
 * The app's common dialogs.
 */
public class Dialogs {

    /**
     * Tells a signed-out user to sign up first.
     */
    public static void signUpDialog(WeakReference<? extends Context> reference) {
        MaterialDialog.Builder builder = builder(reference);
        if (builder != null)
            builder.title(R.string.app_name).content(R.string.SignUpFirst_st).show();
    }

    /**
     * True when connected; otherwise shows notConnectedDialog with finishActivity.
     */
    public static boolean isConnectedDialog(Context context, boolean finishActivity) {
        if (Connectivity.isConnected(context))
            return true;
        // Returns false after asking for the dialog, which may not appear if the screen is
        // finishing.
        notConnectedDialog(new WeakReference<>(context), finishActivity);
        return false;
    }

    /**
     * With finishActivity, the activity finishes when the dialog closes.
     */
    public static void notConnectedDialog(WeakReference<? extends Context> reference, boolean finishActivity) {
        MaterialDialog.Builder builder = builder(reference);
        if (builder == null)
            return;
        // Taken before the dialog shows, so the dismiss listener holds the context it needs to
        // finish.
        Context context = reference.get();
        builder.title(R.string.Oops_st).content(R.string.noIntenetDesc_st)
                .dismissListener(dialog -> {
                    if (finishActivity && context instanceof Activity)
                        ((Activity) context).finish();
                })
                .show();
    }

    /**
     * Indeterminate and not cancelable, so only dismiss closes it, as ServerAnswer does on an
     * answer.
     */
    public static MaterialDialog initLoadingDialog(Activity activity) {
        return new MaterialDialog.Builder(activity)
                .content(R.string.LoadingDialog_st)
                .contentColor(UiConstants.Colors.colorBlack)
                .progress(true, 0)
                .cancelable(false)
                .build();
    }

    /**
     * Tells the user that the item's price is above the order limit.
     */
    public static void limitedAmount(Activity activity, double limit, String currency) {
        // A limit of 50.0 and a currency X fill the string's placeholder with "50.0 X".
        MaterialDialog.Builder builder = builder(new WeakReference<>(activity));
        if (builder != null)
            builder.title(R.string.app_name)
                    .content(activity.getString(R.string.LimitedAmount_st, limit + " " + currency))
                    .show();
    }

    private static MaterialDialog.Builder builder(WeakReference<? extends Context> reference) {
        Context context = reference == null ? null : reference.get();
        // A null reference, a cleared one or a finishing activity returns null.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing()))
            return null;
        return new MaterialDialog.Builder(context)
                .titleColor(UiConstants.Colors.colorBlack)
                .contentColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st);
    }
}
