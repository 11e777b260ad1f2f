/*
 * Robolectric tests for the address screens reached from checkout: adding an address through the
 * map picker, then editing and deleting one. They check the stub server's request log and bodies,
 * the EditText error texts and the address radio labels that checkout shows again. Activities do
 * not pass results to each other here, so each test hands every result back by hand with
 * receiveResult.
 */
package com.torremex.www.gw;

import static com.torremex.www.gw.AppHost.*;
import static com.torremex.www.gw.CheckoutTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.gw.adresses.MapActivity;
import java.util.Collections;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {
  /**
   * Matches by prefix, so "POST /Customer/AddNewAddress" counts only POSTs to that path.
   */
  static int posts(String call) {
    return (int) server.requests().stream().filter(r -> r.startsWith(call)).count();
  }

  static String error(Activity a, int id) {
    CharSequence e = ((EditText) a.findViewById(id)).getError();
    return e == null ? null : e.toString();
  }

  /**
   * setSelection fires the spinner's listener through the looper. idle runs that listener, and
   * settle waits for any request it sends, such as the area list after a city change.
   */
  static void select(Activity a, int id, int pos) {
    ((Spinner) a.findViewById(id)).setSelection(pos);
    idle(100);
    settle();
  }

  static String radio(Activity c, int i) {
    return ((android.widget.TextView) ((RadioGroup) c.findViewById(R.id.addressRG)).getChildAt(i)).getText().toString();
  }

  @Test
  public void addAddressWithMap() throws Exception {
    Activity c = checkout(true, 105);
    c.findViewById(R.id.addAddress).performClick();
    // Peeking leaves the intent queued for next(c), and keeps it so the result can later be
    // delivered against it.
    Intent add = shadowOf(c).peekNextStartedActivity();
    Activity a = next(c);
    settle();
    // The add screen starts the map picker as soon as it opens.
    Intent pick = shadowOf(a).getNextStartedActivity();
    assertEquals(MapActivity.class.getName(), pick.getComponent().getClassName());
    // a refused location permission says so and closes the map
    MapActivity refused = Robolectric.buildActivity(MapActivity.class, pick).setup().get();
    assertNotNull(shadowOf(refused).getLastRequestedPermission());
    refused.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
    assertEquals("PERMISSION_DENIED", ShadowToast.getTextOfLatestToast());
    assertTrue(refused.isFinishing());
    // The permission is granted and a GPS fix is set before the second map is built, so that map
    // finds the location.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(31.95);
    fix.setLongitude(35.9);
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    ActivityController<MapActivity> mc = Robolectric.buildActivity(MapActivity.class, pick);
    // The geocoder's shadow result is set before setup runs, so the reverse lookup during startup
    // returns "Abdoun".
    java.lang.reflect.Field f = MapActivity.class.getDeclaredField("geocoder");
    f.setAccessible(true);
    Address place = new Address(Locale.US);
    place.setAddressLine(0, "Abdoun");
    shadowOf((Geocoder) f.get(mc.get())).setFromLocation(Collections.singletonList(place));
    MapActivity m = mc.setup().get();
    assertEquals("Abdoun", text(m, R.id.addressText));
    // Saving before any location is confirmed sets no error on the details field.
    click(a, R.id.saveButton);
    assertNull(error(a, R.id.addressDetails));
    m.findViewById(R.id.confirmButton).performClick();
    shadowOf(a).receiveResult(pick, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
    assertEquals("Abdoun", text(a, R.id.AddressTextView));
    click(a, R.id.saveButton);
    // Once a location is set, the details field is checked against the 10-character minimum.
    assertEquals("The address details must be at least 10 characters", error(a, R.id.addressDetails));
    ((EditText) a.findViewById(R.id.addressDetails)).setText("Abdoun Circle, Street 7");
    ((RadioGroup) a.findViewById(R.id.addressLabelRG)).check(R.id.otherRB);
    ((EditText) a.findViewById(R.id.addressName)).setText("ab");
    // The name "ab" gets no error at this point, nor after a city is chosen. Only once an area is
    // chosen too does the 3-character rule report it.
    click(a, R.id.saveButton);
    assertNull(error(a, R.id.addressDetails));
    assertNull(error(a, R.id.addressName));
    select(a, R.id.CitySpinner, 1);
    assertTrue(server.requests().contains("GET /Lookup/GetDeliveryAreasByCityId?cityId=1"));
    click(a, R.id.saveButton);
    assertNull(error(a, R.id.addressName));
    select(a, R.id.AreaSpinner, 2);
    click(a, R.id.saveButton);
    assertEquals("The address name must be at least 3 characters", error(a, R.id.addressName));
    // No address is posted while any check fails.
    assertEquals(0, posts("POST /Customer/AddNewAddress"));
    ((EditText) a.findViewById(R.id.addressName)).setText("Villa");
    ((EditText) a.findViewById(R.id.BuildingNom)).setText("7");
    click(a, R.id.saveButton);
    // BuildingNumber appears because it was typed; the edit test's body has none. The coordinates
    // are sent as strings taken from the fix.
    assertEquals("{\"Address\":\"Abdoun Circle, Street 7\",\"Name\":\"Villa\",\"CityId\":1,\"AreaId\":2,\"BuildingNumber\":\"7\",\"Latitude\":\"31.95\",\"Longitude\":\"35.9\"}",
        body("POST /Customer/AddNewAddress").toString());
    assertTrue(a.isFinishing());
    // Checkout reloads its addresses. The new one is the third radio button, labelled "Name -
    // Address".
    shadowOf(c).receiveResult(add, shadowOf(a).getResultCode(), null);
    settle();
    assertEquals("Villa - Abdoun Circle, Street 7", radio(c, 2));
  }

  @Test
  public void editAndDeleteAddress() {
    Activity c = checkout(true, 105);
    ((RadioGroup) c.findViewById(R.id.addressRG)).getChildAt(1).performClick();
    c.findViewById(R.id.editAddress).performClick();
    Intent edit = shadowOf(c).peekNextStartedActivity();
    Activity a = next(c);
    settle();
    // The edit screen comes prefilled from the chosen address: an "Update" button, the office
    // label and area position 2.
    assertEquals("Update", text(a, R.id.saveButton));
    assertTrue(((RadioGroup) a.findViewById(R.id.addressLabelRG)).getCheckedRadioButtonId() == R.id.officeRB);
    assertEquals(2, ((Spinner) a.findViewById(R.id.AreaSpinner)).getSelectedItemPosition());
    ((EditText) a.findViewById(R.id.addressDetails)).setText("Sweifieh, Wakalat Street 9");
    click(a, R.id.saveButton);
    // The update carries the address's Id 2 and keeps its stored coordinates.
    assertEquals("{\"Id\":2,\"Address\":\"Sweifieh, Wakalat Street 9\",\"Name\":\"Office\",\"CityId\":1,\"AreaId\":2,\"Latitude\":\"31.9571\",\"Longitude\":\"35.8622\"}",
        body("POST /Customer/UpdateAddress").toString());
    shadowOf(c).receiveResult(edit, shadowOf(a).getResultCode(), null);
    settle();
    assertEquals("Office - Sweifieh, Wakalat Street 9", radio(c, 1));
    c.findViewById(R.id.editAddress).performClick();
    edit = shadowOf(c).peekNextStartedActivity();
    a = next(c);
    settle();
    click(a, R.id.deleteAddress);
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    settle();
    assertTrue(server.requests().contains("DELETE /Customer/DeleteCustomerAddress?addressId=2"));
    shadowOf(c).receiveResult(edit, shadowOf(a).getResultCode(), null);
    settle();
    // After the delete, one address remains in checkout's list.
    assertEquals(1, ((RadioGroup) c.findViewById(R.id.addressRG)).getChildCount());
  }
}
