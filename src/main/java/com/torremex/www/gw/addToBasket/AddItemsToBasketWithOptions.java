/*
 * Shows the full details of one product and lets the user add it to the basket with a quantity and
 * chosen options. onCreateView builds the views and requests the product by id; a successful
 * response adds a footer of related products, a header with image, prices and a quantity stepper,
 * and an expandable list of option groups, then computes the totals. The response object
 * addToBasketNetworkItems is shared state: onChildClick sets the isSelected flags of its option
 * items, and calculateAllPrices, checkForOptionsRadioButtonsClicked and addItemToBasket read them.
 * addHeaderView must run before calculateAllPrices, because it sets the price, stepper and footer
 * fields that the totals read.
 */
package com.torremex.www.gw.addToBasket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.gw.ImageActivity;
import com.torremex.www.gw.R;
import com.torremex.www.gw.database.ApiHelper;
import com.torremex.www.gw.database.DataBaseAble;
import com.torremex.www.gw.home.adapters.OnAddToDB;
import com.torremex.www.gw.home.adapters.SpecialProductsAdapter;
import com.torremex.www.gw.items.AddToBasketNetworkItems;
import com.torremex.www.gw.restful.CommonAPI;
import com.torremex.www.gw.restful.ErrorUtils;
import com.torremex.www.gw.restful.RetrofitClient;
import com.torremex.www.gw.stepertouch.OnStepCallback;
import com.torremex.www.gw.stepertouch.StepperTouch;
import com.torremex.www.gw.utils.BasketHelper;
import com.torremex.www.gw.utils.Dialogs;
import com.torremex.www.gw.utils.GlobalConstants;
import com.torremex.www.gw.utils.UiConstants;
import com.torremex.www.gw.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is also the callback object passed to BasketHelper and to the related-products
 * adapter; SetApp_db and refreshDB react by asking the host activity to update its basket number.
 */
public class AddItemsToBasketWithOptions extends Fragment implements DataBaseAble, View.OnClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, OnAddToDB {

