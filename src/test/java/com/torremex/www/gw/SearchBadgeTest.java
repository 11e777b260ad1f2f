/*
 * Checks that the search screen counts its basket badge again when it comes back to the front. The
 * test opens a result, adds it on the product screen, and then takes search through stop and
 * restart by hand through its ActivityController. find and badge repeat the text-search and
 * visible-badge helpers from the product tests.
 */
package com.torremex.www.gw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import com.torremex.www.gw.home.SearchProductsActivity;
import com.torremex.www.gw.utils.BadgeView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class SearchBadgeTest {
    static TextView find(View v, String s) {
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), s);
            if (t != null) return t;
        }
        return null;
    }
    static String badge(Activity a) {
        ViewGroup p = (ViewGroup) a.findViewById(R.id.basket).getParent();
        for (int i = 0; i < p.getChildCount(); i++)
            if (p.getChildAt(i) instanceof BadgeView && p.getChildAt(i).getVisibility() == View.VISIBLE)
                return ((TextView) p.getChildAt(i)).getText().toString();
        return null;
    }

    @Test
    // search recounts its basket badge when the user comes back from a product added to the basket
    public void badgeAfterAddingFromAResult() {
        AppHost.prepare(true);
        ActivityController<SearchProductsActivity> sc = Robolectric.buildActivity(SearchProductsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchProductsActivity.class).putExtra("brandId", 1));
        // setup runs create, start and resume. Typing the query then fills the results on the next
        // settle.
        Activity s = sc.setup().get();
        ((EditText) s.findViewById(R.id.searchEdit)).setText("burger");
        AppHost.settle();
        assertNull(badge(s));
        find(s.findViewById(R.id.searchRecyclerView), "Classic Burger").performClick();
        Intent open = shadowOf(s).getNextStartedActivity();
        // Pausing and stopping search matches what happens when the product screen covers it. The
        // restart below then has to run the recount.
        sc.pause().stop();
        Activity p = AppHost.start(open);
        AppHost.idleUntil(() -> ((ExpandableListView) p.findViewById(R.id.listViewOptions)).getHeaderViewsCount() > 0);
        AppHost.settle();
        ExpandableListView l = p.findViewById(R.id.listViewOptions);
        // Size is required, so Single is selected before adding, or the add would be refused.
        View row = (View) find(l, "Single").getParent();
        l.performItemClick(row, l.getPositionForView(row), 0);
        AppHost.idle(100);
        p.findViewById(R.id.addToCartButton).performClick();
        // The product screen's own badge reaches 1 first, which shows the line is stored before
        // search comes back.
        AppHost.idleUntil(() -> "1".equals(badge(p)));
        p.finish();
        // Restart, start and resume bring search back the way returning from the product screen
        // would. The badge must be read again here, because it showed none before.
        sc.restart().start().resume();
        AppHost.settle();
        assertEquals("search badge after returning with 1 line in basket", "1", badge(s));
    }
}
