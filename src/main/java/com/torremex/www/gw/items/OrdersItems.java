/*
 * Maps the orders answer into a list of Order entries, each carrying its own lines. OrderHistory
 * and OrderDetails turn these into text rows, rounding the totals to two places. Dates stay the
 * strings the server sends. OrderDetailsItems reuses Order for the single-order answer.
 */
package com.torremex.www.gw.items;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The customer's orders. */
public class OrdersItems extends BaseResponse {

    @SerializedName("Data")
    private ArrayList<Order> data;

    public ArrayList<Order> getData() {
        return data;
    }

    /**
     * One order as listed; its Id is what OrderHistory passes to OrderDetails when a row is
     * tapped.
     */
    public static class Order {
        @SerializedName("Id")
        private int id;
        @SerializedName("OrderNumber")
        private String orderNumber;
        @SerializedName("CreationDate")
        private String creationDate;
        /**
         * A double as sent; the screens round it with UtilityHelper.round to two places before
         * showing it.
         */
        @SerializedName("Total")
        private double total;
        @SerializedName("Status")
        private String status;
        // 1 cash, 2 card
        @SerializedName("Lines")
        private ArrayList<OrderLine> lines;

        public int getId() {
            return id;
        }

        public String getOrderNumber() {
            return orderNumber;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public double getTotal() {
            return total;
        }

        public String getStatus() {
            return status;
        }

        public ArrayList<OrderLine> getLines() {
            return lines;
        }
    }

    /**
     * One line of an order as the server reports it, already totalled; nothing here recomputes the
     * total from quantity.
     */
    public static class OrderLine {
        @SerializedName("ProductName")
        private String productName;
        @SerializedName("Quantity")
        private int quantity;
        @SerializedName("Total")
        private double total;
        /**
         * The options arrive as a single string, not as ItemOption objects; OrderDetails shows it
         * as it is and uses an empty string in place of null.
         */
        @SerializedName("Options")
        private String options;

        public String getProductName() {
            return productName;
        }

        public int getQuantity() {
            return quantity;
        }

        public double getTotal() {
            return total;
        }

        public String getOptions() {
            return options;
        }
    }
}
