/*
 * Checks that the points and rewards screens and the Branches tab show the test server's data.
 * next returns a started activity after letting it settle. menu opens Master's round menu, taps an
 * item and returns the screen it starts, while push starts Master with a GCM extra and returns
 * what that starts. points and rewards hold the expected content, so the menu route and the push
 * route pass the same assertions.
 */
package com.torremex.www.gw;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.tabs.TabLayout;
import com.torremex.www.gw.branches.BranchDetails;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoyaltyBranchesTest {

    private static Activity next(Activity from) {
        Activity a = AppHost.next(from);
        AppHost.settle();
        return a;
    }

    /**
     * The 1000 ms waits let the menu open and the tap take effect before the next activity is
     * read.
     */
    private static Activity menu(Master m, int item) {
        m.findViewById(R.id.checkInColored).performClick();
        AppHost.idle(1000);
        m.findViewById(item).performClick();
        AppHost.idle(1000);
        return next(m);
    }

    /**
     * The GCM values Transfer and Rewards are expected to lead to MyPoints and RewardsListActivity
     * respectively.
     */
    private static Activity push(String gcm) {
        return next(AppHost.start(new Intent(RuntimeEnvironment.getApplication(), Master.class).putExtra("GCM", gcm)));
    }

    private static String title(Activity a) {
        return ((AppCompatActivity) a).getSupportActionBar().getTitle().toString();
    }

    private static void points(Activity a) {
        assertTrue(a instanceof MyPoints);
        assertEquals("My points", title(a));
        assertEquals("Your points: 120", ((TextView) a.findViewById(R.id.pointsText)).getText().toString());
    }

    private static void rewards(Activity a) {
        assertTrue(a instanceof RewardsListActivity);
        assertEquals("Rewards", title(a));
        ListView list = a.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Item 1 is the second reward: its name, the points in parentheses, a newline, then the
        // description.
        assertEquals("Free burger (150 points)\nOne Classic Burger", list.getAdapter().getItem(1));
    }

    @Test // the menu's points and rewards, and the Transfer and Rewards pushes, open those screens with the server's data
    public void pointsAndRewards() {
        AppHost.prepare(true);
        Master m = (Master) AppHost.launch();
        AppHost.settle();
        points(menu(m, R.id.pointsLayout));
        rewards(menu(m, R.id.rewardsLayout));
        points(push("Transfer"));
        rewards(push("Rewards"));
    }

    @Test // the Branches tab lists the branches; a tap opens the branch's details
    public void branchesTab() {
        AppHost.prepare(false);
        Master m = (Master) AppHost.launch();
        AppHost.settle();
        ((TabLayout) m.findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        ListView list = m.findViewById(R.id.listViewAllBranches);
        // Waits until the pager is on page 1 and the list shows more than two children before
        // anything is read.
        AppHost.idleUntil(() -> m.viewPager.getCurrentItem() == 1 && list.isShown() && list.getChildCount() > 2);
        List<String> rows = new ArrayList<>();
        // Rows come from the adapter's getView, so items beyond the visible children are read too.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        assertEquals(List.of("Abdoun", "Abdoun Circle", "Sweifieh", "Irbid"), rows);
        // Position 2 is Sweifieh, whose details join name, address, phone and opening hours.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Activity d = next(m);
        assertTrue(d instanceof BranchDetails);
        assertEquals("Sweifieh", title(d));
        assertEquals("Sweifieh\n\nAddress: Sweifieh, Wakalat Street\nPhone: 065000003\nOpening hours: 12:00 - 23:00",
                ((TextView) d.findViewById(R.id.branchDetails)).getText().toString());
    }
}
