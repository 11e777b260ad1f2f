// Stand-in for the OneSignal push SDK: the permission and subscription state of this device.
package com.onesignal;

public class OSPermissionSubscriptionState {

    public static class PermissionStatus {
        private final boolean enabled;

        PermissionStatus(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }

    public static class SubscriptionStatus {
        private final String userId;

        SubscriptionStatus(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }

    private final String userId;

    OSPermissionSubscriptionState(String userId) {
        this.userId = userId;
    }

    public PermissionStatus getPermissionStatus() {
        // Here enabled only means that a user id exists, while in the OneSignal SDK it tells
        // whether notifications are allowed on the device.
        return new PermissionStatus(userId != null);
    }

    public SubscriptionStatus getSubscriptionStatus() {
        return new SubscriptionStatus(userId);
    }
}
