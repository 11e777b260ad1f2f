package com.torremex.www.gw.payfortModels;

import com.google.gson.annotations.SerializedName;
import com.torremex.www.gw.items.BaseResponse;

import java.util.ArrayList;

/** The added order: its id, total and the customer's saved cards. */
public class AddOrderPayfortModel extends BaseResponse {

    @SerializedName("OrderId")
    private int orderId;
    @SerializedName("Total")
    private double total;
    @SerializedName("CustomerPaymentCardInfos")
    private ArrayList<CustomerPaymentCardInfo> customerPaymentCardInfos;

    public int getOrderId() {
        return orderId;
    }

    public double getTotal() {
        return total;
    }

    public ArrayList<CustomerPaymentCardInfo> getCustomerPaymentCardInfos() {
        return customerPaymentCardInfos;
    }
}
