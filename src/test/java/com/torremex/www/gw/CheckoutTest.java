/*
 * Exercises the basket screen and order submission against the test server. checkout fills the
 * basket through BasketHelper with products looked up by Id in the server's Products data. It then
 * launches Master, taps the basket and returns the activity started next, where the tests edit
 * rows, submit and inspect what reached the server. body parses the JSON of the newest matching
 * request, and dialog reads the latest MaterialDialog as title|content. Server switches such as
 * setOrderingOpen and setCardPaymentPaid must be set before the action they affect.
 */
package com.torremex.www.gw;

import static com.torremex.www.gw.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torremex.www.gw.items.ProductItems;
import com.torremex.www.gw.ordering.OrderHistory;
import com.torremex.www.gw.utils.BasketHelper;
import com.torremex.www.gw.utils.GlobalConstants;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
  /**
   * Ids that match no product are skipped without error, and each match is added with quantity 1;
   * ordering is opened or closed before Master is launched.
   */
  static Activity checkout(boolean open, int... ids) {
    prepare(true);
    server.setOrderingOpen(open);
    for (int id : ids)
      for (JsonElement e : server.data().getAsJsonArray("Products"))
        if (e.getAsJsonObject().get("Id").getAsInt() == id) {
          ProductItems p = GlobalConstants.gson.fromJson(e, ProductItems.class);
          p.setQuantity(1);
          BasketHelper.addToBasket(BasketHelper.addItemToBasketJSON(p, p.getBrandName(), p.getBrandId()), null, RuntimeEnvironment.getApplication());
        }
    Activity master = launch();
    settle();
    master.findViewById(R.id.basket).performClick();
    Activity c = next(master);
    settle();
    return c;
  }

  /**
   * Idles 100 ms so the list rebinds after an edit before its i-th child is read.
   */
  static View row(Activity c, int i) {
    idle(100);
    return ((ListView) c.findViewById(R.id.ordersList)).getChildAt(i);
  }

  static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  static String text(View v, int id) {
    return ((TextView) v.findViewById(id)).getText().toString();
  }

  static void click(Activity a, int id) {
    a.findViewById(id).performClick();
    settle();
  }

  /**
   * Scans newest first, so a repeated call yields its latest body. For "POST /Order/AddOrder
   * {...}", the JSON starts after the first space found from the end of the call text. Returns
   * null when no request starts with call.
   */
  static JsonObject body(String call) {
    List<String> r = server.requests();
    for (int i = r.size() - 1; i >= 0; i--)
      if (r.get(i).startsWith(call))
        return JsonParser.parseString(r.get(i).substring(r.get(i).indexOf(' ', call.length()) + 1)).getAsJsonObject();
    return null;
  }

  static String dialog() {
    MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
    assertTrue(d.isShowing());
    return d.getTitleView().getText() + "|" + d.getContentView().getText();
  }

  @Test
  public void cashOrder() {
    // Products 102, 105 and 110 add up to JOD 6.75.
    Activity c = checkout(true, 102, 105, 110);
    assertEquals("Cheese Burger", text(row(c, 0), R.id.title));
    assertEquals("Total: JOD 6.75", text(c, R.id.totalText));
    // Deleting the third row, raising the second to 2 and lowering the first gives JOD 7.25, with
    // the second row at JOD 3.0.
    row(c, 2).findViewById(R.id.delete).performClick();
    row(c, 1).findViewById(R.id.Plus).performClick();
    row(c, 0).findViewById(R.id.Minus).performClick();
    assertEquals("2", text(row(c, 1), R.id.quantityPlay));
    assertEquals("JOD 3.0", text(row(c, 1), R.id.price));
    assertEquals("Total: JOD 7.25", text(c, R.id.totalText));
    // The adapter holds one row beyond the items, so getCount() - 1 is the item count: 2 after the
    // delete.
    assertEquals(2, ((ListView) c.findViewById(R.id.ordersList)).getAdapter().getCount() - 1);
    row(c, 0).findViewById(R.id.image).performClick();
    Activity img = next(c);
    assertEquals("Cheese Burger", ((AppCompatActivity) img).getSupportActionBar().getTitle());
    ((RadioGroup) c.findViewById(R.id.addressRG)).getChildAt(1).performClick();
    click(c, R.id.sendOrder);
    JsonObject o = body("POST /Order/AddOrder");
    assertEquals(2, o.get("AddressId").getAsInt());
    assertEquals(1, o.get("PaymentMethod").getAsInt());
    assertEquals(2, o.getAsJsonArray("Items").size());
    assertEquals(2, o.getAsJsonArray("Items").get(1).getAsJsonObject().get("ItemQuantity").getAsInt());
    // After a successful order Checkout finishes and starts Master with CheckOutOrder. That Master
    // hides the basket and opens OrderHistory, whose first row is the new order #GW-0002 at 7.25,
    // Pending.
    assertTrue(c.isFinishing());
    Intent i = shadowOf(c).peekNextStartedActivity();
    assertTrue(i.getBooleanExtra("CheckOutOrder", false));
    Activity m = next(c);
    settle();
    assertEquals(View.GONE, m.findViewById(R.id.basket).getVisibility());
    Activity h = next(m);
    assertTrue(h instanceof OrderHistory);
    settle();
    String first = ((TextView) ((ListView) h.findViewById(R.id.ordersList)).getChildAt(0)).getText().toString();
    assertTrue(first, first.startsWith("#GW-0002") && first.contains("7.25") && first.contains("Pending"));
  }

  @Test
  public void cardOrderUnpaid() {
    Activity c = checkout(true, 102, 105);
    // The added card is listed in the card dialog, which then holds three cards, so positions 1
    // and 2 can be deleted and one remains.
    server.data().getAsJsonObject("Customer").getAsJsonArray("Cards").add(JsonParser.parseString("{\"CardNumber\":\"**** 1111\",\"CardReferenceId\":\"card-1111\"}"));
    ((RadioGroup) c.findViewById(R.id.paymentRG)).check(R.id.cardRB);
    click(c, R.id.sendOrder);
    assertEquals(2, body("POST /Order/AddOrder").get("PaymentMethod").getAsInt());
    Dialog d = ShadowDialog.getLatestDialog();
    RecyclerView cards = d.findViewById(R.id.cardsRecyclerView);
    idle(100);
    // a second card deleted before the first answer is handled: each answer removes its own card
    cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.deleteIcon).performClick();
    answered("DELETE /Payment/DeleteCardPayment?cardReferenceId=card-5454", 1);
    cards.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.deleteIcon).performClick();
    settle();
    assertTrue(server.requests().contains("DELETE /Payment/DeleteCardPayment?cardReferenceId=card-5454"));
    idle(100);
    assertEquals(1, cards.getAdapter().getItemCount());
    cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardTitle).performClick();
    settle();
    assertFalse(d.isShowing());
    assertTrue(server.requests().contains("POST /Payment/PayOrder?orderId=2&cardReferenceId=card-4242"));
    // The server leaves card payments unpaid, so paying with the remaining card shows error 30.
    assertEquals("Oops! 30|The card payment was not completed.", dialog());
    click(c, R.id.sendOrder);
    // Paying through addNewCardButton requests payment for order 3 without a card reference and
    // again gets error 30. Checkout stays open with both items and starts nothing.
    ShadowDialog.getLatestDialog().findViewById(R.id.addNewCardButton).performClick();
    settle();
    assertTrue(server.requests().contains("POST /Payment/PayOrder?orderId=3"));
    assertEquals("Oops! 30|The card payment was not completed.", dialog());
    assertFalse(c.isFinishing());
    assertNull(shadowOf(c).getNextStartedActivity());
    assertEquals(2, ((ListView) c.findViewById(R.id.ordersList)).getAdapter().getCount() - 1);
    // a paid card order then ends as a cash order does
    server.setCardPaymentPaid(true);
    click(c, R.id.sendOrder);
    ShadowDialog.getLatestDialog().findViewById(R.id.addNewCardButton).performClick();
    settle();
    // With payments marked paid the same steps finish Checkout and start Master with
    // CheckOutOrder.
    assertTrue(c.isFinishing());
    assertTrue(shadowOf(c).getNextStartedActivity().hasExtra("CheckOutOrder"));
  }

  @Test
  public void refusedOrders() {
    Activity c = checkout(true, 105);
    click(c, R.id.sendOrder);
    // Product 105 alone is below the minimum, so error 15 is shown and the basket keeps its one
    // item.
    assertEquals("Oops! 15|The order total is below the minimum order amount.", dialog());
    assertEquals(1, ((ListView) c.findViewById(R.id.ordersList)).getAdapter().getCount() - 1);
    // With ordering closed the send shows the shop title and canOrderDesc, and no AddOrder request
    // is made.
    c = checkout(false, 102);
    assertEquals("Total: JOD 5.75", text(c, R.id.totalText));
    click(c, R.id.sendOrder);
    assertTrue(GlobalConstants.canOrderDesc.contains("10:00"));
    assertEquals("GW Shop|" + GlobalConstants.canOrderDesc, dialog());
    assertFalse(server.requests().toString().contains("AddOrder"));
  }
}
