/*
 * Reuses the OrderHistory screen for a single order: it changes the title and replaces load, so
 * onCreate's layout, toolbar and connection check stay the same. The order's summary fills
 * infoText, and each line becomes one text row; unlike the history, the rows do nothing when
 * tapped.
 */
package com.torremex.www.gw.ordering;

import android.view.View;
import android.widget.ArrayAdapter;

import com.torremex.www.gw.R;
import com.torremex.www.gw.items.OrderDetailsItems;
import com.torremex.www.gw.items.OrdersItems;
import com.torremex.www.gw.restful.ServerAnswer;
import com.torremex.www.gw.utils.Dialogs;
import com.torremex.www.gw.utils.UtilityHelper;

import java.util.ArrayList;

/**
 * One order (extra "Id"): its number, date, status and total above its lines.
 */
public class OrderDetails extends OrderHistory {

    @Override
    protected int titleRes() {
        return R.string.OrderDetails_st;
    }

    @Override
    protected void load() {
        // The id comes from the Id extra that OrderHistory puts; without it, -1 is requested.
        apiService.getOrderDetails(getIntent().getIntExtra("Id", -1)).enqueue(new ServerAnswer<OrderDetailsItems>(this, Dialogs.initLoadingDialog(this)) {
            @Override
            public void onSucceeded(OrderDetailsItems body) {
                OrdersItems.Order order = body.getData();
                // A null Data leaves the screen empty apart from its title.
                if (order == null)
                    return;
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(getString(R.string.OrderRow_st, order.getOrderNumber(), order.getCreationDate(), UtilityHelper.round(order.getTotal(), 2) + "", order.getStatus()));
                ArrayList<String> rows = new ArrayList<>();
                // Each line is formatted with OrderLine_st from quantity, name, options and total
                // rounded to two places; null options become an empty string, and a null line list
                // shows no rows.
                if (order.getLines() != null)
                    for (OrdersItems.OrderLine line : order.getLines())
                        rows.add(getString(R.string.OrderLine_st, line.getQuantity(), line.getProductName(), line.getOptions() == null ? "" : line.getOptions(), UtilityHelper.round(line.getTotal(), 2) + ""));
                ordersList.setAdapter(new ArrayAdapter<>(OrderDetails.this, android.R.layout.simple_list_item_1, rows));
            }
        });
    }
}
