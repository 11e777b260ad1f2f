// Stand-in for the OneSignal push SDK: a subscription change, as the state it changed to.
package com.onesignal;

public class OSSubscriptionStateChanges {
    private final OSPermissionSubscriptionState.SubscriptionStatus to;

    public OSSubscriptionStateChanges(OSPermissionSubscriptionState.SubscriptionStatus to) {
        this.to = to;
    }

    public OSPermissionSubscriptionState.SubscriptionStatus getTo() {
        return to;
    }
}
