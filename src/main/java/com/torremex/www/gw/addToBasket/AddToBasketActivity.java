/*
 * Shows products to add to the basket in a ViewPager, one AddItemsToBasketWithOptions fragment per
 * page, with a basket icon in the toolbar that counts the stored basket's items. onCreate wires
 * the views and the menu icon, then showProducts, which AddToBasketPager overrides, builds the
 * product list and passes it to showPages for the title and the pager. setBasketNumber rereads the
 * stored basket on each resume and can be called with added true to pulse the icon.
 */
package com.torremex.www.gw.addToBasket;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.gw.BaseActivity;
import com.torremex.www.gw.R;
import com.torremex.www.gw.database.ApiHelper;
import com.torremex.www.gw.database.DataBaseAble;
import com.torremex.www.gw.items.Basket;
import com.torremex.www.gw.items.ProductItems;
import com.torremex.www.gw.ordering.CheckOutOrder;
import com.torremex.www.gw.utils.BadgeView;
import com.torremex.www.gw.utils.Dialogs;
import com.torremex.www.gw.utils.GlobalConstants;
import com.torremex.www.gw.utils.UtilityHelper;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * One product (extras Title, id, UrlImage) to add to the basket, under a toolbar with the basket
 * icon and its count.
 */
public class AddToBasketActivity extends BaseActivity {
    private ImageView basket;
    private BadgeView badgeView;
    private ViewPager viewPager;
    private ApiHelper apiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Its App and Cache handles are passed to each database read in setBasketNumber.
        apiHelper = new ApiHelper(this);
        UtilityHelper.getTokens(this);
        setContentView(R.layout.activity_add_to_basket);
        toolbar = findViewById(R.id.toolbar);
        basket = findViewById(R.id.basket);
        viewPager = findViewById(R.id.viewpager);
        // The badge is anchored to the basket icon.
        badgeView = new BadgeView(getApplicationContext(), basket);
        basket.setOnClickListener(v -> {
            // Checkout needs a signed-in user.
            if (GlobalConstants.SessionToken == null)
                Dialogs.signUpDialog(new WeakReference<>(this));
            else
                startActivity(new Intent(this, CheckOutOrder.class));
        });
        // Must run before showProducts, because showPages calls initToolBar, which sets
        // materialMenu as the navigation icon.
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        showProducts();
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    /**
     * The product of the extras as the only page.
     */
    protected void showProducts() {
        Intent intent = getIntent();
        ProductItems item = new ProductItems();
        item.setName(intent.getStringExtra("Title"));
        // A missing id extra becomes 0.
        item.setId(intent.getIntExtra("id", 0));
        item.setImageUrl(intent.getStringExtra("UrlImage"));
        // A single page, opened at position 0.
        showPages(item.getName(), Collections.singletonList(item), 0);
    }

    /**
     * Titles the screen and shows one AddItemsToBasketWithOptions page per product, opened at
     * position.
     */
    protected void showPages(String title, List<ProductItems> products, int position) {
        initToolBar(getResources(), 0, title);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page's fragment. The
        // state adapter keeps the saved state of pages it drops, not the fragments themselves.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int i) {
                // Each page's fragment receives only the product's name, id and image URL.
                ProductItems item = products.get(i);
                return AddItemsToBasketWithOptions.newInstance(item.getName(), item.getId(), item.getImageUrl());
            }

            @Override
            public int getCount() {
                return products.size();
            }
        });
        // Set after the adapter, because the pager has no pages before that; ViewPager clamps a
        // position outside the list to the nearest page.
        viewPager.setCurrentItem(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen refreshes the count without the pulse.
        setBasketNumber(false);
    }

    /**
     * Shows the sum of the stored basket's quantities on the basket icon, which pulses when
     * added is true (a line was just added).
     */
    public void setBasketNumber(boolean added) {
        // The stored value comes back through GetApp_db; the other three callbacks do nothing
        // here.
        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void GetApp_db(String key, String value, int tag) {
                int count = 0;
                // A missing entry counts as an empty basket; for example, lines with quantities 2
                // and 3 give a badge of 5.
                Basket stored = value == null ? null : GlobalConstants.gson.fromJson(value, Basket.class);
                if (stored != null && stored.getBasketItems() != null)
                    for (Basket.BasketItem item : stored.getBasketItems())
                        count += item.getItemQuantity();
                badgeView.setText(String.valueOf(count));
                // A zero count still sets the text "0" but hides the badge.
                if (count > 0)
                    badgeView.show(true);
                else
                    badgeView.hide(false);
                // The pulse only plays when the caller reports an addition.
                if (added)
                    basket.startAnimation(AnimationUtils.loadAnimation(AddToBasketActivity.this, R.anim.heart_pulse));
            }

            @Override
            public void SetApp_db(String key, int tag) {
            }

            @Override
            public void GetCache_db(String key, String value, int tag) {
            }

            @Override
            public void SetCache_db(String key, int tag) {
            }
        }, apiHelper.App, apiHelper.Cache);
    }
}
