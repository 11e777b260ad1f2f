/*
 * Shows the stored basket above a footer with the total, the address choice and the payment
 * choice, and sends the basket as an order. onCreate asks GlobalConstants.db for the basket, and
 * GetApp_db fills the shared lines list; each edit from OrderAdapter changes lines, writes the
 * basket back with tag 0 and redraws. Addresses come from the server as radio buttons that carry
 * their Address as a tag. sendOrder posts the lines: cash finishes at once, while card goes
 * through CardsDialog and payOrder, and both end in orderDone, whose tag-1 write makes SetApp_db
 * leave for Master.
 */
package com.torremex.www.gw.ordering;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.JsonObject;
import com.torremex.www.gw.BaseActivity;
import com.torremex.www.gw.ImageActivity;
import com.torremex.www.gw.Master;
import com.torremex.www.gw.R;
import com.torremex.www.gw.adresses.AddNewAddress;
import com.torremex.www.gw.database.ApiHelper;
import com.torremex.www.gw.database.DataBaseAble;
import com.torremex.www.gw.items.AddressesItems;
import com.torremex.www.gw.items.Basket;
import com.torremex.www.gw.items.DataResponse;
import com.torremex.www.gw.payfortModels.AddOrderPayfortModel;
import com.torremex.www.gw.payfortModels.CardsDialog;
import com.torremex.www.gw.payfortModels.OnOrderDialogClickListener;
import com.torremex.www.gw.restful.CommonAPI;
import com.torremex.www.gw.restful.RetrofitClient;
import com.torremex.www.gw.restful.ServerAnswer;
import com.torremex.www.gw.utils.Dialogs;
import com.torremex.www.gw.utils.GlobalConstants;
import com.torremex.www.gw.utils.UiConstants;
import com.torremex.www.gw.utils.UtilityHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The basket: its lines, the total, the delivery address and the payment, and "Send order".
 */
