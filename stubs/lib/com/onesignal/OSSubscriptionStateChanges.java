// Stand-in for the OneSignal push SDK: a subscription change, as the state it changed to.
package com.onesignal;

public class OSSubscriptionStateChanges {
    private OSPermissionSubscriptionState.SubscriptionStatus to;

    public OSPermissionSubscriptionState.SubscriptionStatus getTo() {
        return to;
    }
}
