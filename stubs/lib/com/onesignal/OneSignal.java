// Stand-in for the OneSignal push SDK (not served by any registry): no push service is reached.
// It holds this device's subscription (a generated user id, there from init on, so observers are never
// told of a change) and hands an opened push's data to the app's handler; openNotification is how a
// push is delivered here.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

import java.util.UUID;

public class OneSignal {

    public interface NotificationOpenedHandler {
        void notificationOpened(JSONObject additionalData);
    }

    private static NotificationOpenedHandler openedHandler;
    private static String userId;

    public static void init(Context context, NotificationOpenedHandler handler) {
        openedHandler = handler;
        if (userId == null)
            userId = UUID.randomUUID().toString();
    }

    public static void openNotification(JSONObject additionalData) {
        if (openedHandler != null)
            openedHandler.notificationOpened(additionalData);
    }

    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return new OSPermissionSubscriptionState(userId);
    }

    public static void addSubscriptionObserver(OSSubscriptionObserver observer) {
    }

    public static void removeSubscriptionObserver(OSSubscriptionObserver observer) {
    }
}
