/*
 * Maps one answer that carries two things: Data is a bare int count of unread notifications, and
 * OrderPossibilityResult says whether orders can be placed now and within which window. A missing
 * count reads as 0, and a missing OrderPossibilityResult leaves its getter null.
 */
package com.torremex.www.gw.items;

import com.google.gson.annotations.SerializedName;

/** The unread notification count and whether ordering is open now. */
public class UnreadNotificationModel extends BaseResponse {

    @SerializedName("Data")
    private int data;
    @SerializedName("OrderPossibilityResult")
    private OrderPossibilityResult orderPossibilityResult;

    public int getData() {
        return data;
    }

    public OrderPossibilityResult getOrderPossibilityResult() {
        return orderPossibilityResult;
    }

    /**
     * Whether ordering is open, plus the from and to times as plain strings.
     */
    public static class OrderPossibilityResult {
        @SerializedName("CanOrder")
        private boolean canOrder;
        // "HH:mm"
        @SerializedName("FromDate")
        private String fromDate;
        /**
         * Kept as a string in the same form as FromDate; nothing here parses either one.
         */
        @SerializedName("ToDate")
        private String toDate;

        public boolean getCanOrder() {
            return canOrder;
        }

        public String getFromDate() {
            return fromDate;
        }

        public String getToDate() {
            return toDate;
        }
    }
}
