/*
 * Holds one price entry of a product as Gson maps it: an id, the price, an offer price and a
 * currency display name. The key strings in SerializedName must stay exactly as written, since
 * Gson matches them against the answer's keys.
 */
package com.torremex.www.gw.items;

import com.google.gson.annotations.SerializedName;

/** A product's price; an offer price above 0 replaces it. */
public class ProductItemPrices {

    @SerializedName("Id")
    private int id;
    @SerializedName("Price")
    private double price;
    @SerializedName("OfferPrice")
    private double offerPrice;
    @SerializedName("CurrancyDisplayName")
    private String currancyDisplayName;

    public int getId() {
        return id;
    }

    public double getPrice() {
        return price;
    }

    public double getOfferPrice() {
        return offerPrice;
    }

    public String getCurrancyDisplayName() {
        return currancyDisplayName;
    }
}
