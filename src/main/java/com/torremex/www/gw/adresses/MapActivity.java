/*
 * Picks a location and returns it to the caller. onCreate either shows the coordinates passed for
 * editing or calls locate, which asks for fine-location permission and then reads GPSTracker. show
 * stores the coordinates, looks up a one-line address and enables confirm, so confirm only returns
 * a location that show has set. Denying the permission closes the screen.
 */
package com.torremex.www.gw.adresses;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.gw.BaseActivity;
import com.torremex.www.gw.R;
import com.torremex.www.gw.utils.GPSTracker;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;
import java.util.Locale;

/**
 * Location pick for AddNewAddress: the coordinates (from the extras or GPSTracker) and their
 * Geocoder address; "confirm" returns Latitude, Longitude and GlobalAddress as strings.
 */
public class MapActivity extends BaseActivity {
    private TextView coordinatesText, addressText;
    private Button confirmButton;
    private double latitude, longitude;
    private String address;
    /** Made once the context is attached, before onCreate. */
    Geocoder geocoder;

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the context so that its interceptors apply to the views this screen
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
        geocoder = new Geocoder(this, Locale.getDefault());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        toolbar = findViewById(R.id.toolbar);
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.MapTitle_st, null);
        toolbar.setNavigationOnClickListener(v -> finish());
        coordinatesText = findViewById(R.id.coordinatesText);
        addressText = findViewById(R.id.addressText);
        confirmButton = findViewById(R.id.confirmButton);
        // Disabled until show has run, so the zero coordinates held before then are never
        // returned.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(v -> {
            Intent data = new Intent();
            // Coordinates go back as strings, the same form in which the Edit extras are read.
            data.putExtra("Latitude", String.valueOf(latitude));
            data.putExtra("Longitude", String.valueOf(longitude));
            data.putExtra("GlobalAddress", address);
            setResult(RESULT_OK, data);
            finish();
        });

        Intent intent = getIntent();
        try {
            // With Edit, both coordinate extras must parse. A missing extra (null) or bad text
            // throws, and control falls through to locate.
            if (intent.hasExtra("Edit")) {
                show(Double.parseDouble(intent.getStringExtra("Latitude")), Double.parseDouble(intent.getStringExtra("Longitude")));
                return;
            }
        } catch (RuntimeException e) {
            // no usable coordinates: the device's location below
        }
        locate();
    }

    private void locate() {
        // Without the permission, the request is made and this returns; onRequestPermissionsResult
        // calls locate again once the permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }
        GPSTracker gps = new GPSTracker(this);
        // When the tracker has no location, the settings alert is shown and confirm stays
        // disabled.
        if (gps.canGetLocation())
            show(gps.getLatitude(), gps.getLongitude());
        else
            gps.showSettingsAlert(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as from an interrupted request, counts as a denial and closes the
        // screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            locate();
        else {
            Toast.makeText(this, "PERMISSION_DENIED", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void show(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        // The fallback text when no address is found; for example, 24.7 and 46.6 give "24.7,
        // 46.6".
        address = latitude + ", " + longitude;
        try {
            // Asks for at most one result. getFromLocation throws IOException when the lookup
            // service is unreachable, which the catch below absorbs.
            List<Address> found = geocoder.getFromLocation(latitude, longitude, 1);
            if (found != null && !found.isEmpty()) {
                Address place = found.get(0);
                // Uses the first address line when the address has any (getMaxAddressLineIndex is
                // 0 or more), otherwise the locality; a null line keeps the coordinates as the
                // text.
                String line = place.getMaxAddressLineIndex() >= 0 ? place.getAddressLine(0) : place.getLocality();
                if (line != null)
                    address = line;
            }
        } catch (Exception e) {
            // no address: the coordinates stand for it
        }
        coordinatesText.setText(latitude + ", " + longitude);
        addressText.setText(address);
        confirmButton.setEnabled(true);
    }
}
