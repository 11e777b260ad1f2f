/*
 * Runs a product search for one brand while the user types, shows the results in a two-column
 * grid, loads further pages as the list nears its end, and opens the product screen on tap. Each
 * text change resets the page to 1 and calls getSearchItems, while the scroll listener moves to
 * the next page through getLoadMoreAddMore. Only the latest call stored in searchModelCall may
 * change state: page 1 replaces searchModel and rebuilds the adapter, and later pages append to
 * its list. A badge on the basket icon shows the summed item quantities read from the local
 * database, refreshed on resume and whenever refreshDB is invoked on this activity.
 */
package com.torremex.www.gw.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.gw.R;
import com.torremex.www.gw.addToBasket.AddToBasketActivity;
import com.torremex.www.gw.database.ApiHelper;
import com.torremex.www.gw.database.DataBaseAble;
import com.torremex.www.gw.home.adapters.OnAddToDB;
import com.torremex.www.gw.home.adapters.SearchAdapter;
import com.torremex.www.gw.home.models.SearchModel;
import com.torremex.www.gw.items.Basket;
import com.torremex.www.gw.items.ProductItems;
import com.torremex.www.gw.ordering.CheckOutOrder;
import com.torremex.www.gw.restful.HomeAPI;
import com.torremex.www.gw.restful.RetrofitClient;
import com.torremex.www.gw.utils.BadgeView;
import com.torremex.www.gw.utils.Bungee;
import com.torremex.www.gw.utils.CustomExceptionHandler;
import com.torremex.www.gw.utils.Dialogs;
import com.torremex.www.gw.utils.GlobalConstants;
import com.torremex.www.gw.utils.ItemClickSupport;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

@SuppressWarnings("ALL")
public class SearchProductsActivity extends AppCompatActivity implements OnAddToDB {

    private Toolbar toolbar;
    private ProgressBar progressBar;

    private ImageView basket;
    private ApiHelper apiHelper;

