/*
 * Robolectric tests for browsing the catalogue. They cover the brand list (cache first, then
 * server), a brand's home page, the categories pager with paging and a failing page, recycled
 * product cards, a category opened from a push, and search with paging and a stale answer. Each
 * test drives the app through AppHost against the stub ShopServer, then asserts on shown texts and
 * on how often a request appears in the server's log. Blocks synchronized on the server hold its
 * answers back, so a test can see what shows before a reply arrives.
 */
package com.torremex.www.gw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.reflect.TypeToken;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.torremex.www.gw.adapters.AddMoreAdapter;
import com.torremex.www.gw.addToBasket.AddToBasketActivity;
import com.torremex.www.gw.database.ApiHelper;
import com.torremex.www.gw.home.SearchProductsActivity;
import com.torremex.www.gw.home.adapters.DealOfTheWeekAdpater;
import com.torremex.www.gw.home.adapters.SearchAdapter;
import com.torremex.www.gw.home.adapters.SpecialProductsAdapter;
import com.torremex.www.gw.items.ProductItems;
import com.torremex.www.gw.ordering.Home;
import com.torremex.www.gw.ordering.ItemsListActivity;
import com.torremex.www.gw.ordering.SubCatigory;
import com.torremex.www.gw.products.PagerActivity;
import com.torremex.www.gw.utils.GlobalConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * The request path and query; the cache key is the server's base URL followed by this.
     */
    private static final String BRANDS = "Brand/GetMerchantBrands?merchantId=1&pageNumber=1";

    /**
     * Walks depth-first in child order, so texts come out in layout order. It keeps only shown
     * views, so hidden tabs, buttons and their subtrees are left out.
     */
    private static List<View> all(View v, Predicate<View> p, List<View> out) {
        if (v.isShown() && p.test(v))
            out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                all(((ViewGroup) v).getChildAt(i), p, out);
        return out;
    }

    /**
     * EditTexts are left out so that typed input never appears among the texts.
     */
    private static List<String> texts(View v) {
        List<String> t = new ArrayList<>();
        for (View x : all(v, x -> x instanceof TextView && !(x instanceof EditText), new ArrayList<>()))
            t.add(((TextView) x).getText().toString());
        return t;
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static View text(View root, String s) {
        // get(0) throws when no shown TextView has exactly this text, which fails the test.
        return all(root, x -> x instanceof TextView && s.equals(((TextView) x).getText().toString()), new ArrayList<>()).get(0);
    }

    /**
     * Matches anywhere in the logged line, so a path and query fragment is enough.
     */
    private static long sent(String s) {
        return AppHost.server.requests().stream().filter(r -> r.contains(s)).count();
    }

    private static String title(Activity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /**
     * Starts signed out, waits until exactly three brand rows are present, taps the one at pos and
     * waits for the brand home's requests.
     */
    private static Activity brand(int pos) {
        AppHost.prepare(false);
        Activity master = AppHost.launch();
        ListView list = master.findViewById(R.id.listViewBrands);
        AppHost.idleUntil(() -> list.getChildCount() == 3);
        list.performItemClick(list.getChildAt(pos), pos, pos);
        Activity home = AppHost.next(master);
        AppHost.settle();
        return home;
    }

    /** Cached brands show while the server is held, then the server's, cache rewritten; a tap opens the brand. */
    @Test
    public void brandsCacheFirstThenServer() {
        AppHost.prepare(false);
        // Puts a stale brand list in the cache under the exact key the request will use.
        ApiHelper.Store cache = new ApiHelper(RuntimeEnvironment.getApplication()).Cache;
        String key = AppHost.server.baseUrl() + BRANDS;
        cache.put(key, "{\"IsSucceeded\":true,\"BrandModel\":[{\"Id\":9,\"Name\":\"Old Brand\"}]}");
        Activity master;
        ListView list;
        // With the server held, only the cached entry can fill the list.
        synchronized (AppHost.server) {
            master = AppHost.launch();
            list = master.findViewById(R.id.listViewBrands);
            AppHost.idleUntil(() -> texts(list).equals(List.of("Old Brand")));
        }
        // Once the server is released, its three brands replace the cached one, and the cache is
        // then rewritten without the old brand.
        AppHost.idleUntil(() -> texts(list).equals(List.of("Burger Lab", "Pizza Corner", "Juice Bar")));
        AppHost.idleUntil(() -> cache.get(key).contains("Juice Bar") && !cache.get(key).contains("Old Brand"));
        // Showing the cache neither skipped the network request nor made it twice.
        assertEquals(1, sent(BRANDS));
        // the Home page's view made again (as after the back stack) lists the brands again
        FragmentManager fm = ((FragmentActivity) master).getSupportFragmentManager();
        Fragment brands = fm.getFragments().stream().filter(f -> f instanceof Home).findFirst().get();
        // Detaching and reattaching with commitNow rebuilds the fragment's view at once, as going
        // back through the back stack would.
        fm.beginTransaction().detach(brands).commitNow();
        fm.beginTransaction().attach(brands).commitNow();
        AppHost.settle();
        ListView again = master.findViewById(R.id.listViewBrands);
        assertEquals(3, again.getAdapter().getCount());
        // Position 1 is the second brand, which the following assertions show is "Pizza Corner"
        // with brandId 2.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity home = AppHost.next(master);
        AppHost.settle();
        assertTrue(home instanceof SubCatigory);
        assertEquals("Pizza Corner", title(home));
        assertEquals(1, sent("GetBrandHomeData?brandId=2"));
    }

    /** Brand home shows slider, tiles, non-empty product rows, set social links; search opens for the brand. */
    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    public void brandHome() {
        // The tall screen qualifier on this test lets every row lay out, so each one counts as
        // shown.
        Activity home = brand(1);
        View r = root(home);
        assertTrue(texts(r).containsAll(List.of("Pizza", "Salads", "Greek Salad", "Pepperoni", "Margherita")));
        RecyclerView slider = home.findViewById(R.id.rv_slider);
        assertTrue(slider.isShown());
        assertEquals(1, slider.getAdapter().getItemCount());
        // One product row for each non-empty group.
        assertEquals(3, all(r, v -> v.getId() == R.id.rv_products, new ArrayList<>()).size());
        assertTrue(home.findViewById(R.id.instagramHome).isShown());
        assertTrue(home.findViewById(R.id.callHome).isShown());
        // The Facebook and website links are hidden while Instagram and call stay shown, so each
        // link shows or hides on its own.
        assertFalse(home.findViewById(R.id.facebookHome).isShown());
        assertFalse(home.findViewById(R.id.websiteHome).isShown());
        home.findViewById(R.id.search).performClick();
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchProductsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.getIntExtra("brandId", 0));
    }

    /** A tile opens the pager with both category pages, a tab each, title following, products paged. */
    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    public void categoriesPager() {
        Activity home = brand(0);
        text(root(home), "Drinks").performClick();
        Activity pager = AppHost.next(home);
        AppHost.settle();
        assertTrue(pager instanceof PagerActivity);
        // Exactly two pages of categories are fetched, and none past the second.
        assertEquals(1, sent("GetBrandCategories?brandId=1&pageNumber=1"));
        assertEquals(1, sent("GetBrandCategories?brandId=1&pageNumber=2"));
        assertEquals(0, sent("GetBrandCategories?brandId=1&pageNumber=3"));
        SmartTabLayout tabs = pager.findViewById(R.id.sliding_tabs);
        assertEquals(List.of("Burgers", "Sides", "Drinks", "Desserts", "Combos"), texts(tabs));
        // The pager opens on the tab of the tapped tile: "Drinks", index 2.
        assertEquals(2, ((ViewPager) pager.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("Drinks", title(pager));
        tabs.getTabAt(1).performClick();
        AppHost.settle();
        assertEquals("Sides", title(pager));
        pager.findViewById(R.id.viewCartButton).performClick();
        // Signed out, the cart button only shows the sign-up dialog and starts no activity.
        assertEquals("GW Shop|Please sign up first to continue.", StartTest.shown());
        assertNull(shadowOf(pager).getNextStartedActivity());
        StartTest.dialog().dismiss();
        // Two scrolls with settling in between load page 2 once. The total is 5 products, and no
        // third page is requested.
        RecyclerView rv = current(pager);
        rv.scrollBy(0, 5000);
        AppHost.settle();
        rv.scrollBy(0, 5000);
        AppHost.settle();
        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals(1, sent("GetCategoryProducts?categoryId=12&pageNumber=2"));
        assertEquals(0, sent("GetCategoryProducts?categoryId=12&pageNumber=3"));
        assertTrue(texts(rv).containsAll(List.of("French Fries", "Curly Fries")));
        // a later page that fails still shows the categories that came
        text(root(home), "Drinks").performClick();
        Activity failed;
        // The pager is built while the server is held. answered then waits, without running the
        // app's looper, until page 1 has been answered a second time. The server is closed before
        // the app handles that answer, so page 2 fails.
        synchronized (AppHost.server) {
            failed = AppHost.next(home);
        }
        AppHost.answered("GetBrandCategories?brandId=1&pageNumber=1", 2);
        AppHost.server.close();
        AppHost.settle();
        // Only page 1's four categories show: "Combos" came on page 2, which failed.
        assertEquals(List.of("Burgers", "Sides", "Drinks", "Desserts"), texts(failed.findViewById(R.id.sliding_tabs)));
        assertEquals("Drinks", title(failed));
    }

    /** Recycled product cards: a card bound to a product without prices keeps none of the last product's prices. */
    @Test
    public void recycledCardsDropThePreviousPrice() {
        Activity m = StartTest.launch(false);
        // Product A has a price and an offer price, B has no price list and C has an empty one.
        List<ProductItems> items = GlobalConstants.gson.fromJson("[{\"Name\":\"A\",\"ProductItemPrices\":[{\"Price\":5,\"OfferPrice\":4.25,"
                + "\"CurrancyDisplayName\":\"JOD\"}]},{\"Name\":\"B\"},{\"Name\":\"C\",\"ProductItemPrices\":[]}]", new TypeToken<List<ProductItems>>() {}.getType());
        FrameLayout parent = new FrameLayout(m);
        // All four adapters inflate cards that use the same price view ids.
        for (RecyclerView.Adapter a : List.of(new AddMoreAdapter(m, items, "", 1), new SearchAdapter(m, items, "", 1),
                new DealOfTheWeekAdpater(m, items, "", 1), new SpecialProductsAdapter(m, items, "", 1)))
            for (int bare = 1; bare <= 2; bare++) {
                RecyclerView.ViewHolder h = a.createViewHolder(parent, 0);
                a.bindViewHolder(h, 0);
                assertEquals(View.VISIBLE, h.itemView.findViewById(R.id.offerPriceText).getVisibility());
                a.bindViewHolder(h, bare);
                String name = a.getClass().getSimpleName();
                assertTrue(name, h.itemView.findViewById(R.id.priceText).getVisibility() != View.VISIBLE);
                assertTrue(name, h.itemView.findViewById(R.id.offerPriceText).getVisibility() != View.VISIBLE);
            }
    }

    /**
     * Returns the list of the first resumed fragment found, which the pager test treats as the
     * page on screen.
     */
    private static RecyclerView current(Activity a) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
            if (f.isResumed())
                return f.getView().findViewById(R.id.recyclerView);
        throw new AssertionError("no page");
    }

    /** A pushed category with sub-categories lists them; one without opens its products list. */
    @Test
    public void subCategoriesAndItemsList() {
        AppHost.prepare(false);
        // The push extras make Master open the category's screen directly, so the next started
        // activity is SubCatigory.
        Activity master = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), Master.class)
                .putExtra("GCM", "Category").putExtra("GCMID", "11"));
        AppHost.settle();
        Activity sub = AppHost.next(master);
        AppHost.settle();
        assertTrue(sub instanceof SubCatigory);
        ListView list = sub.findViewById(R.id.subListView);
        AppHost.idleUntil(() -> texts(list).equals(List.of("Beef Burgers", "Chicken Burgers")));
        // The search button is hidden on a sub-category list.
        assertFalse(sub.findViewById(R.id.search).isShown());
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity items = AppHost.next(sub);
        AppHost.settle();
        assertTrue(items instanceof ItemsListActivity);
        assertEquals("Chicken Burgers", title(items));
        List<String> t = texts(root(items));
        assertTrue(t.containsAll(List.of("Chicken Burger", "Spicy Chicken Burger")));
        // The list shows only the chosen sub-category's products.
        assertFalse(t.contains("Classic Burger"));
        // signed out, the view-cart footer asks to sign up first, as the basket icon does
        items.findViewById(R.id.viewCartButton).performClick();
        assertEquals("GW Shop|Please sign up first to continue.", StartTest.shown());
        assertNull(shadowOf(items).getNextStartedActivity());
    }

    /** Search lists the brand's matches in two columns, page 2 once on scroll, opens a result, no match clears. */
    @Test
    public void search() {
        Activity home = brand(0);
        home.findViewById(R.id.search).performClick();
        Activity s = AppHost.next(home);
        EditText edit = s.findViewById(R.id.searchEdit);
        RecyclerView rv = s.findViewById(R.id.searchRecyclerView);
        edit.setText("burger");
        AppHost.settle();
        // Results are laid out in a grid of two columns.
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        // Each change to the text sends a query with the brand id and page 1.
        assertEquals(1, sent("searchKey=burger&brandId=1&pageNumber=1"));
        text(rv, "Classic Burger").performClick();
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(AddToBasketActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(101, i.getIntExtra("id", 0));
        // Three scrolls with settling in between load page 2 once. The total is 5 results, and
        // page 3 is never requested.
        for (int k = 0; k < 3; k++) {
            rv.scrollBy(0, 5000);
            AppHost.settle();
        }
        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals(1, sent("searchKey=burger&brandId=1&pageNumber=2"));
        assertEquals(0, sent("searchKey=burger&brandId=1&pageNumber=3"));
        assertTrue(texts(rv).contains("Burger Combo"));
        // an answer for an earlier search that comes after the search changed replaces nothing
        edit.setText("bu");
        AppHost.answered("searchKey=bu&brandId=1&pageNumber=1", 1);
        synchronized (AppHost.server) {
            edit.setText("zzz");
            AppHost.idle(100);
            assertEquals(5, rv.getAdapter().getItemCount());
        }
        // After release, the "zzz" answer has no matches and empties the list.
        AppHost.settle();
        assertEquals(0, rv.getChildCount());
    }
}
