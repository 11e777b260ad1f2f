/*
 * Robolectric checks that the order history and an "Order" push both end on the order details
 * screen. Both tests start signed in. assertDetails holds the expectations they share: the order's
 * summary row, a first line of two Classic Burger Singles at 9.0, and two lines in all. ROW is the
 * single history row, which the details screen must repeat as its info text.
 */
package com.torremex.www.gw;

import static com.torremex.www.gw.AppHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.torremex.www.gw.ordering.OrderDetails;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
  static final String ROW = "#GW-0001 2024-04-28 19:30\n10.5 · Delivered";

  /**
   * Settles first so the details screen has loaded its order before its views are read.
   */
  static void assertDetails(Activity d) {
    settle();
    assertTrue(d instanceof OrderDetails);
    assertEquals(ROW, CheckoutTest.text(d, R.id.infoText));
    ListView lines = d.findViewById(R.id.ordersList);
    assertEquals("2 × Classic Burger Single\n9.0", ((TextView) lines.getChildAt(0)).getText().toString());
    assertEquals(2, lines.getCount());
  }

  @Test
  public void historyOpensDetails() {
    prepare(true);
    Activity m = launch();
    settle();
    RecyclerView menu = m.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
    // A short idle before the holder lookup, so the drawer's rows are bound; adapter position 3 is
    // the Orders row in the drawer order that StartTest checks.
    idle(100);
    menu.findViewHolderForAdapterPosition(3).itemView.performClick();
    Activity h = next(m);
    settle();
    ListView list = h.findViewById(R.id.ordersList);
    assertEquals(1, list.getCount());
    assertEquals(ROW, ((TextView) list.getChildAt(0)).getText().toString());
    list.performItemClick(list.getChildAt(0), 0, 0);
    assertDetails(next(h));
  }

  @Test
  public void orderPushOpensDetails() {
    prepare(true);
    // Starting Master with GCM "Order" and GCMID "1" takes the same route a push tap would, and it
    // must lead straight to order 1's details.
    Intent push = new Intent(RuntimeEnvironment.getApplication(), Master.class).putExtra("GCM", "Order").putExtra("GCMID", "1");
    Activity m = start(push);
    assertDetails(next(m));
  }
}