public class CheckOutOrder extends BaseActivity implements OrderAdapter.OnCustomListClicked, DataBaseAble, OnOrderDialogClickListener {
    /**
     * Request code shared by adding and editing an address; a RESULT_OK answer to it reloads the
     * address list.
     */
    private static final int ADDRESS_REQUEST = 1;
    private ApiHelper apiHelper;
    private CommonAPI apiService;
    private Basket basket;
    /**
     * Starts empty so the adapter and the total have a list before the stored basket arrives;
     * GetApp_db then points it at the basket's own item list, so edits to lines are what
     * saveBasket serializes with basket.
     */
    private ArrayList<Basket.BasketItem> lines = new ArrayList<>();
    private OrderAdapter adapter;
    /**
     * Id of the address to keep checked across a reload; -1 means none is remembered, and the
     * first address is checked instead.
     */
    private int selectedAddressId = -1;
    private TextView totalText;
    private RadioGroup addressRG, paymentRG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiHelper = new ApiHelper(this);
        apiService = RetrofitClient.getClient().create(CommonAPI.class);
        UtilityHelper.getTokens(this);
        setContentView(R.layout.check_out_order);
        toolbar = findViewById(R.id.toolbar);
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.CheckOutTitle_st, null);
        toolbar.setNavigationOnClickListener(v -> finish());

        ListView listView = findViewById(R.id.ordersList);
        // Inflated against the list without attaching, so its layout params suit the ListView; the
        // false isSelectable flag in addFooterView keeps taps on it from acting as list item
        // clicks.
        View footer = getLayoutInflater().inflate(R.layout.check_out_footer, listView, false);
        listView.addFooterView(footer, null, false);
        listView.setEmptyView(findViewById(R.id.emptyText));
        // The adapter starts with the placeholder list; showBasket later gives it the real one
        // through restart.
        adapter = new OrderAdapter(this, R.layout.order_items, lines);
        adapter.setListener(this);
        listView.setAdapter(adapter);

        totalText = footer.findViewById(R.id.totalText);
        addressRG = footer.findViewById(R.id.addressRG);
        paymentRG = footer.findViewById(R.id.paymentRG);
        // Each button carries its Address as tag, so the checked id maps back to an address id;
        // the null check covers ids that match no child view.
        addressRG.setOnCheckedChangeListener((group, checkedId) -> {
            View checked = group.findViewById(checkedId);
            if (checked != null)
                selectedAddressId = ((AddressesItems.Address) checked.getTag()).getId();
        });
        // Adding and editing share ADDRESS_REQUEST, so either one reloads the addresses when it
        // returns RESULT_OK.
        footer.findViewById(R.id.addAddress).setOnClickListener(v -> startActivityForResult(new Intent(this, AddNewAddress.class), ADDRESS_REQUEST));
        footer.findViewById(R.id.editAddress).setOnClickListener(v -> editAddress());
        footer.findViewById(R.id.sendOrder).setOnClickListener(v -> sendOrder());

        // Reads the stored basket under key Basket with tag 0; the value comes back through
        // GetApp_db, which fills lines and draws the total.
        GlobalConstants.db.GetApp("Basket", 0, this, apiHelper.App, apiHelper.Cache);
        // The address request runs apart from the basket read; each one fills its own part of the
        // footer.
        loadAddresses();
    }

    /**
     * Rebuilds the address buttons from the server and checks the one whose id matches
     * selectedAddressId, or else the first one; it returns at once when isConnectedDialog reports
     * no connection, which leaves the current buttons in place.
     */
    private void loadAddresses() {
        if (!Dialogs.isConnectedDialog(this, false))
            return;
        apiService.getCustomerAddresses().enqueue(new ServerAnswer<AddressesItems>(this, null) {
            @Override
            public void onSucceeded(AddressesItems body) {
                addressRG.removeAllViews();
                RadioButton toCheck = null;
                // A null Data list counts as empty, which leaves the group with no buttons and
                // nothing checked.
                for (AddressesItems.Address address : body.getData() != null ? body.getData() : new ArrayList<AddressesItems.Address>()) {
                    RadioButton button = new RadioButton(CheckOutOrder.this);
                    // Generated ids keep every button distinct, because the RadioGroup checks and
                    // reports buttons by id.
                    button.setId(View.generateViewId());
                    button.setTag(address);
                    button.setText(address.getName() + " - " + address.getDetails());
                    addressRG.addView(button);
                    // The first button is the fallback, replaced by any button whose address id
                    // equals selectedAddressId; e.g. with ids 4, 7 and 9 and 7 remembered, the
                    // second button is checked, and with -1 remembered, the first is checked.
                    if (toCheck == null || address.getId() == selectedAddressId)
                        toCheck = button;
                }
                // Cleared before checking, so with no addresses it stays -1; otherwise check()
                // fires the listener, which sets it to the checked address's id.
                selectedAddressId = -1;
                if (toCheck != null)
                    addressRG.check(toCheck.getId());
            }
        });
    }

    /**
     * Opens AddNewAddress in edit mode with every field of the checked address as an extra; with
     * nothing checked it shows a toast instead.
     */
    private void editAddress() {
        View checked = addressRG.findViewById(addressRG.getCheckedRadioButtonId());
        if (checked == null) {
            UtilityHelper.showToast(this, getString(R.string.CheckOutChooseAddress_st));
            return;
        }
        AddressesItems.Address address = (AddressesItems.Address) checked.getTag();
        Intent intent = new Intent(this, AddNewAddress.class);
        intent.putExtra("Edit", "Edit");
        intent.putExtra("Details", address.getDetails());
        intent.putExtra("Id", address.getId());
        intent.putExtra("Latitude", address.getLatitude());
        intent.putExtra("Longitude", address.getLongitude());
        // A null building number is sent as an empty string; the other fields go as they are.
        intent.putExtra("BuildingNumber", address.getBuildingNumber() == null ? "" : address.getBuildingNumber());
        intent.putExtra("Name", address.getName());
        intent.putExtra("CityId", address.getCityId());
        intent.putExtra("AreaId", address.getAreaId());
        startActivityForResult(intent, ADDRESS_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add or edit reloads; a cancelled one keeps the current list and its
        // check.
        if (requestCode == ADDRESS_REQUEST && resultCode == RESULT_OK)
            loadAddresses();
    }

    /**
     * Checks, in this order, that ordering is open, that a session exists, that the basket has
     * lines, that an address is checked and that there is a connection; the first check that fails
     * ends the call.
     */
    private void sendOrder() {
        // The dialog shows GlobalConstants.canOrderDesc when it is set, and a fixed message when
        // it is null.
        if (!GlobalConstants.canOrder) {
            new MaterialDialog.Builder(this)
                    .title(R.string.app_name)
                    .content(GlobalConstants.canOrderDesc != null ? GlobalConstants.canOrderDesc : getString(R.string.ErrorCanOrderError_st))
                    .contentColor(UiConstants.Colors.colorBlack)
                    .titleColor(UiConstants.Colors.colorBlack)
                    .positiveColor(UiConstants.Colors.colorBlack)
                    .positiveText(R.string.oK_st)
                    .show();
            return;
        }
        // A null session token is treated as not signed in, so the sign-up dialog opens and gets
        // only a WeakReference to this activity.
        if (GlobalConstants.SessionToken == null) {
            Dialogs.signUpDialog(new WeakReference<>(this));
            return;
        }
        // An empty basket returns without any message.
        if (lines.isEmpty())
            return;
        View checked = addressRG.findViewById(addressRG.getCheckedRadioButtonId());
        if (checked == null) {
            UtilityHelper.showToast(this, getString(R.string.CheckOutChooseAddress_st));
            return;
        }
        if (!Dialogs.isConnectedDialog(this, false))
            return;
        // Any choice other than the card button counts as cash, including no choice at all, where
        // the checked id is -1; cash is sent as PaymentMethod 1 and card as 2.
        boolean cash = paymentRG.getCheckedRadioButtonId() != R.id.cardRB;
        JsonObject order = new JsonObject();
        order.addProperty("AddressId", ((AddressesItems.Address) checked.getTag()).getId());
        order.addProperty("PaymentMethod", cash ? 1 : 2);
        // The lines are serialized with the same shared Gson that saveBasket uses, so the server
        // gets the fields of the stored basket lines.
        order.add("Items", GlobalConstants.gson.toJsonTree(lines));
        // The JSON body is sent with a UTF-8 JSON content type, and ServerAnswer gets a loading
        // dialog for the wait.
        apiService.addOrder(RequestBody.create(order.toString(), MediaType.parse("application/json; charset=utf-8")))
                .enqueue(new ServerAnswer<AddOrderPayfortModel>(this, Dialogs.initLoadingDialog(this)) {
                    @Override
                    public void onSucceeded(AddOrderPayfortModel body) {
                        // Cash orders finish at once; card orders open CardsDialog with the
                        // answer's order id and saved cards, and the chosen card comes back
                        // through OrderDialogClick.
                        if (cash)
                            orderDone();
                        else
                            new CardsDialog(CheckOutOrder.this, body, CheckOutOrder.this).show();
                    }
                });
    }

    /**
     * Empties the stored basket; SetApp_db (tag 1) then opens Master, which shows the order history.
     */
    private void orderDone() {
        GlobalConstants.db.SetApp("Basket", "{\"BasketItems\":[]}", 1, this, apiHelper.App, apiHelper.Cache);
    }

    /**
     * Pays the added order with the chosen card's reference id; the basket is emptied only when
     * this call succeeds, so when it fails the basket stays stored and the screen stays open.
     */
    @Override
    public void OrderDialogClick(AddOrderPayfortModel addOrderPayfortModel, String cardReferenceId) {
        apiService.payOrder(addOrderPayfortModel.getOrderId(), cardReferenceId).enqueue(new ServerAnswer<DataResponse>(this, Dialogs.initLoadingDialog(this)) {
            @Override
            public void onSucceeded(DataResponse body) {
                orderDone();
            }
        });
    }

    /**
     * Closing the card dialog does nothing here: the basket stays stored and the screen stays
     * open.
     */
    @Override
    public void OrderDialogClickCancel(AddOrderPayfortModel addOrderPayfortModel, String cardReferenceId) {
    }

    /**
     * Refreshes the adapter and recomputes the total from scratch, counting each line's offer
     * total when it is above 0 and its full total otherwise; e.g. a line of 10.00 with an offer of
     * 8.00 and a line of 5.50 with an offer of 0 give 8.00 + 5.50 = 13.50. The currency unit comes
     * from the first line only, and is empty for an empty basket.
     */
    private void showBasket() {
        adapter.restart(lines);
        double total = 0;
        for (Basket.BasketItem line : lines)
            total += line.getItemTotalOfferPrice() > 0 ? line.getItemTotalOfferPrice() : line.getItemTotalPrice();
        String unit = lines.isEmpty() ? "" : lines.get(0).getItemPriceUnit();
        // The sum is rounded to two places and joined to the unit before going into the
        // CheckOutTotal_st format.
        totalText.setText(getString(R.string.CheckOutTotal_st, unit + " " + UtilityHelper.round(total, 2)));
    }

    /**
     * Writes the whole basket back under tag 0, which SetApp_db ignores, and then redraws; basket
     * holds the same list as lines, so every edit to lines is already inside it.
     */
    private void saveBasket() {
        GlobalConstants.db.SetApp("Basket", GlobalConstants.gson.toJson(basket), 0, this, apiHelper.App, apiHelper.Cache);
        showBasket();
    }

    /**
     * Opens the line's image full screen with a shared-element transition named image; a URL that
     * is null, empty or the text null opens nothing.
     */
    @Override
    public void OnClickProductImage(View clickedView, int position) {
        String url = lines.get(position).getItemURL();
        if (url == null || url.isEmpty() || url.equals("null"))
            return;
        Intent intent = new Intent(this, ImageActivity.class);
        intent.putExtra("Title", lines.get(position).getItemName());
        intent.putExtra("ImageURL", url);
        intent.putExtra("FromCheckOut", true);
        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, clickedView, "image").toBundle());
    }

    @Override
    public void OnClickDeleteFromBasket(int position) {
        // The line is removed from the list first; saveBasket then stores the basket and redraws
        // it.
        lines.remove(position);
        saveBasket();
    }

    @Override
    public void onClickChangeQuantity(int position, int quantity) {
        Basket.BasketItem line = lines.get(position);
        // Totals are price × quantity, so they scale with the quantity.
        double ratio = (double) quantity / line.getItemQuantity();
        // E.g. changing the quantity from 2 to 3 gives a ratio of 1.5, so a total of 12.00 becomes
        // 18.00, while an offer total of 0 stays 0; each result is rounded to two places.
        line.setItemTotalPrice(UtilityHelper.round(line.getItemTotalPrice() * ratio, 2));
        line.setItemTotalOfferPrice(UtilityHelper.round(line.getItemTotalOfferPrice() * ratio, 2));
        // The quantity is set only after both totals are scaled, because the ratio divides by the
        // old quantity; an old quantity of 0 would make the ratio infinite or NaN.
        line.setItemQuantity(quantity);
        saveBasket();
    }

    /**
     * Parses the stored basket and treats a value that Gson can't parse like no basket at all.
     * Only a basket with a non-null item list replaces lines; otherwise the empty list stays, and
     * the total is drawn either way.
     */
    @Override
    public void GetApp_db(String key, String value, int tag) {
        try {
            basket = GlobalConstants.gson.fromJson(value, Basket.class);
        } catch (RuntimeException e) {
            basket = null;
        }
        if (basket != null && basket.getBasketItems() != null)
            lines = basket.getBasketItems();
        showBasket();
    }

    /**
     * Writes with tag 0 from basket edits stop here; only orderDone's tag-1 write goes on.
     * CLEAR_TOP with NEW_TASK removes the activities above an existing Master, the CheckOutOrder
     * extra tells Master where it came from, and this screen then closes.
     */
    @Override
    public void SetApp_db(String key, int tag) {
        if (tag != 1)
            return;
        Intent intent = new Intent(this, Master.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("CheckOutOrder", true);
        startActivity(intent);
        finish();
    }

    /**
     * This screen doesn't use the cache, so both cache callbacks are empty.
     */
    @Override
    public void GetCache_db(String key, String value, int tag) {
    }

    @Override
    public void SetCache_db(String key, int tag) {
    }
}
