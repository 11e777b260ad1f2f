/*
 * Takes a one-time snapshot of the device location when it is constructed. It checks the GPS
 * provider first and then the network provider, and keeps the first non-null last known fix.
 * canGetLocation turns true when either provider is enabled, even if no fix came back or
 * permission was refused. In those cases both coordinate getters return 0. showSettingsAlert does
 * not depend on that state; it only offers to open the system location settings.
 */
package com.torremex.www.gw.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.gw.R;

/**
 * The device's last known location from the GPS or the network provider.
 */
public class GPSTracker {
    private boolean canGetLocation;
    private Location location;

    public GPSTracker(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without a location service the object stays empty: canGetLocation is false and both
        // coordinates are 0.
        if (manager == null)
            return;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.isProviderEnabled(provider)) {
                canGetLocation = true;
                try {
                    // Keeps an earlier GPS fix. The network provider is asked only when GPS gave
                    // none; for example, GPS enabled with no fix and network enabled with one
                    // gives the network fix.
                    if (location == null)
                        location = manager.getLastKnownLocation(provider);
                } catch (SecurityException e) {
                    // no permission: no location
                }
            }
        }
    }

    /**
     * True when a location provider is enabled.
     */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // A missing fix returns 0, which callers cannot tell apart from a real coordinate of 0.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    /**
     * Offers to open the location settings.
     */
    public void showSettingsAlert(Activity activity) {
        // Only opens the settings screen; nothing is read back, so a new GPSTracker must be built
        // to see the changed providers.
        new MaterialDialog.Builder(activity)
                .title(R.string.GpsSettings_st)
                .content(R.string.GpsSettingsDesc_st)
                .titleColor(UiConstants.Colors.colorBlack)
                .contentColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.GpsOpenSettings_st)
                .negativeText(R.string.cancel_st)
                .onPositive((dialog, which) -> activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .show();
    }
}
