/*
 * Maps the add-order answer: the new order's id, which payOrder later takes, and the customer's
 * saved cards, which CardsDialog receives. A card choice passes this whole model back through
 * OrderDialogClick together with the card's reference id.
 */
package com.torremex.www.gw.payfortModels;

import com.google.gson.annotations.SerializedName;
import com.torremex.www.gw.items.BaseResponse;

import java.util.ArrayList;

/** The added order: its id and the customer's saved cards. */
public class AddOrderPayfortModel extends BaseResponse {

    @SerializedName("OrderId")
    private int orderId;
    @SerializedName("CustomerPaymentCardInfos")
    private ArrayList<CustomerPaymentCardInfo> customerPaymentCardInfos;

    public int getOrderId() {
        return orderId;
    }

    public ArrayList<CustomerPaymentCardInfo> getCustomerPaymentCardInfos() {
        return customerPaymentCardInfos;
    }
}
