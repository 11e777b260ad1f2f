/*
 * A Gson model of one home slider entry: an image URL, a hasProduct flag, a product name and three
 * optional target ids.
 */
package com.torremex.www.gw.home.models;

import com.google.gson.annotations.SerializedName;

/** A slide: opens a product, else a category, else a brand. */
public class HomeSlider {

    @SerializedName("ImageUrl")
    private String imageUrl;
    /**
     * The ids are Integer, not int, so an id the server leaves out is null, kept apart from a real
     * 0.
     */
    @SerializedName("ProductItemId")
    private Integer productItemId;
    /**
     * Primitive, so a missing key reads as false.
     */
    @SerializedName("HasProduct")
    private boolean hasProduct;
    @SerializedName("ProductName")
    private String productName;
    @SerializedName("CategoryId")
    private Integer categoryId;
    @SerializedName("BrandId")
    private Integer brandId;

    public String getImageUrl() {
        return imageUrl;
    }

    public Integer getProductItemId() {
        return productItemId;
    }

    public boolean getHasProduct() {
        return hasProduct;
    }

    public String getProductName() {
        return productName;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public Integer getBrandId() {
        return brandId;
    }
}
