/*
 * Starts the push service when the process starts; opening a push then launches Master with the
 * push's data copied into intent extras.
 */
package com.torremex.www.gw;

import android.app.Application;
import android.content.Intent;

import com.onesignal.OneSignal;

import org.json.JSONObject;

/**
 * Initialises the push service once. An opened push starts Master with the extras that
 * Master.gcmIntentHandler reads.
 */
public class GwApplication extends Application {

    private static final String[] PUSH_EXTRAS = {"GCM", "GCMID", "GCMBody", "Title", "Body"};

    @Override
    public void onCreate() {
        super.onCreate();
        OneSignal.init(this, new OneSignal.NotificationOpenedHandler() {
            @Override
            public void notificationOpened(JSONObject additionalData) {
                Intent intent = new Intent(GwApplication.this, Master.class);
                // An Application context has no task of its own, so NEW_TASK is required to start
                // an activity from it; CLEAR_TOP reuses a running Master and drops the screens
                // above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Only keys the payload has are copied, so Master finds a missing extra rather
                // than the empty string optString would give.
                for (String key : PUSH_EXTRAS)
                    if (additionalData != null && additionalData.has(key))
                        intent.putExtra(key, additionalData.optString(key));
                startActivity(intent);
            }
        });
    }
}
