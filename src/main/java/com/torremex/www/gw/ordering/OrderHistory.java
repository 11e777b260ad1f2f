/*
 * Lists the customer's orders as plain text rows and opens one order's details when a row is
 * tapped. onCreate builds the screen and then calls the overridable titleRes and load, which
 * OrderDetails replaces to show one order in the same layout through the protected fields. Each
 * row is the OrderRow_st format filled with the number, the date, the total rounded to two places
 * and the status.
 */
package com.torremex.www.gw.ordering;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.gw.BaseActivity;
import com.torremex.www.gw.R;
import com.torremex.www.gw.items.OrdersItems;
import com.torremex.www.gw.restful.CommonAPI;
import com.torremex.www.gw.restful.RetrofitClient;
import com.torremex.www.gw.restful.ServerAnswer;
import com.torremex.www.gw.utils.Dialogs;
import com.torremex.www.gw.utils.UtilityHelper;

import java.util.ArrayList;

/**
 * The customer's orders (number, date, total, status); a tap opens OrderDetails.
 */
public class OrderHistory extends BaseActivity {
    /**
     * Protected so OrderDetails can call the API and fill the same list and info text.
     */
    protected CommonAPI apiService;
    protected ListView ordersList;
    protected TextView infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilityHelper.getTokens(this);
        apiService = RetrofitClient.getClient().create(CommonAPI.class);
        setContentView(R.layout.activity_orders);
        toolbar = findViewById(R.id.toolbar);
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), titleRes(), null);
        toolbar.setNavigationOnClickListener(v -> finish());
        ordersList = findViewById(R.id.ordersList);
        infoText = findViewById(R.id.infoText);
        // load runs only when isConnectedDialog reports a connection.
        if (Dialogs.isConnectedDialog(this, true))
            load();
    }

    /**
     * Overridden by OrderDetails to change the toolbar title.
     */
    protected int titleRes() {
        return R.string.MenuOrders_st;
    }

    protected void load() {
        apiService.getCustomerOrders().enqueue(new ServerAnswer<OrdersItems>(this, Dialogs.initLoadingDialog(this)) {
            @Override
            public void onSucceeded(OrdersItems body) {
                // A null Data list counts as empty, which shows infoText and an empty list.
                ArrayList<OrdersItems.Order> orders = body.getData() != null ? body.getData() : new ArrayList<>();
                ArrayList<String> rows = new ArrayList<>();
                for (OrdersItems.Order order : orders)
                    rows.add(getString(R.string.OrderRow_st, order.getOrderNumber(), order.getCreationDate(), UtilityHelper.round(order.getTotal(), 2) + "", order.getStatus()));
                // Here infoText is the empty-list notice; OrderDetails uses it for the order
                // summary instead.
                infoText.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
                ordersList.setAdapter(new ArrayAdapter<>(OrderHistory.this, android.R.layout.simple_list_item_1, rows));
                // The listener reads the same orders list the rows were built from, so a row's
                // position is its order's index, and that order's Id goes to OrderDetails.
                ordersList.setOnItemClickListener((parent, view, position, id) -> {
                    Intent intent = new Intent(OrderHistory.this, OrderDetails.class);
                    intent.putExtra("Id", orders.get(position).getId());
                    startActivity(intent);
                });
            }
        });
    }
}
