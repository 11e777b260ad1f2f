package com.torremex.www.gw.home.models;

import com.google.gson.annotations.SerializedName;
import com.torremex.www.gw.items.ProductsItems;

/** One page of products found, with the brand's name. */
public class SearchModel extends ProductsItems {

    @SerializedName("BrandName")
    private String brandName;

    public String getBrandName() {
        return brandName;
    }
}
