/*
 * Drives the check-in flow of Master under Robolectric: the round menu, the location lookup
 * against the test server, the branch list, the thank-you dialog and the nearest-branch
 * suggestion. start launches Master and can grant fine location first. checkIn sets a fake GPS
 * fix, opens the menu, taps check-in, then waits for a new GetClosestBranches request with those
 * coordinates. listed and pick read and tap the branch list, and thanks waits for the CheckInUser
 * post and its dialog. Every helper uses field m, so start must run before any of them.
 */
package com.torremex.www.gw;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.torremex.www.gw.branches.BranchDetails;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckInTest {
    private Master m;

    /**
     * The permission is granted before launch so it is already in place when Master starts;
     * deniedPermission passes false to reach the permission request instead.
     */
    private void start(boolean granted) {
        AppHost.prepare(true);
        if (granted)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        m = (Master) AppHost.launch();
        AppHost.settle();
    }

    private View v(int id) {
        return m.findViewById(id);
    }

    /**
     * Counts recorded requests whose text contains part; the server log keeps earlier requests, so
     * callers compare a count taken before an action with one taken after it.
     */
    private long count(String part) {
        return AppHost.server.requests().stream().filter(r -> r.contains(part)).count();
    }

    private void checkIn(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // The fix is stored as the shadowed LocationManager's last known GPS location, and its
        // coordinates are what the awaited request must carry.
        shadowOf(m.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        // Taking the count first lets the wait below notice a fresh request even for repeated
        // coordinates: the second checkIn(31.9484, 35.8833) starts with asked = 1 and waits for 2.
        long asked = count("GetClosestBranches?latitude=" + lat + "&longitude=" + lng);
        v(R.id.checkInColored).performClick();
        // The 1000 ms of looper time let the menu open, since its check-in item is only shown
        // afterwards (menuAndOneInRange asserts this after the same wait).
        AppHost.idle(1000);
        v(R.id.checkInLayout).performClick();
        AppHost.idleUntil(() -> count("GetClosestBranches?latitude=" + lat + "&longitude=" + lng) > asked);
    }

    private void thanks(int branchId, String name) {
        // Waits for exactly one POST for this branch id; each branch is checked into at most once
        // per test here, so == 1 holds.
        AppHost.idleUntil(() -> count("POST /Branch/CheckInUser?branchId=" + branchId) == 1);
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && name.equals(text(ShadowDialog.getLatestDialog(), R.id.BranchName)));
        assertEquals(m.getString(R.string.TanksForVisiting_st), text(ShadowDialog.getLatestDialog(), R.id.Description));
        // After 3100 ms of looper time the thank-you dialog must have closed by itself; nothing
        // here dismisses it.
        AppHost.idle(3100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private List<String> listed() {
        ListView list = (ListView) v(R.id.listViewBranches);
        // Waits until the branches layout is visible and there is one child per adapter item, so
        // reading the children covers every row.
        AppHost.idleUntil(() -> v(R.id.branchesLayout).isShown() && list.getChildCount() == list.getAdapter().getCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        return rows;
    }

    private void pick(int i) {
        ListView list = (ListView) v(R.id.listViewBranches);
        // Position and id are both i, so the list's item listener receives the tap as it would
        // from a user.
        list.performItemClick(list.getChildAt(i), i, i);
    }

    @Test // round menu opens and closes; one branch in range is checked into with thanks
    public void menuAndOneInRange() {
        start(true);
        assertFalse(v(R.id.OverLayRelative).isShown());
        v(R.id.checkInColored).performClick();
        AppHost.idle(1000);
        for (int id : new int[]{R.id.OverLayRelative, R.id.checkInLayout, R.id.pointsLayout, R.id.rewardsLayout})
            assertTrue(v(id).isShown());
        v(R.id.checkInColored).performClick();
        AppHost.idle(1000);
        for (int id : new int[]{R.id.OverLayRelative, R.id.checkInLayout, R.id.pointsLayout, R.id.rewardsLayout})
            assertFalse(v(id).isShown());
        // These coordinates are answered with Sweifieh (id 3) alone, so the thank-you dialog
        // appears without a list.
        checkIn(31.957, 35.862);
        thanks(3, "Sweifieh");
        assertFalse(v(R.id.OverLayRelative).isShown());
        // The single check-in leaves exactly one CheckIns entry in the server's customer data.
        assertEquals(1, AppHost.server.data().getAsJsonObject("Customer").getAsJsonArray("CheckIns").size());
    }

    @Test // several in range and all-branches answers are listed and picked; later check-ins use the right list
    public void listsAndRepeatedCheckIns() {
        start(true);
        checkIn(31.9484, 35.8833);
        assertEquals(List.of("Abdoun", "Abdoun Circle"), listed());
        // Listing branches sends no CheckInUser; only a pick does.
        assertEquals(0, count("CheckInUser"));
        pick(1);
        thanks(2, "Abdoun Circle");
        assertFalse(v(R.id.branchesLayout).isShown());
        // 31.0, 35.0 is answered with all four branches, and in that list Irbid is index 3 with id
        // 4.
        checkIn(31.0, 35.0);
        assertEquals(List.of("Sweifieh", "Abdoun", "Abdoun Circle", "Irbid"), listed());
        pick(3);
        thanks(4, "Irbid");
        checkIn(31.957, 35.862);
        thanks(3, "Sweifieh");
        // Returning to the two-branch spot must show the short list again, not the four-branch
        // list from before.
        checkIn(31.9484, 35.8833);
        assertEquals(List.of("Abdoun", "Abdoun Circle"), listed());
        pick(0);
        thanks(1, "Abdoun");
    }

    @Test // none in range suggests the nearest branch, whose details open
    public void noneInRangeSuggestsNearest() {
        start(true);
        // Nothing is in range at 31.97, 35.862, so a dialog names the nearest branch, Sweifieh.
        checkIn(31.97, 35.862);
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(m.getString(R.string.PleaseVisit_st), text(d, R.id.Description));
        assertEquals("Sweifieh", text(d, R.id.BranchName));
        // OK closes the dialog, sends no check-in, and starts BranchDetails with the Title and id
        // extras.
        d.findViewById(R.id.OK).performClick();
        assertFalse(d.isShowing());
        assertEquals(0, count("CheckInUser"));
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(BranchDetails.class.getName(), i.getComponent().getClassName());
        assertEquals("Sweifieh", i.getStringExtra("Title"));
        assertEquals(3, i.getIntExtra("id", 0));
    }

    @Test // a denied location permission says so and asks nothing
    public void deniedPermission() {
        start(false);
        v(R.id.checkInColored).performClick();
        AppHost.idle(1000);
        v(R.id.checkInLayout).performClick();
        AppHost.idle(1000);
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(m).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is fed back by hand with request code 17; a toast must follow, and no
        // GetClosestBranches request even after settling.
        m.onRequestPermissionsResult(17, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("PERMISSION_DENIED", ShadowToast.getTextOfLatestToast());
        AppHost.settle();
        assertEquals(0, count("GetClosestBranches"));
    }
}
