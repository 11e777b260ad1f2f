/*
 * Holds one saved card as the server describes it: the card number string as sent, an image URL
 * and a reference id of the kind OrderDialogClick passes to payOrder. All three are read-only once
 * Gson has filled them.
 */
package com.torremex.www.gw.payfortModels;

import com.google.gson.annotations.SerializedName;

/** A saved payment card. */
public class CustomerPaymentCardInfo {

    @SerializedName("CardNumber")
    private String cardNumber;
    @SerializedName("ImageUrl")
    private String imageUrl;
    @SerializedName("CardReferenceId")
    private String cardReferenceId;

    public String getCardNumber() {
        return cardNumber;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCardReferenceId() {
        return cardReferenceId;
    }
}
