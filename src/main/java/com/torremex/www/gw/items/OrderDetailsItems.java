/*
 * Maps a single-order answer whose Data has the same Order shape, lines included, that OrdersItems
 * uses for the list.
 */
package com.torremex.www.gw.items;

import com.google.gson.annotations.SerializedName;

/** One order with its lines. */
public class OrderDetailsItems extends BaseResponse {

    @SerializedName("Data")
    private OrdersItems.Order data;

    public OrdersItems.Order getData() {
        return data;
    }
}
