/*
 * Hosts one of two product screens under a toolbar, with a basket badge. The launch extras pick
 * the mode. With isSubHome true it shows a brand home fragment and a search button; otherwise it
 * shows a sub-category fragment for the given id and hides search. On each resume it reads the
 * stored basket record and sums the item quantities into a badge over the basket icon. The basket
 * icon opens checkout once a session token exists and a sign-up dialog before that, and search
 * opens product search for the brand id.
 */
package com.torremex.www.gw.ordering;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.gw.BaseActivity;
import com.torremex.www.gw.R;
import com.torremex.www.gw.database.ApiHelper;
import com.torremex.www.gw.database.DataBaseAble;
import com.torremex.www.gw.home.HomeWithItems;
import com.torremex.www.gw.home.SearchProductsActivity;
import com.torremex.www.gw.items.Basket;
import com.torremex.www.gw.products.SubFragment;
import com.torremex.www.gw.utils.BadgeView;
import com.torremex.www.gw.utils.Bungee;
import com.torremex.www.gw.utils.CustomExceptionHandler;
import com.torremex.www.gw.utils.Dialogs;
import com.torremex.www.gw.utils.GlobalConstants;
import com.torremex.www.gw.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCatigory extends BaseActivity {
    private String Title;
    private ImageView basket, search;
    private BadgeView badgeView;
    /**
     * Running total of item quantities shown on the badge; it is reset to zero before each
     * recount.
     */
    private int numberBadge = 0;
    private int id;
    private boolean isSubHome;
    private String brandName;
    private int brandId;
    private ApiHelper apiHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiHelper = new ApiHelper(this);
        // Extras must be read before initUI, because the toolbar title comes from Title and the
        // search click sends brandId.
        getIntentData();
        UtilityHelper.getTokens(SubCatigory.this);
        initUI();
        // On recreation the fragment manager restores the earlier fragment itself, so a fragment
        // is added only on a first creation. commitNow runs the replace before onCreate returns.
        if (savedInstanceState == null) {
            if (isSubHome) {
                search.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, HomeWithItems.newInstance(brandName, brandId))
                        .commitNow();
            } else {
                search.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, SubFragment.newInstance(id))
                        .commitNow();
            }

        }
    }

    private void initUI() {
        // Installs a process-wide handler for uncaught exceptions on any thread, not just for this
        // screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(
                getApplicationContext(), SubCatigory.class, "SubCatigory"));
        setContentView(R.layout.sub_dining);
        // Views must be looked up first, because the listeners below and the search visibility set
        // in onCreate use them.
        initControls();
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), 0, Title);
        toolbar.setNavigationOnClickListener(v -> finish());
        basket.setOnClickListener(v -> {
            // A null session token counts as not signed in.
            if (GlobalConstants.SessionToken == null) {
                Dialogs.signUpDialog(new WeakReference<>(SubCatigory.this));
            } else {
                Intent intent = new Intent(SubCatigory.this, CheckOutOrder.class);
                startActivity(intent);
            }

        });
        search.setOnClickListener(v -> {
            Intent intent = new Intent(SubCatigory.this, SearchProductsActivity.class);
            // brandId is 0 when the launching intent had no brandName extra.
            intent.putExtra("brandId", brandId);
            startActivity(intent);
        });

    }

    private void initControls() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        basket = (ImageView) findViewById(R.id.basket);
        basket.setVisibility(View.VISIBLE);
        search = findViewById(R.id.search);

    }

    /**
     * Missing extras leave the defaults: Title null, id 0, isSubHome false, brandName null,
     * brandId 0.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            Title = intent.getExtras().getString("Title");
            id = intent.getExtras().getInt("id");
            if (intent.hasExtra("isSubHome")) {
                isSubHome = intent.getExtras().getBoolean("isSubHome");
            }
            if (intent.hasExtra("brandName")) {
                brandName = intent.getExtras().getString("brandName");
                // brandId is read only alongside brandName, so an intent carrying brandId alone
                // still yields 0.
                brandId = intent.getExtras().getInt("brandId");
            }
        }
        Log.e("SubCatigory", "brandId =" + brandId + " brandName=" + brandName);
    }

    /**
     * Asks the database for the "Basket" record with tag 0 and updates the badge in the callback.
     * For example, two items with quantities 2 and 3 show "5".
     */
    public void setBasketNumber() {

        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void GetApp_db(String key, String value, int tag) {
                if (value != null) {
                    // A non-zero tag leaves the badge and icon unchanged.
                    if (tag == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            // getJSONArray throws when BasketItems is absent, as does the
                            // constructor when the value is not valid JSON. Both land in the empty
                            // catch and leave the badge as it was.
                            JSONArray jsonArray = jsonObject.getJSONArray("BasketItems");
                            if (jsonArray.length() > 0) {
                                numberBadge = 0;
                                // Hiding happens only once a badge has been created, so before
                                // that the icon keeps the visibility set in initControls.
                                if (badgeView != null) {
                                    badgeView.hide(false);
                                    badgeView.setVisibility(View.GONE);
                                    // The local Basket declared below is not yet in scope here, so
                                    // basket still means the icon field.
                                    basket.setVisibility(View.GONE);
                                }
                                Type type = new TypeToken<Basket>() {
                                }.getType();
                                // This local shadows the icon field, which is why the icon is
                                // reached through SubCatigory.this.basket below.
                                Basket basket = GlobalConstants.gson.fromJson(value + "", type);
                                if (basket.getBasketItems() != null) {
                                    if (basket.getBasketItems().size() > 0) {
                                        for (int i = 0; i < basket.getBasketItems().size(); i++) {
                                            numberBadge = (numberBadge + basket.getBasketItems().get(i).getItemQuantity());
                                        }
                                        // A new badge is attached to the icon on each recount that
                                        // finds items.
                                        badgeView = new BadgeView(getApplicationContext(), SubCatigory.this.basket);
                                        badgeView.setBadgePosition(2);
                                        SubCatigory.this.basket.setVisibility(View.VISIBLE);
                                        badgeView.setText(String.valueOf(numberBadge));
                                        badgeView.show(true);
                                        badgeView.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                numberBadge = 0;
                                if (badgeView != null) {
                                    badgeView.hide(false);
                                    badgeView.setVisibility(View.GONE);
                                    basket.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                        }

                    }
                } else {
                    // A missing record hides the badge and icon, again only if a badge has been
                    // created.
                    if (badgeView != null) {
                        badgeView.hide(false);
                        badgeView.setVisibility(View.GONE);
                        basket.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void SetApp_db(String key, int tag) {

            }

            @Override
            public void SetCache_db(String key, int tag) {

            }

            @Override
            public void GetCache_db(String key, String value, int tag) {

            }
        }, apiHelper.App, apiHelper.Cache);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recounting on every resume means changes written to the stored basket while another
        // screen was open show up on return.
        setBasketNumber();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide-left transition after the default back handling.
        Bungee.slideLeft(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping with ViewPump routes this activity's view inflation through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