    /**
     * Blocks paging while a request is in flight. It is set before each call and cleared in both
     * callbacks of the latest call.
     */
    private boolean isLoading;
    /**
     * Hides the progress bar 15 seconds after a request starts if no answer has come. Both
     * callbacks of the latest call remove this pending runnable.
     */
    private android.os.Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    };

    private GridLayoutManager layoutManager;
    private SearchModel searchModel;
    private SearchModel newlyItems;

    private BadgeView badgeView;
    private MaterialMenuDrawable materialMenu;

    private SearchAdapter searchAdapter;
    private RecyclerView searchRecyclerView;

    /**
     * The page to ask for next. It is reset to 1 on each text change, raised by one before each
     * load-more, and moved back one when a later page fails.
     */
    private int filterPageNumber = 1;
    /**
     * The latest request; answers to earlier ones are stale and dropped.
     */
    private Call<SearchModel> searchModelCall;
    /**
     * Falls back to 1 when the starting intent carries no brandId extra.
     */
    int brandId = 1;
    private EditText searchEdit;


    /**
     * Sum of the quantities of all basket items, not the number of distinct items.
     */
    private int NumberBadge = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiHelper = new ApiHelper(this);
        Intent intent = getIntent();
        brandId = intent.getIntExtra("brandId", 1);
        //Initializing UI
        initUI();
        searchEdit.setVisibility(View.VISIBLE);
        // Focus goes to the search box at once so the user can start typing.
        searchEdit.requestFocus();
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //we reset the filter page number
                filterPageNumber = 1;
                //check if the user entered nothing in the edit text
                if (searchEdit.getText().toString().length() == 0)
                    return;


                if (!searchEdit.getText().toString().matches("")) {
                    // Starting a new call replaces searchModelCall, so the answer to any search
                    // still in flight is dropped when it arrives.
                    getSearchItems();
                }
            }
        });


        searchRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // getItemCount is the adapter's total item count, not the visible count. With the
                // +2 below, 20 items and a last visible position of 18 gives 20 <= 20, so loading
                // starts two rows before the end.
                int visibleItemCount = layoutManager.getItemCount();
                int lastItem = layoutManager.findLastVisibleItemPosition() + 2;
                if (!isLoading) {
                    if (visibleItemCount <= lastItem) {
                        // More pages exist only while the server's total exceeds what is loaded;
                        // for example, a total of 45 with 40 loaded asks for another page.
                        if (searchModel.getTotalNumberofResult() > searchModel.getProductItems().size()) {
                            // Must be set before the call, because getLoadMoreAddMore returns at
                            // once unless isLoading is true.
                            isLoading = true;
                            getLoadMoreAddMore();

                        }
                    }
                }
            }
            @SuppressWarnings("unchecked")
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

        });
        // recycler item click listener
        ItemClickSupport.addTo(searchRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                Intent intent = new Intent(SearchProductsActivity.this, AddToBasketActivity.class);
                // The grid position indexes straight into searchModel's list, the same list handed
                // to the adapter.
                intent.putExtra("Title", searchModel.getProductItems().get(position).getName());
                intent.putExtra("id", searchModel.getProductItems().get(position).getId());
                intent.putExtra("UrlImage", searchModel.getProductItems().get(position).getImageUrl());
                startActivity(intent);
            }
        });
        //to set the basket number
        setBasketNumber();

        basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SearchProductsActivity.this, CheckOutOrder.class);
                startActivity(i);
            }
        });
    }

    /**
     * Sends the search for the current text, brand and page. The page is saved in the callbacks'
     * pageNumber so they can tell a first page from a later one and roll back on failure.
     */
    private void getSearchItems() {
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        handler.postDelayed(runnable, 15000);
        Retrofit retrofit = RetrofitClient.getClient();
        HomeAPI service = retrofit.create(HomeAPI.class);
        // Captured now because filterPageNumber may change before the answer arrives.
        final int pageNumber = filterPageNumber;
        searchModelCall = service.searchForProduct(searchEdit.getText().toString().trim(), brandId, filterPageNumber);
        searchModelCall.enqueue(new Callback<SearchModel>() {
            @Override
            public void onResponse(Call<SearchModel> call, Response<SearchModel> response) {
                // A stale answer returns without touching isLoading or the progress bar, since
                // those belong to the newer call.
                if (call != searchModelCall)
                    return;
                isLoading = false;
                handler.removeCallbacks(runnable);
                progressBar.setVisibility(View.GONE);
                // The body must exist and report success; otherwise nothing is shown and a later
                // page is rolled back.
                if (response.isSuccessful() && response.body() != null && response.body().getIsSucceeded()) {
                    if (pageNumber == 1) {
                        searchModel = response.body();
                        if (searchModel != null && searchModel.getProductItems() != null && searchModel.getProductItems().size() > 0) {
                            initFilterBrandsRecycler();
                        } else {
                            // An empty first page clears the grid but keeps the layout manager
                            // from an earlier search.
                            searchRecyclerView.setAdapter(null);
                        }
                    } else {
                        newlyItems = response.body();
                        if (newlyItems != null && newlyItems.getProductItems() != null && newlyItems.getProductItems().size() > 0)
                            searchModel.getProductItems().addAll(newlyItems.getProductItems());
                        searchAdapter.notifyDataSetChanged();
                    }
                } else if (pageNumber > 1) {
                    // The page is asked for again on the next scroll.
                    filterPageNumber = pageNumber - 1;
                }
            }

            @Override
            public void onFailure(Call<SearchModel> call, Throwable t) {
                if (call != searchModelCall)
                    return;
                if (pageNumber > 1)
                    filterPageNumber = pageNumber - 1;
                isLoading = false;
                handler.removeCallbacks(runnable);
                progressBar.setVisibility(View.GONE);
                // Retrofit reports network problems as IOException, so only those show the
                // not-connected dialog. Other failures fail without a message.
                if (t instanceof IOException) {
                    Dialogs.notConnectedDialog(new WeakReference<>(SearchProductsActivity.this), true);
                }
            }
        });
    }

    /**
     * Creates a new adapter over searchModel's product list, using an empty brand name when the
     * server gives none, and installs a fresh two-column grid manager that the scroll listener
     * then reads.
     */
    private void initFilterBrandsRecycler() {
        if (searchModel.getBrandName() == null)
            searchAdapter = new SearchAdapter(SearchProductsActivity.this, searchModel.getProductItems(), "", brandId);
        else
            searchAdapter = new SearchAdapter(SearchProductsActivity.this, searchModel.getProductItems(), searchModel.getBrandName(), brandId);
        layoutManager = new GridLayoutManager(this, 2);
        searchRecyclerView.setLayoutManager(layoutManager);
        searchRecyclerView.setItemAnimator(new DefaultItemAnimator());
        searchRecyclerView.setAdapter(searchAdapter);
        // Registers this activity as the adapter's OnAddToDB listener.
        searchAdapter.setListener(this);
        searchAdapter.notifyDataSetChanged();
    }

    private void initUI() {
        // Installed before the layout is set, as the default handler for uncaught exceptions on
        // every thread.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), SearchProductsActivity.class, "SearchProductsActivity"));
        setContentView(R.layout.activity_search_brands);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        searchEdit = (EditText) findViewById(R.id.searchEdit);
        searchRecyclerView = (RecyclerView) findViewById(R.id.searchRecyclerView);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Tints the spinner white so it shows against the toolbar.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        materialMenu = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The navigation icon is shown as a back arrow. It is mirrored for "ar", not mirrored for
        // "en", and left as it is for any other or a null language.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        if (GlobalConstants.UserLanguage != null)
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        basket = (ImageView) findViewById(R.id.basket);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The basket may have changed while another screen was in front, so the badge is read
        // again.
        setBasketNumber();
    }


    private void getLoadMoreAddMore() {
        // Only runs when the scroll listener has just set isLoading. This keeps a second page
        // request from starting while one is pending.
        if (!isLoading)
            return;
        filterPageNumber = filterPageNumber + 1;
        getSearchItems();
    }

    @SuppressWarnings("NullableProblems")
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation runs after the activity has begun finishing.
        Bungee.slideLeft(SearchProductsActivity.this);
    }

    private void setBasketNumber() {

        // Reads the stored "Basket" record with callback code 0, the only code the callback
        // handles.
        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void GetApp_db(String key, String json, int callBackCode) {
                if (json != null) {
                    switch (callBackCode) {
                        case 0:
                            // If the JSON is not an object with a BasketItems array, the
                            // JSONException is caught and the badge keeps its previous state.
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                JSONArray basketJson = jsonObject.getJSONArray("BasketItems");
                                // A non-empty basket hides any old badge and builds a new
                                // BadgeView on the basket icon, so at most one is visible.
                                if (basketJson.length() > 0) {
                                    NumberBadge = 0;
                                    if (badgeView != null) {
                                        badgeView.hide(false);
                                        badgeView.setVisibility(View.GONE);
                                    }
                                    if (basketJson.length() > 0) {
                                        Type type = new TypeToken<Basket>() {
                                        }.getType();
                                        // Gson parses the same record into a Basket, and the
                                        // quantities are summed; for example, items with
                                        // quantities 2 and 3 show "5".
                                        Basket basket = GlobalConstants.gson.fromJson("" + json, type);
                                        if (basket.getBasketItems() != null && basket.getBasketItems().size() > 0)
                                            for (int i = 0; i < basket.getBasketItems().size(); i++) {
                                                NumberBadge = (NumberBadge + basket.getBasketItems().get(i).getItemQuantity());
                                            }
                                        badgeView = new BadgeView(getApplicationContext(), SearchProductsActivity.this.basket);
                                        badgeView.setText(String.valueOf(NumberBadge));
                                        badgeView.show(true);
                                        badgeView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // An empty BasketItems array resets the count and hides the
                                    // badge.
                                    NumberBadge = 0;
                                    if (badgeView != null) {
                                        badgeView.hide(false);
                                        badgeView.setVisibility(View.GONE);
                                    }

                                }
                            } catch (JSONException e) {
                            }
                            break;
                    }
                } else {
                    // A missing record also hides the badge, but NumberBadge keeps its old value.
                    if (badgeView != null) {
                        badgeView.hide(false);
                        badgeView.setVisibility(View.GONE);
                    }
                }
            }

            // Only GetApp_db matters for this read; the other three callbacks do nothing.
            @Override
            public void SetApp_db(String key, int callBackCode) {

            }

            @Override
            public void GetCache_db(String key, String json, int callBackCode) {

            }

            @Override
            public void SetCache_db(String key, int callBackCode) {

            }
        }, apiHelper.App, apiHelper.Cache);
    }

    /**
     * Recounts the basket badge from the database whenever this OnAddToDB callback is invoked.
     */
    @Override
    public void refreshDB() {
        setBasketNumber();
    }

}
