/*
 * Shows one brand's product categories as swipeable tabs, with a footer and toolbar badge that sum
 * up the locally stored basket. onCreate requests page 1 of the brand's categories. When the list
 * is short of the reported total, loadMore requests the next pages one at a time, appending each
 * into the shared items object. Only after that does the pager adapter get built. Each request
 * shows a loading dialog and arms a 15-second timeout runnable on the shared handler, which the
 * callbacks disarm. The basket summary is re-read from the app database in onResume and whenever a
 * products fragment reports a quantity click.
 */
package com.torremex.www.gw.products;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.gw.BaseActivity;
import com.torremex.www.gw.R;
import com.torremex.www.gw.database.ApiHelper;
import com.torremex.www.gw.database.DataBaseAble;
import com.torremex.www.gw.items.Basket;
import com.torremex.www.gw.items.CategoriesItems;
import com.torremex.www.gw.ordering.CheckOutOrder;
import com.torremex.www.gw.restful.CommonAPI;
import com.torremex.www.gw.restful.RetrofitClient;
import com.torremex.www.gw.utils.BadgeView;
import com.torremex.www.gw.utils.Bungee;
import com.torremex.www.gw.utils.Connectivity;
import com.torremex.www.gw.utils.CustomExceptionHandler;
import com.torremex.www.gw.utils.Dialogs;
import com.torremex.www.gw.utils.GlobalConstants;
import com.torremex.www.gw.utils.UiConstants;
import com.torremex.www.gw.utils.UtilityHelper;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the fragment listener so a ProductsFragment page can tell this activity that a basket
 * quantity changed.
 */
public class PagerActivity extends BaseActivity implements ProductsFragment.OnFragmentInteractionListener {

    private String Title;
    /**
     * Tab index selected once the pager is built; it comes from the "position" extra and defaults
     * to 0.
     */
    private int clickedPosition;
    /**
     * Holds every category page fetched so far. It is null until the first page arrives, and
     * onPageSelected reads it by tab position.
     */
    private CategoriesItems items;
    private ImageView basket;
    private RtlViewPager viewPager;
    private SmartTabLayout tabLayout;
    /**
     * Set from the "brandId" extra, which defaults to 1. If the intent has no extras at all, the
     * field stays at the int default 0.
     */
    private int brandId;
    private RelativeLayout viewCartButton;
    private TextView priceFooter, quantityFooter;
    private CommonAPI apiService;
    /**
     * Set while a follow-up page is in flight so loadMore cannot start a second request. It stays
     * true after an empty or failed page.
     */
    private boolean relatedLoading;
    private BadgeView badgeView;
    /**
     * Holds the dialog of the latest request; each request replaces it with a new one.
     */
    private MaterialDialog loading;
    private Handler handler = new Handler();
    /**
     * Timeout action: if no callback has removed it within 15 seconds, it dismisses the dialog and
     * shows a toast. The call itself is not cancelled, so a late response still reaches its
     * callback.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (loading != null) {
                loading.dismiss();
                UtilityHelper.showToast(PagerActivity.this, "Something went wrong please try again later");
            }
        }
    };
    /**
     * Sum of item quantities in the stored basket, shown on the badge and the footer.
     */
    private int numberBadge = 0;
    /**
     * Last page number requested. Page 1 comes from onCreate, so the first loadMore asks for page
     * 2.
     */
    private int currentPage = 1;
    private ApiHelper apiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API service and database helper are created before any request or basket read needs
        // them.
        apiService = RetrofitClient.getClient().create(CommonAPI.class);
        apiHelper = new ApiHelper(getApplicationContext());
        // Intent data is read before initUI, because the toolbar title comes from the Title extra.
        getIntentData();
        UtilityHelper.getTokens(this);
        initUI();