    private Activity activity;
    private ExpandableListView listViewOptions;
    private ProgressBar progressBar;
    private LinearLayout addToCartButton;
    /**
     * handler and runnable act as a seven-second fallback that hides the spinner; both onResponse
     * and onFailure remove the runnable and hide the spinner themselves.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };
    private ImageView productImage;

    /**
     * selectedTitle, selectedId and selectedImageURL start from the fragment arguments, and
     * addHeaderView overwrites them, together with the other fields here, from the server
     * response.
     */
    private String selectedTitle, selectedImageURL, selectedPriceUnit, categoryId, selectedPriceId;
    /**
     * selectedPrice is boxed so that null can mean the product has no price; a null price hides
     * the price text, skips the totals and blocks the add-to-cart path.
     */
    private Double selectedPrice;
    private int selectedId;
    private StepperTouch stepperTouch;
    private AddToBasketNetworkItems addToBasketNetworkItems;
    private ApiHelper apiHelper;
    private AddItemsToBasketWithOptionsAdapter addItemsToBasketAdapter;
    private TextView price;
    private TextView offerPrice;
    private TextView priceFooter;
    private String dialogQuantity = "1";
    /**
     * A value of zero or less means no offer; above zero it strikes through the regular price and
     * switches the footer and the offer total to the offer price.
     */
    private double selectedOfferPrice = 0.0;
    /**
     * finalPrice and finalOfferPrice are written only by calculateAllPrices and read by
     * addItemToBasket as the totals for the chosen quantity.
     */
    private double finalPrice = 0.0;
    double finalOfferPrice = 0.0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is kept only when the context is an Activity; most of the methods below
        // dereference activity without a null check.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    /**
     * The argument keys must match the ones read in onCreate.
     */
    public static AddItemsToBasketWithOptions newInstance(String selectedTitle, int selectedId, String selectedImageURL) {
        AddItemsToBasketWithOptions addItemsToBasketWithOptions = new AddItemsToBasketWithOptions();
        Bundle args = new Bundle();
        args.putString("selectedTitle", selectedTitle);
        args.putInt("selectedId", selectedId);
        args.putString("selectedImageURL", selectedImageURL);
        addItemsToBasketWithOptions.setArguments(args);
        return addItemsToBasketWithOptions;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments selectedId stays 0, and that id is what getDataItems requests.
        if (getArguments() != null) {
            selectedTitle = getArguments().getString("selectedTitle");
            selectedId = getArguments().getInt("selectedId");
            selectedImageURL = getArguments().getString("selectedImageURL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.items_details_fragment, container, false);
        // The request and the listeners are set only while the fragment is attached. The request
        // is asynchronous, so the listeners are in place before the response arrives.
        if (isAdded()) {
            initUI(view);
            getDataItems();
            addToCartButton.setOnClickListener(this);
            listViewOptions.setOnGroupClickListener(this);
            listViewOptions.setOnChildClickListener(this);
        }
        return view;
    }

    private void initUI(View view) {
        listViewOptions = view.findViewById(R.id.listViewOptions);
        progressBar = view.findViewById(R.id.progressBar);
        addToCartButton = view.findViewById(R.id.addToCartButton);
        priceFooter = view.findViewById(R.id.priceFooter);
        // The indeterminate spinner is tinted white with SRC_IN.
        progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        apiHelper = new ApiHelper(getContext());
        // A new view (back stack or pager) gets a new adapter for the new response.
        addItemsToBasketAdapter = null;
    }

    private void getDataItems() {
        // The product is requested only when Dialogs.isConnectedDialog returns true; otherwise no
        // request is made.
        if (Dialogs.isConnectedDialog(activity, true)) {
            progressBar.setVisibility(View.VISIBLE);
            // If no callback arrives within 7000 ms, the runnable hides the spinner anyway.
            handler.postDelayed(runnable, 7000);
            RetrofitClient.getClient()
                    .create(CommonAPI.class)
                    .getProductFullDetails(selectedId)
                    .enqueue(new Callback<AddToBasketNetworkItems>() {
                        @Override
                        public void onResponse(Call<AddToBasketNetworkItems> call, Response<AddToBasketNetworkItems> response) {
                            handler.removeCallbacks(runnable);
                            progressBar.setVisibility(View.GONE);
                            if (response.body() != null) {
                                addToBasketNetworkItems = response.body();
                                if (addToBasketNetworkItems.getIsSucceeded()) {
                                    // The footer and header are added before any adapter is set,
                                    // as ListView requires on older Android versions.
                                    // calculateAllPrices comes last because it reads the fields
                                    // that addHeaderView fills.
                                    addFooterView();
                                    addHeaderView();
                                    if (addToBasketNetworkItems.getHasOptions()) {
                                        setAdapterList();
                                    } else {
                                        // The cast makes the null argument pick the
                                        // ExpandableListAdapter overload of setAdapter rather than
                                        // the ListAdapter one.
                                        listViewOptions.setAdapter((BaseExpandableListAdapter) null);
                                    }
                                    calculateAllPrices();
                                } else {
                                    // Only the first entry of the error list is shown.
                                    ErrorUtils.showErrorDialog(new WeakReference<>(activity), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                                }
                            } else {
                                // A response without a body, such as a non-2xx status, is passed
                                // to ErrorUtils.parseError.
                                ErrorUtils.parseError(response, new WeakReference<>(activity));
                            }
                        }

                        @Override
                        public void onFailure(Call<AddToBasketNetworkItems> call, Throwable t) {
                            // A transport failure shows a generic message and stops the spinner,
                            // and the view stays empty.
                            UtilityHelper.showToast(activity, activity.getResources().getString(R.string.SomeWrong_st));
                            handler.removeCallbacks(runnable);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Each call inflates and adds a new header, so it is meant to run once per successful
     * response.
     */
    private void addHeaderView() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.add_items_header, null, false);
        listViewOptions.addHeaderView(v);
        selectedTitle = addToBasketNetworkItems.getName();
        selectedId = addToBasketNetworkItems.getId();
        // The string concatenation turns the numeric category id into a string for the basket
        // JSON.
        categoryId = addToBasketNetworkItems.getCategoryId() + "";
        // The image URL is replaced only when the response has at least one image; otherwise the
        // URL from the arguments is kept.
        if (addToBasketNetworkItems.getProductItemImageModel() != null && addToBasketNetworkItems.getProductItemImageModel().size() > 0)
            selectedImageURL = addToBasketNetworkItems.getProductItemImageModel().get(0).getUrl() + "";
        String selectedDescription = addToBasketNetworkItems.getDescription();
        // Only the first price entry is used. Without one, selectedPrice keeps its current value,
        // which is null on a first load.
        if (addToBasketNetworkItems.getProductItemPriceModel() != null && addToBasketNetworkItems.getProductItemPriceModel().size() > 0) {
            selectedPrice = addToBasketNetworkItems.getProductItemPriceModel().get(0).getPrice();
            selectedPriceId = addToBasketNetworkItems.getProductItemPriceModel().get(0).getId() + "";
            selectedPriceUnit = addToBasketNetworkItems.getProductItemPriceModel().get(0).getCurrancyDisplayName() + "";
            selectedOfferPrice = addToBasketNetworkItems.getProductItemPriceModel().get(0).getOfferPrice();
        }
        TextView title = v.findViewById(R.id.title);
        TextView soldOutTV = v.findViewById(R.id.soldOutTV);
        price = v.findViewById(R.id.price);
        offerPrice = v.findViewById(R.id.offerPrice);
        TextView description = v.findViewById(R.id.description);
        productImage = v.findViewById(R.id.productImage);
        LinearLayout quantityLayout = v.findViewById(R.id.quantityLayout);
        RelativeLayout youtubeLayout = v.findViewById(R.id.youtubeLayout);
        stepperTouch = v.findViewById(R.id.stepperTouch);
        stepperTouch.enableSideTap(true);
        // The quantity ranges from 1 to 100 and starts at 1, so totals are always multiplied by at
        // least one.
        stepperTouch.stepper.setMin(1);
        stepperTouch.stepper.setValue(1);
        stepperTouch.stepper.setMax(100);
        // Products without online ordering show the sold-out label and hide both the add button
        // and the quantity picker.
        if (addToBasketNetworkItems.getHasOnlineOrdering()) {
            soldOutTV.setVisibility(View.GONE);
            addToCartButton.setVisibility(View.VISIBLE);
            Animation loadAnimation = AnimationUtils.loadAnimation(activity, R.anim.heart_pulse);
            addToCartButton.startAnimation(loadAnimation);
            quantityLayout.setVisibility(View.VISIBLE);
        } else {
            soldOutTV.setVisibility(View.VISIBLE);
            addToCartButton.setVisibility(View.GONE);
            quantityLayout.setVisibility(View.GONE);
        }
        if (addToBasketNetworkItems.getName() != null) {
            title.setText(addToBasketNetworkItems.getName());
        }
        if (addToBasketNetworkItems.getUrl() != null) {
            youtubeLayout.setVisibility(View.VISIBLE);
            youtubeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addToBasketNetworkItems.getUrl() != null) {
                        if (!addToBasketNetworkItems.getUrl().isEmpty()) {
                            String url = addToBasketNetworkItems.getUrl();
                            Uri webAddress = Uri.parse(url);
                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                webAddress = Uri.parse("http://" + url);
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW, webAddress);
                            activity.startActivity(intent);
                        }
                    }
                }
            });
        } else {
            youtubeLayout.setVisibility(View.GONE);
        }

        // The text is "unit amount"; for unit "USD" and price 12.5 it reads "USD 12.5". onClick
        // later parses this same text back into a number.
        if (selectedPrice != null) {
            price.setVisibility(View.VISIBLE);
            price.setText(String.format("%s %s", selectedPriceUnit, selectedPrice));
            priceFooter.setText(String.format("%s %s", selectedPriceUnit, selectedPrice));
        } else {
            price.setVisibility(View.GONE);
        }

        // When there is an offer, the footer is overwritten with the offer price and the regular
        // price is struck through.
        if (selectedOfferPrice > 0) {
            price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            offerPrice.setVisibility(View.VISIBLE);
            offerPrice.setText(String.format("%s %s", selectedPriceUnit, selectedOfferPrice));
            priceFooter.setText(String.format("%s %s", selectedPriceUnit, selectedOfferPrice));
        } else {
            offerPrice.setVisibility(View.GONE);
        }
        // A description that is the literal text "null" is treated the same as a missing one.
        if (selectedDescription != null && !selectedDescription.equals("null")) {
            description.setVisibility(View.VISIBLE);
            description.setText(selectedDescription);
        } else {
            description.setVisibility(View.GONE);
            description.setText("");
        }

        // A width of 0 in resize lets Picasso keep the aspect ratio at a height of 600 pixels.
        if (selectedImageURL != null && !selectedImageURL.isEmpty()) {
            Picasso.get()
                    .load(selectedImageURL)
                    .placeholder(R.drawable.long_place_holder)
                    .resize(0, 600)
                    .into(productImage);
        } else {
            Picasso.get()
                    .load(R.drawable.long_place_holder)
                    .resize(0, 600)
                    .into(productImage);
        }
        // Every step of the quantity stepper recomputes the totals.
        stepperTouch.getStepper().addStepCallback(new OnStepCallback() {
            @Override
            public void onStep(int value, boolean positive) {
                calculateAllPrices();
            }
        });
        productImage.setOnClickListener(this);
    }

    /**
     * Inflates the related-products footer and fills a horizontal RecyclerView when the response
     * has a related list; a null list hides the card.
     */
    private void addFooterView() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.add_items_footer, null, false);
        listViewOptions.addFooterView(v);
        RecyclerView relatedRecyclerView = v.findViewById(R.id.relatedRecyclerView);
        CardView relatedCard = v.findViewById(R.id.relatedCard);
        if (addToBasketNetworkItems.getRelatedProductModel() != null) {
            relatedCard.setVisibility(View.VISIBLE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
            SpecialProductsAdapter specialProductsAdapter = new SpecialProductsAdapter(activity, addToBasketNetworkItems.getRelatedProductModel(), addToBasketNetworkItems.getBrandName(), addToBasketNetworkItems.getBrandId());
            relatedRecyclerView.setLayoutManager(linearLayoutManager);
            relatedRecyclerView.setItemAnimator(new DefaultItemAnimator());
            relatedRecyclerView.setAdapter(specialProductsAdapter);
            // Adds made from the related list report back through this fragment.
            specialProductsAdapter.setListener(this);
        } else {
            relatedCard.setVisibility(View.GONE);
        }
    }

