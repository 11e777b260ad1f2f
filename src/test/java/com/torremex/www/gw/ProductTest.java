/*
 * Drives the product screen and the quick-add buttons against the stub server, then reads the
 * basket the app stored to check quantities, totals and option ids. product starts
 * AddToBasketActivity for an id, and loaded waits until the options list has its header, which
 * marks the page as ready. The helpers find views by visible text (find, row, tap, mark, plusOn)
 * and by what is on screen (shown, badge, dialogText), so the asserts follow what a user sees. The
 * tall h3000dp screen gives lists enough room to lay out all their rows, because getChildAt and
 * getPositionForView only see rows that have been laid out.
 */
package com.torremex.www.gw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.torremex.www.gw.addToBasket.AddItemsToBasketWithOptions;
import com.torremex.www.gw.addToBasket.AddToBasketActivity;
import com.torremex.www.gw.addToBasket.AddToBasketPager;
import com.torremex.www.gw.database.ApiHelper;
import com.torremex.www.gw.utils.BadgeView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ProductTest {

    // Product 101: Size (type 2: Single 0, Double 1.5), Extras (type 1: Cheese 0.5, Bacon 0.75), price 4.5, no offer.
    @Test
    public void productShowsDetailsOptionsAndAddsTheLine() throws Exception {
        // Worked prices: Double is 4.5 + 1.5 = 6.0; Single with Cheese and Bacon is 4.5 + 0.5 +
        // 0.75 = 5.75, and times 2 after plus gives 11.5; dropping Cheese gives 5.25 × 2 = 10.5.
        AppHost.prepare(true);
        Activity a = product(101);
        assertEquals("Classic Burger", ((TextView) a.findViewById(R.id.title)).getText().toString());
        // shown returns null for a hidden view, so these asserts also prove the view is visible.
        assertEquals("JOD 4.5", shown(a, R.id.price));
        assertFalse(a.findViewById(R.id.offerPrice).isShown());
        assertFalse(a.findViewById(R.id.soldOutTV).isShown());
        assertNotNull(find(a.findViewById(R.id.relatedRecyclerView), "French Fries"));
        a.findViewById(R.id.youtubeLayout).performClick();
        assertEquals("https://www.youtube.com/watch?v=classicburger", shadowOf(a).getNextStartedActivity().getDataString());

        // Size is required, so the add is refused with a toast and the stored basket stays empty.
        add(a);
        assertEquals("Please select Size", ShadowToast.getTextOfLatestToast());
        AppHost.settle();
        assertEquals(0, basket().length());

        tap(a, "Double");
        assertEquals("JOD 6.0", shown(a, R.id.priceFooter));
        // Tapping Single twice must leave it selected, which shows a second tap on a chosen Size
        // does not clear it. Only Extras toggle off, as the Cheese tap further down shows.
        tap(a, "Single");
        tap(a, "Single");
        assertEquals("JOD 4.5", shown(a, R.id.priceFooter));
        assertTrue(mark(a, "Single") && !mark(a, "Double"));
        tap(a, "Cheese");
        tap(a, "Bacon");
        assertTrue(mark(a, "Cheese") && mark(a, "Bacon") && mark(a, "Single"));
        plus(a);
        assertEquals("JOD 11.5", shown(a, R.id.priceFooter));
        tap(a, "Cheese");
        assertFalse(mark(a, "Cheese"));
        assertEquals("JOD 10.5", shown(a, R.id.priceFooter));

        add(a);
        // The badge shows the total quantity, so "2" means the quantity-2 line has been stored.
        AppHost.idleUntil(() -> "2".equals(badge(a)));
        JSONObject line = basket().getJSONObject(0);
        assertEquals(101, line.getInt("ItemId"));
        assertEquals(2, line.getInt("ItemQuantity"));
        assertEquals(10.5, line.getDouble("ItemTotalPrice"), 0);
        assertEquals(0.0, line.getDouble("ItemTotalOfferPrice"), 0);
        // The two ids left after Cheese was dropped belong to the still-marked options, Single and
        // Bacon.
        assertEquals("[1,4]", ids(line));
        a.findViewById(R.id.productImage).performClick();
        Intent image = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(AppHost.server.baseUrl() + "img/p101.png", image.getStringExtra("ImageURL"));
        // the page's view made again (as after the back stack) shows the options again
        FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
        // Detaching and then attaching the same fragment destroys its view and makes it again
        // without a new fragment instance.
        Fragment page = fm.getFragments().stream().filter(f -> f instanceof AddItemsToBasketWithOptions).findFirst().get();
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        // loaded waits for the rebuilt options list to get its header again before any row is
        // tapped.
        loaded(a);
        // laid out by hand: the pager lays out only the pages that it adds itself
        View list = a.findViewById(R.id.listViewOptions);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        // Tapping Double on the rebuilt view still reprices the total to 6.0. That proves the
        // rebuilt list is wired to the live price, not just redrawn.
        tap(a, "Double");
        assertEquals("JOD 6.0", shown(a, R.id.priceFooter));
    }

    // Sold out (104), above the price limit (102 with its limit lowered), ordering closed (push "Product" on Master).
    @Test
    public void productRefusesToAdd() throws Exception {
        AppHost.prepare(true);
        Activity sold = product(104);
        // A sold-out product shows the sold-out label and hides both the add button and the
        // quantity stepper.
        assertTrue(sold.findViewById(R.id.soldOutTV).isShown());
        assertFalse(sold.findViewById(R.id.addToCartButton).isShown());
        assertFalse(sold.findViewById(R.id.quantityLayout).isShown());

        // Lowers product 102's order limit in the stub data to 4.0. The next load of 102 then sees
        // its price as above the limit.
        for (JsonElement p : AppHost.server.data().getAsJsonArray("Products"))
            if (p.getAsJsonObject().get("Id").getAsInt() == 102)
                p.getAsJsonObject().addProperty("OrderTotalPriceLimitation", 4.0);
        Activity limited = product(102);
        add(limited);
        assertEquals("This item is above the allowed order amount of 4.0 JOD.", dialogText());

        // no price list: no price or total is shown, and nothing is added
        for (JsonElement p : AppHost.server.data().getAsJsonArray("Products"))
            if (p.getAsJsonObject().get("Id").getAsInt() == 105)
                p.getAsJsonObject().remove("ProductItemPriceModel");
        Activity unpriced = product(105);
        assertFalse(unpriced.findViewById(R.id.price).isShown());
        // The footer stays visible but empty, so shown returns "" here instead of null.
        assertEquals("", shown(unpriced, R.id.priceFooter));
        add(unpriced);
        AppHost.settle();
        assertEquals(0, basket().length());

        // Closes ordering on the stub server, then relaunches so Master picks up the closed state
        // before the Product push arrives.
        AppHost.server.setOrderingOpen(false);
        AppHost.launch();
        AppHost.settle();
        Activity m = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), Master.class)
                .putExtra("GCM", "Product").putExtra("GCMID", "101"));
        // The push loads the product before anything starts, so the test waits until Master has
        // queued the next activity.
        AppHost.idleUntil(() -> shadowOf(m).peekNextStartedActivity() != null);
        Activity pager = loaded(AppHost.next(m));
        assertTrue(pager instanceof AddToBasketPager);
        assertEquals("Classic Burger", ((TextView) pager.findViewById(R.id.title)).getText().toString());
        add(pager);
        assertTrue(dialogText().startsWith("We are not receiving orders right now. Ordering hours are from 10:00"));
        AppHost.settle();
        assertEquals(0, basket().length());
    }

    // Quick add on a brand home row, then on a category's products: badge and footers follow.
    @Test
    public void quickAddCountsAndTotals() throws Exception {
        // Cheese Burger's offer price is 4.25, so two quick adds make 8.5. Each French Fries adds
        // 1.5, so the category footer reaches 8.5 + 2 × 1.5 = 11.5.
        AppHost.prepare(true);
        Activity m = AppHost.launch();
        AppHost.settle();
        ListView brands = m.findViewById(R.id.listViewBrands);
        brands.performItemClick(brands.getChildAt(0), 0, 0);
        Activity home = AppHost.next(m);
        AppHost.settle();
        plusOn(home, "Cheese Burger");
        AppHost.idleUntil(() -> "1".equals(badge(home)));
        plusOn(home, "Cheese Burger");
        AppHost.idleUntil(() -> "2".equals(badge(home)));
        // Two quick adds of the same product leave one basket line, not two.
        assertEquals(1, basket().length());
        assertEquals(8.5, basket().getJSONObject(0).getDouble("ItemTotalOfferPrice"), 0);

        find(home.getWindow().getDecorView(), "Sides").performClick();
        Activity pager = AppHost.next(home);
        AppHost.settle();
        // The category pager's footers already count what was added on the brand home: 2 items for
        // JOD 8.5.
        assertEquals("2", shown(pager, R.id.quantityFooter));
        assertEquals("JOD 8.5", shown(pager, R.id.priceFooter));
        plusOn(pager, "French Fries");
        AppHost.idleUntil(() -> "3".equals(shown(pager, R.id.quantityFooter)));
        plusOn(pager, "French Fries");
        AppHost.idleUntil(() -> "4".equals(shown(pager, R.id.quantityFooter)));
        assertEquals("JOD 11.5", shown(pager, R.id.priceFooter));
        assertEquals("4", badge(pager));
        // The fries go on a second line, apart from the burger line.
        assertEquals(2, basket().length());
    }

    // Basket merge: without options the product screen adds to the same ItemId's line and quick add replaces it,
    // options append; totals = (price + options) x quantity.
    @Test
    public void basketMergesLines() throws Exception {
        // Product 102 costs 5.0 with an offer of 4.25, so three of them total 15.0 regular and
        // 12.75 offer.
        AppHost.prepare(true);
        Activity a = product(102);
        assertEquals("JOD 4.25", shown(a, R.id.offerPrice));
        plus(a);
        plus(a);
        assertEquals("JOD 12.75", shown(a, R.id.priceFooter));
        add(a);
        AppHost.idleUntil(() -> "3".equals(badge(a)));
        JSONObject line = basket().getJSONObject(0);
        assertEquals(15.0, line.getDouble("ItemTotalPrice"), 0);
        assertEquals(12.75, line.getDouble("ItemTotalOfferPrice"), 0);

        // A second add of 102 with no options joins the first line: quantity 4 and offer total
        // 4.25 × 4 = 17.0.
        Activity again = product(102);
        add(again);
        AppHost.idleUntil(() -> "4".equals(badge(again)));
        assertEquals(1, basket().length());
        assertEquals(17.0, basket().getJSONObject(0).getDouble("ItemTotalOfferPrice"), 0);

        // Adding 101 with Double twice appends two separate 6.0 lines instead of merging them. A
        // pause of 1000 ms separates the two adds.
        Activity b = product(101);
        tap(b, "Double");
        add(b);
        AppHost.idleUntil(() -> "5".equals(badge(b)));
        AppHost.idle(1000);
        add(b);
        AppHost.idleUntil(() -> "6".equals(badge(b)));
        // The Cheese Burger quick add raises the 102 line to quantity 5, offer total 21.25. French
        // Fries goes on a fourth line at 1.5 with no offer, so the badge shows 5 + 1 + 1 + 1 = 8.
        plusOn(b, "Cheese Burger");
        AppHost.idleUntil(() -> "7".equals(badge(b)));
        plusOn(b, "French Fries");
        AppHost.idleUntil(() -> "8".equals(badge(b)));
        JSONArray lines = basket();
        assertEquals(4, lines.length());
        assertEquals(102, lines.getJSONObject(0).getInt("ItemId"));
        assertEquals(5, lines.getJSONObject(0).getInt("ItemQuantity"));
        assertEquals(21.25, lines.getJSONObject(0).getDouble("ItemTotalOfferPrice"), 0);
        for (int i = 1; i < 3; i++) {
            assertEquals("[2]", ids(lines.getJSONObject(i)));
            assertEquals(6.0, lines.getJSONObject(i).getDouble("ItemTotalPrice"), 0);
        }
        assertEquals(1.5, lines.getJSONObject(3).getDouble("ItemTotalPrice"), 0);
        assertEquals(0.0, lines.getJSONObject(3).getDouble("ItemTotalOfferPrice"), 0);
    }

    /**
     * Title is a placeholder extra. The product is chosen by id, and the image URL points at the
     * stub server's image for that id, which the image test compares with.
     */
    private static Activity product(int id) {
        return loaded(AppHost.start(new Intent(RuntimeEnvironment.getApplication(), AddToBasketActivity.class)
                .putExtra("Title", "x").putExtra("id", id).putExtra("UrlImage", AppHost.server.baseUrl() + "img/p" + id + ".png")));
    }

    private static Activity loaded(Activity a) {
        // The options list gets a header view once the product's data is bound, so waiting for it
        // means the page is ready to use.
        AppHost.idleUntil(() -> ((ExpandableListView) a.findViewById(R.id.listViewOptions)).getHeaderViewsCount() > 0);
        AppHost.settle();
        return a;
    }

    /**
     * Depth-first search for the first TextView whose text equals s exactly. Non-group views stop
     * the loop at once, and it returns null when nothing matches.
     */
    private static TextView find(View v, String s) {
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString()))
            return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), s);
            if (t != null)
                return t;
        }
        return null;
    }

    private static View row(Activity a, String s) {
        // The option's row is the label's parent. An unknown option name makes find return null
        // and this throws.
        return (View) find(a.findViewById(R.id.listViewOptions), s).getParent();
    }

    private static void tap(Activity a, String option) {
        ExpandableListView l = a.findViewById(R.id.listViewOptions);
        View row = row(a, option);
        // Clicks the row at its adapter position in the expandable list, the same as a user tap.
        // The idle that follows lets the price and the marks update.
        l.performItemClick(row, l.getPositionForView(row), 0);
        AppHost.idle(100);
    }

    private static boolean mark(Activity a, String option) {
        View row = row(a, option);
        // Each option row holds both a checkbox and a radio, so an option counts as marked when
        // either one is checked.
        return ((CompoundButton) row.findViewById(R.id.check)).isChecked() || ((CompoundButton) row.findViewById(R.id.radio)).isChecked();
    }

    private static void plus(Activity a) {
        ((ViewGroup) a.findViewById(R.id.stepperTouch)).getChildAt(2).performClick();
    }

    private static void plusOn(Activity a, String product) {
        ((View) find(a.getWindow().getDecorView(), product).getParent()).findViewById(R.id.addIcon).performClick();
    }

    private static void add(Activity a) {
        a.findViewById(R.id.addToCartButton).performClick();
        AppHost.idle(100);
    }

    private static String shown(Activity a, int id) {
        TextView t = a.findViewById(id);
        // Returns null when the view or any parent is not visible, which lets tests tell hidden
        // apart from empty text.
        return t.isShown() ? t.getText().toString() : null;
    }

    private static String badge(Activity a) {
        // The count badge is a sibling of the basket icon. Only a visible BadgeView counts, so
        // null means no badge is shown.
        ViewGroup p = (ViewGroup) a.findViewById(R.id.basket).getParent();
        for (int i = 0; i < p.getChildCount(); i++)
            if (p.getChildAt(i) instanceof BadgeView && p.getChildAt(i).getVisibility() == View.VISIBLE)
                return ((TextView) p.getChildAt(i)).getText().toString();
        return null;
    }

    private static String dialogText() {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The latest dialog must be a MaterialDialog that is still showing, otherwise the cast or
        // the assert fails.
        assertTrue(d.isShowing());
        return d.getContentView().getText().toString();
    }

    private static JSONArray basket() throws JSONException {
        // Reads the basket JSON the app stored under "Basket". No stored value means an empty
        // basket, not an error.
        String s = new ApiHelper(RuntimeEnvironment.getApplication()).App.get("Basket");
        return s == null ? new JSONArray() : new JSONObject(s).getJSONArray("BasketItems");
    }

    private static String ids(JSONObject line) throws JSONException {
        // Collects each option's optionId in stored order into a JSON array string, for example
        // "[1,4]".
        JSONArray o = line.getJSONArray("itemOptions"), ids = new JSONArray();
        for (int i = 0; i < o.length(); i++)
            ids.put(o.getJSONObject(i).getInt("optionId"));
        return ids.toString();
    }
}