        if (Dialogs.isConnectedDialog(this, true)) {
            loading = Dialogs.initLoadingDialog(this);
            loading.show();
            // 15000 ms is 15 seconds, after which the timeout runnable fires.
            handler.postDelayed(runnable, 15000L);

            apiService.getBrandCategories(brandId, 1).enqueue(new Callback<CategoriesItems>() {
                @Override
                public void onResponse(Call<CategoriesItems> call, Response<CategoriesItems> response) {
                    // Disarm the timeout first, so the toast cannot appear after a real answer has
                    // arrived.
                    handler.removeCallbacks(runnable);
                    if (loading != null)
                        loading.dismiss();
                    // A null body, as from an error status, leaves the pager empty and shows no
                    // message.
                    if (response.body() != null) {
                        items = response.body();
                        // Pages are fetched one after another until the list size reaches
                        // getTotalNumberofResult(). For example, with a total of 25 and 10 per
                        // page, pages 2 and 3 give 20 and then 25. Only then is the pager built,
                        // unless a later page fails or comes back empty: then it shows the pages
                        // that came.
                        if (items.getCategoryModel() != null && items.getCategoryModel().size() < items.getTotalNumberofResult()) {
                            loadMore();
                        } else {
                            // A complete but empty list, or a null list, builds no adapter, so the
                            // screen stays without tabs.
                            if (items.getCategoryModel() != null && items.getCategoryModel().size() > 0) {
                                viewPager.setAdapter(new SampleFragmentPagerAdapter(getSupportFragmentManager(), PagerActivity.this, items));
                                tabLayout.setViewPager(viewPager);
                                viewPager.setCurrentItem(clickedPosition);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<CategoriesItems> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    if (loading != null)
                        loading.dismiss();
                    UtilityHelper.showToast(PagerActivity.this, "Something went wrong please try again later");
                    // A failed first page closes the activity, since there is nothing to show.
                    finish();
                }
            });
        }


        // The listener is registered even when the connection check fails and no request was made.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages exist only after an adapter was built from items, so items is set by the
                // time a page is selected; the title is kept when a category has no name.
                if (getSupportActionBar() != null &&
                        items.getCategoryModel().get(position).getName() != null)
                    getSupportActionBar().setTitle(items.getCategoryModel().get(position).getName());
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    private void initUI() {
        // Replaces the default uncaught-exception handler for every thread in the process, not
        // just this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), PagerActivity.class, "ItemsListActivity"));
        setContentView(R.layout.activity_pager);
        // Controls are looked up only after setContentView, because findViewById needs the
        // inflated layout.
        initControls();

        // materialMenu is a field of the base activity. "ar" makes it right-to-left, "en"
        // left-to-right, and any other language keeps the drawable's own setting.
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorWhite, MaterialMenuDrawable.Stroke.THIN);
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(this.getResources(), 0, Title);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar arrow finishes without the slide animation that onBackPressed adds.
                finish();
            }
        });
        basket.setVisibility(View.VISIBLE);
        basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar basket asks a signed-out user to sign up first, as the footer
                // button below does.
                if (GlobalConstants.SessionToken == null) {
                    Dialogs.signUpDialog(new WeakReference<>(PagerActivity.this));
                } else {
                    Intent intent = new Intent(PagerActivity.this, CheckOutOrder.class);
                    startActivity(intent);
                }
            }
        });
        viewCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a session token, the sign-up dialog is shown and checkout is not opened.
                if (GlobalConstants.SessionToken == null) {
                    Dialogs.signUpDialog(new WeakReference<>(PagerActivity.this));
                    return;
                }
                Intent intent = new Intent(PagerActivity.this, CheckOutOrder.class);
                startActivity(intent);
            }
        });
    }

    private void initControls() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        basket = (ImageView) findViewById(R.id.basket);
        viewPager = (RtlViewPager) findViewById(R.id.viewpager);
        tabLayout = (SmartTabLayout) findViewById(R.id.sliding_tabs);
        viewCartButton = (RelativeLayout) findViewById(R.id.viewCartButton);
        priceFooter = (TextView) findViewById(R.id.priceFooter);
        quantityFooter = (TextView) findViewById(R.id.quantityFooter);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // With no extras, Title stays null, clickedPosition 0 and brandId 0. With extras, missing
        // keys fall back to the defaults given here.
        if (intent.getExtras() != null) {
            Title = intent.getExtras().getString("Title");
            clickedPosition = intent.getExtras().getInt("position", 0);
            brandId = intent.getExtras().getInt("brandId", 1);
        }
    }

    private void setBasketNumber() {
        // Reads the "Basket" entry with id 0 from the app database. Of the four callback methods,
        // only GetApp_db does anything.
        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void SetCache_db(String Key, int id) {

            }

            @Override
            public void GetCache_db(String Key, String Val, int id) {

            }

            @Override
            public void SetApp_db(String Key, int id) {

            }

            @Override
            public void GetApp_db(String Key, String Val, int id) {
                // No stored value means no basket, so an existing badge and footer button are
                // hidden.
                if (Val != null) {
                    if (id == 0) {
                        try {
                            JSONObject jo = new JSONObject(Val);
                            // The raw JSON is checked first for a non-empty BasketItems array. A
                            // missing array throws a JSONException, which is swallowed and leaves
                            // the badge as it was.
                            JSONArray bi = jo.getJSONArray("BasketItems");
                            if (bi.length() > 0) {
                                // The count is reset and the old badge hidden before recounting,
                                // so repeated refreshes do not add onto an earlier total.
                                numberBadge = 0;
                                if (badgeView != null) {
                                    badgeView.hide(false);
                                    badgeView.setVisibility(View.GONE);
                                    viewCartButton.setVisibility(View.GONE);
                                }
                                if (bi.length() > 0) {
                                    Type type = new TypeToken<Basket>() {
                                    }.getType();
                                    // The same string is then mapped with Gson into a Basket to
                                    // read quantities and prices.
                                    Basket storedBasket = GlobalConstants.gson.fromJson("" + Val, type);
                                    if (storedBasket.getBasketItems() != null &&
                                            storedBasket.getBasketItems().size() > 0) {
                                        double price = 0;
                                        for (int i = 0; i < storedBasket.getBasketItems().size(); i++) {
                                            numberBadge += storedBasket.getBasketItems().get(i).getItemQuantity();
                                            // The offer total is used when positive, otherwise the
                                            // plain total. For example, item A with quantity 2,
                                            // total 10 and offer 8, plus item B with quantity 1,
                                            // total 5 and offer 0, gives a badge of 3 and a price
                                            // of 8 + 5 = 13.
                                            price += storedBasket.getBasketItems().get(i).getItemTotalOfferPrice() > 0 ? storedBasket.getBasketItems().get(i).getItemTotalOfferPrice() : storedBasket.getBasketItems().get(i).getItemTotalPrice();
                                        }
                                        // Rounded to 2 decimal places before display.
                                        price = UtilityHelper.round(price, 2);
                                        // The first item's price unit labels the whole sum.
                                        priceFooter.setText(String.format("%s %s", storedBasket.getBasketItems().get(0).getItemPriceUnit(), price));
                                    }
                                    // A new badge is attached to the toolbar basket icon on each
                                    // refresh; the previous one was hidden above.
                                    badgeView = new BadgeView(getApplicationContext(), PagerActivity.this.basket);
                                    badgeView.setText(String.valueOf(numberBadge));
                                    quantityFooter.setText(String.valueOf(numberBadge));
                                    badgeView.show(true);
                                    badgeView.setVisibility(View.VISIBLE);
                                    viewCartButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // An empty BasketItems array hides the badge and the footer
                                // button.
                                numberBadge = 0;
                                if (badgeView != null) {
                                    badgeView.hide(false);
                                    badgeView.setVisibility(View.GONE);
                                    viewCartButton.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException ex) {
                        }
                    }
                } else {
                    if (badgeView != null) {
                        badgeView.hide(false);
                        badgeView.setVisibility(View.GONE);
                        viewCartButton.setVisibility(View.GONE);
                    }
                }


            }
        }, apiHelper.App, apiHelper.Cache);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so changes made on the checkout screen show on return.
        setBasketNumber();
    }


    public void loadMore() {
        // Returns at once while a page is loading, or after an empty or failed page has left the
        // flag set.
        if (relatedLoading)
            return;
        relatedLoading = true;
        // The page number goes up before the request. If the connection check below fails, no
        // request is sent, the flag stays set, and this path builds no pager.
        currentPage += 1;
        if (Connectivity.isConnected(this)) {
            loading = Dialogs.initLoadingDialog(this);
            loading.show();
            handler.postDelayed(runnable, 15000L);

            apiService.getBrandCategories(brandId, currentPage).enqueue(new Callback<CategoriesItems>() {
                @Override
                public void onResponse(Call<CategoriesItems> call, Response<CategoriesItems> response) {
                    handler.removeCallbacks(runnable);
                    if (loading != null)
                        loading.dismiss();
                    // This local name shadows the field, so the accumulated list is reached
                    // through PagerActivity.this.items.
                    CategoriesItems items = response.body();
                    if (items != null && items.getCategoryModel() != null && items.getCategoryModel().size() >= 1) {
                        // The flag is cleared before the recursive loadMore below, which would
                        // otherwise return at once.
                        relatedLoading = false;
                        // New categories are appended to the list from earlier pages, keeping the
                        // server's page order.
                        PagerActivity.this.items.getCategoryModel().addAll(items.getCategoryModel());
                        if (PagerActivity.this.items.getCategoryModel() != null && PagerActivity.this.items.getCategoryModel().size() > 0) {
                            if (PagerActivity.this.items.getCategoryModel().size() < PagerActivity.this.items.getTotalNumberofResult()) {
                                //rest of data
                                loadMore();
                            } else {
                                //all data
                                viewPager.setAdapter(new SampleFragmentPagerAdapter(getSupportFragmentManager(), PagerActivity.this, PagerActivity.this.items));
                                tabLayout.setViewPager(viewPager);
                                viewPager.setCurrentItem(clickedPosition);

                            }
                        }
                    } else {
                        // An empty or failed page leaves the flag set, so any later call returns
                        // at once and no further pages are requested. The pages that came are
                        // shown.
                        relatedLoading = true;
                        // The pager is built from whatever pages arrived, the same way the
                        // complete case does it.
                        viewPager.setAdapter(new SampleFragmentPagerAdapter(getSupportFragmentManager(), PagerActivity.this, PagerActivity.this.items));
                        tabLayout.setViewPager(viewPager);
                        viewPager.setCurrentItem(clickedPosition);
                    }
                }

                @Override
                public void onFailure(Call<CategoriesItems> call, Throwable t) {
                    // A failed follow-up page closes the dialog and shows the pages that came.
                    // Unlike a failed first page, the activity stays open.
                    handler.removeCallbacks(runnable);
                    if (loading != null)
                        loading.dismiss();
                    viewPager.setAdapter(new SampleFragmentPagerAdapter(getSupportFragmentManager(), PagerActivity.this, PagerActivity.this.items));
                    tabLayout.setViewPager(viewPager);
                    viewPager.setCurrentItem(clickedPosition);
                }
            });
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-left transition after the default back handling finishes the activity.
        Bungee.slideLeft(this);
    }


    @Override
    public void onClickQuantity() {
        // Called by a products fragment after a quantity change, so the badge and footer are
        // recounted from the database.
        setBasketNumber();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so views inflated by this activity pass through ViewPump's
        // inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