    private void setAdapterList() {
        // The adapter is built once per view. Later calls only expand every group again.
        if (addItemsToBasketAdapter == null) {
            addItemsToBasketAdapter = new AddItemsToBasketWithOptionsAdapter(activity, addToBasketNetworkItems, selectedPriceUnit);
            listViewOptions.setAdapter(addItemsToBasketAdapter);
        }
        // Every option group is expanded so that all choices are visible without tapping the group
        // headers.
        int count = addItemsToBasketAdapter.getGroupCount();
        for (int position = 0; position < count; position++) {
            listViewOptions.expandGroup(position);
        }
    }

    /**
     * Builds one basket entry as a JSON object from the response, the current quantity and the
     * totals from calculateAllPrices, then hands it to BasketHelper.
     */
    private void addItemToBasket() {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonObject.put("ItemId", selectedId);
            jsonObject.put("ItemName", selectedTitle + "");
            jsonObject.put("ItemCategoryId", categoryId);
            jsonObject.put("ItemURL", selectedImageURL);
            jsonObject.put("ItemPrice", selectedPrice);
            // This stores the per-unit offer price from the first price entry; ItemTotalOfferPrice
            // below holds the total for the quantity.
            jsonObject.put("ItemOfferPrice", addToBasketNetworkItems.getProductItemPriceModel().get(0).getOfferPrice());
            jsonObject.put("ItemPriceId", selectedPriceId);
            jsonObject.put("ItemPriceUnit", selectedPriceUnit + "");
            jsonObject.put("ItemBrandId", addToBasketNetworkItems.getBrandId());
            jsonObject.put("ItemBrandName", addToBasketNetworkItems.getBrandName());
            jsonObject.put("HasOptions", addToBasketNetworkItems.getHasOptions());
            jsonObject.put("ItemInstructions", "");
            jsonObject.put("ItemQuantity", stepperTouch.getStepper().getValue());
            // A new id is generated on each call, so adding the same product twice produces two
            // different ids.
            jsonObject.put("ItemUniqueId", UtilityHelper.generateUniqueId());
            jsonObject.put("ItemTotalPrice", finalPrice);
            // Without an offer the offer total is sent as 0.0, even though calculateAllPrices left
            // the options sum in finalOfferPrice.
            if (selectedOfferPrice > 0)
                jsonObject.put("ItemTotalOfferPrice", finalOfferPrice);
            else
                jsonObject.put("ItemTotalOfferPrice", 0.0);
            // The flag is stored as the string "true" or "false".
            jsonObject.put("ItemIncludedInTotalPriceLimitation", addToBasketNetworkItems.getIncludedInTotalPriceLimitation() + "");
            // Only selected option items become entries in itemOptions, and each entry records the
            // id of its group as optionParentId. For products without options this loop still
            // walks the option list.
            for (int optionPosition = 0; optionPosition < addToBasketNetworkItems.getProductItemOptions().size(); optionPosition++) {
                for (int optionItemsPosition = 0; optionItemsPosition < addToBasketNetworkItems.getProductItemOptions().get(optionPosition).getOptionItems().size(); optionItemsPosition++) {
                    JSONObject options = new JSONObject();
                    if (addToBasketNetworkItems.getProductItemOptions().get(optionPosition).getOptionItems().get(optionItemsPosition).getIsSelected()) {
                        options.put("optionId", addToBasketNetworkItems.getProductItemOptions().get(optionPosition).getOptionItems().get(optionItemsPosition).getProductOptionItemId());
                        options.put("optionPrice", addToBasketNetworkItems.getProductItemOptions().get(optionPosition).getOptionItems().get(optionItemsPosition).getPrice());
                        options.put("optionName", addToBasketNetworkItems.getProductItemOptions().get(optionPosition).getOptionItems().get(optionItemsPosition).getName() + "");
                        options.put("optionParentId", addToBasketNetworkItems.getProductItemOptions().get(optionPosition).getOptionId());
                        jsonArray.put(options);
                    }
                }
            }
            jsonObject.put("itemOptions", jsonArray);
        } catch (JSONException e) {

        }
        // Tag 0 is passed, and this fragment is the callback for the result.
        BasketHelper.addToBasket(jsonObject, this, activity, 0);
    }

    /**
     * Returns true when every group of option type 2 has at least one selected item. The first
     * group with none shows a toast naming its label and stops the check. For example, with groups
     * [type 1 with nothing selected, type 2 with nothing selected] the toast names the second
     * group and the result is false. Groups of type 1 are never required.
     */
    private boolean checkForOptionsRadioButtonsClicked() {
        boolean checked = true;
        if (addToBasketNetworkItems.getHasOptions()) {
            for (int optionPosition = 0; optionPosition < addToBasketNetworkItems.getProductItemOptions().size(); optionPosition++) {
                List<Boolean> optionList = new ArrayList<>();
                if (addToBasketNetworkItems.getProductItemOptions().get(optionPosition).getOptionType() == 2) {
                    for (int optionItemsPosition = 0; optionItemsPosition < addToBasketNetworkItems.getProductItemOptions().get(optionPosition).getOptionItems().size(); optionItemsPosition++) {
                        optionList.add(addToBasketNetworkItems.getProductItemOptions().get(optionPosition).getOptionItems().get(optionItemsPosition).getIsSelected());
                    }
                    if (!optionList.contains(true)) {
                        UtilityHelper.showToast(activity, activity.getResources().getString(R.string.SelectOption_st) + " " + addToBasketNetworkItems.getProductItemOptions().get(optionPosition).getOptionLable());
                        checked = false;
                        break;
                    }
                }
            }
        }
        return checked;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addToCartButton:
                // Without a session token the user is sent to the sign-up dialog instead of
                // adding.
                if (GlobalConstants.SessionToken == null) {
                    Dialogs.signUpDialog(new WeakReference<>(activity));
                } else {
                    // A product without a price has nothing to add.
                    if (addToBasketNetworkItems != null && selectedPrice != null) {
                        // When ordering is globally disabled, the dialog shows
                        // GlobalConstants.canOrderDesc and nothing is added.
                        if (!GlobalConstants.canOrder) {
                            new MaterialDialog.Builder(activity)
                                    .title(R.string.app_name)
                                    .content(GlobalConstants.canOrderDesc)
                                    .contentColor(UiConstants.Colors.colorBlack)
                                    .titleColor(UiConstants.Colors.colorBlack)
                                    .positiveColor(UiConstants.Colors.colorBlack)
                                    .positiveText(R.string.oK_st)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                            return;
                        }
                        // A missing required option leaves the switch with the toast already
                        // shown.
                        if (!checkForOptionsRadioButtonsClicked())
                            break;
                        if (addToBasketNetworkItems.getIncludedInTotalPriceLimitation()) {
                            double amount;
                            // The limit check uses the per-unit price shown in the header, not the
                            // option or quantity total. For "USD 12.5" the unit is removed to give
                            // " 12.5", and parseDouble ignores the surrounding whitespace and
                            // yields 12.5.
                            if (price.getText().toString().contains(selectedPriceUnit))
                                amount = Double.parseDouble(price.getText().toString().replace(selectedPriceUnit, ""));
                            else
                                amount = Double.parseDouble(price.getText().toString());

                            // A price above the product's order limit shows the limit dialog in
                            // the first price entry's currency instead of adding.
                            if (amount > addToBasketNetworkItems.getOrderTotalPriceLimitation()) {
                                Dialogs.limitedAmount(activity, addToBasketNetworkItems.getOrderTotalPriceLimitation(), addToBasketNetworkItems.getProductItemPriceModel().get(0).getCurrancyDisplayName());
                                return;
                            } else {
                                addItemToBasket();
                                return;
                            }

                        } else {
                            addItemToBasket();
                            return;
                        }
                    }
                }
                break;
            case R.id.productImage:
                // The image viewer opens only when there is an image URL, so the placeholder is
                // not enlarged.
                if (selectedImageURL != null && !selectedImageURL.isEmpty()) {
                    Intent intent = new Intent(activity, ImageActivity.class);
                    intent.putExtra("Title", addToBasketNetworkItems.getName());
                    intent.putExtra("ImageURL", selectedImageURL);
                    intent.putExtra("FromCheckOut", false);
                    // From Lollipop on, the product image is shared into ImageActivity under the
                    // transition name "image".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(activity, productImage, "image");
                        // start the new activity
                        activity.startActivity(intent, options.toBundle());
                    } else {
                        activity.startActivity(intent);
                    }
                }
                break;
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (parent.isGroupExpanded(groupPosition)) {
            listViewOptions.collapseGroup(groupPosition);
        } else {
            listViewOptions.expandGroup(groupPosition);
        }
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Type 1 groups act as check boxes: each click flips the clicked item.
        if (addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionType() == 1) {
            if (addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(childPosition).getIsSelected()) {
                addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(childPosition).setIsSelected(false);
            } else {
                addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(childPosition).setIsSelected(true);
            }
            addItemsToBasketAdapter.notifyDataSetChanged();
        } else if (addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionType() == 2) {
            for (int optionPosition = 0; optionPosition < addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().size(); optionPosition++) {
                if (!addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(childPosition).getIsSelected()) {
                    addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(optionPosition).setIsSelected(true);
                }
                if (optionPosition != childPosition) {
                    addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(optionPosition).setIsSelected(false);
                }
            }
        }
        addItemsToBasketAdapter.notifyDataSetChanged();
        // Each option change updates the totals and the footer.
        calculateAllPrices();
        // Returning false lets the list run its default child-click handling.
        return false;
    }

    @Override
    public void SetApp_db(String key, int tag) {
        if (activity instanceof AddToBasketActivity) {
            try {
                addToCartButton.setEnabled(false);
                ((AddToBasketActivity) activity).setBasketNumber(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addToCartButton.setEnabled(true);
                    }
                }, 1000);
            } catch (Exception e) {
            }
        } else if (activity instanceof AddToBasketPager) {
            try {
                addToCartButton.setEnabled(false);
                ((AddToBasketPager) activity).setBasketNumber(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addToCartButton.setEnabled(true);
                    }
                }, 1000);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void GetApp_db(String key, String value, int tag) {
    }

    @Override
    public void SetCache_db(String key, int tag) {
    }

    @Override
    public void GetCache_db(String key, String value, int tag) {
    }

    @Override
    public void refreshDB() {
        if (activity instanceof AddToBasketActivity) {
            try {
                ((AddToBasketActivity) activity).setBasketNumber(false);
            } catch (Exception e) {
            }
        } else if (activity instanceof AddToBasketPager) {
            try {
                ((AddToBasketPager) activity).setBasketNumber(false);
            } catch (Exception e) {
            }
        }
    }

    private void calculateAllPrices() {
        // Both totals are reset on every call, so this can run on each stepper step and option
        // click without adding to earlier results. It reads selectedPrice, stepperTouch and
        // priceFooter, so it must only run after addHeaderView has set them. Without a price
        // there is nothing to total.
        finalPrice = finalOfferPrice = 0.0;
        if (selectedPrice == null)
            return;
        if (addToBasketNetworkItems.getHasOptions()) {
            for (int i = 0; i < addToBasketNetworkItems.getProductItemOptions().size(); i++) {
                for (int j = 0; j < addToBasketNetworkItems.getProductItemOptions().get(i).getOptionItems().size(); j++) {
                    if (addToBasketNetworkItems.getProductItemOptions().get(i).getOptionItems().get(j).getIsSelected()) {
                        // The prices of all selected items in every group are summed, whatever the
                        // group type.
                        finalPrice = finalPrice + addToBasketNetworkItems.getProductItemOptions().get(i).getOptionItems().get(j).getPrice();
                    }
                }
            }
        }
        // the offer total starts from the options sum only, the regular total adds the base price
        finalOfferPrice = finalPrice;
        finalPrice = finalPrice + selectedPrice;
        // Worked example: selected options costing 2.5 and 1.0 with a base price of 10.0 and
        // quantity 3 give (3.5 + 10.0) × 3 = 40.5, rounded to two decimals.
        finalPrice = UtilityHelper.round((finalPrice * stepperTouch.getStepper().getValue()), 2);
        priceFooter.setText(selectedPriceUnit + " " + finalPrice);
        // With an offer price of 8.0 in the same example, the offer total is (3.5 + 8.0) × 3 =
        // 34.5. The footer then shows 34.5 in place of 40.5.
        if (selectedOfferPrice > 0) {
            finalOfferPrice = finalOfferPrice + selectedOfferPrice;
            finalOfferPrice = UtilityHelper.round((finalOfferPrice * stepperTouch.getStepper().getValue()), 2);
            priceFooter.setText(selectedPriceUnit + " " + finalOfferPrice);
        }
    }
}
