/*
 * Carries one chosen option of a basket line as Gson maps it from camelCase keys; only the name
 * has a getter, and the id, price and parent id are only filled or written by Gson.
 */
package com.torremex.www.gw.items;

import com.google.gson.annotations.SerializedName;

/** A chosen option of a basket line. */
public class ItemOption {

    @SerializedName("optionId")
    private int optionId;
    @SerializedName("optionPrice")
    private double optionPrice;
    @SerializedName("optionName")
    private String optionName;
    @SerializedName("optionParentId")
    private int optionParentId;

    public String getOptionName() {
        return optionName;
    }
}
