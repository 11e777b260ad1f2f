/*
 * A Gson model of a brand's home answer. It extends BaseResponse, so the success flag and errors
 * come with it. It holds the slider list, the root categories, five ProductsItems groups and four
 * contact strings, each filled by Gson from its serialized name and exposed through a getter only.
 * A key missing from the JSON leaves its field null.
 */
package com.torremex.www.gw.home.models;

import com.google.gson.annotations.SerializedName;
import com.torremex.www.gw.items.BaseResponse;
import com.torremex.www.gw.items.ProductsItems;

import java.util.List;

/** A brand's home page: slides, categories, product rows and contact links. */
public class HomeModel extends BaseResponse {

    /**
     * Each key must match the server's JSON exactly. A mismatch raises no error, and the field
     * simply stays null.
     */
    @SerializedName("HomeSliders")
    private List<HomeSlider> homeSliders;
    @SerializedName("RootCategories")
    private List<RootCategory> rootCategories;
    /**
     * "NewArraivalProducts" keeps the spelling the server sends. Correcting it here would stop
     * this group from parsing.
     */
    @SerializedName("NewArraivalProducts")
    private ProductsItems newArraivalProducts;
    @SerializedName("SpecialOfferProducts")
    private ProductsItems specialOfferProducts;
    @SerializedName("DealOfTheWeekProducts")
    private ProductsItems dealOfTheWeekProducts;
    @SerializedName("BestSellerProducts")
    private ProductsItems bestSellerProducts;
    @SerializedName("SpecialProducts")
    private ProductsItems specialProducts;
    /**
     * The four contact values are plain text, and any of them is null when the server leaves it
     * out.
     */
    @SerializedName("FaceBookUrl")
    private String faceBookUrl;
    @SerializedName("InstagramUrl")
    private String instagramUrl;
    /**
     * Kept as a String, so leading zeros and a plus sign survive.
     */
    @SerializedName("MobileNumber")
    private String mobileNumber;
    @SerializedName("WebSiteUrl")
    private String webSiteUrl;

    public List<HomeSlider> getHomeSliders() {
        return homeSliders;
    }

    public List<RootCategory> getRootCategories() {
        return rootCategories;
    }

    public ProductsItems getNewArraivalProducts() {
        return newArraivalProducts;
    }

    public ProductsItems getSpecialOfferProducts() {
        return specialOfferProducts;
    }

    public ProductsItems getDealOfTheWeekProducts() {
        return dealOfTheWeekProducts;
    }

    public ProductsItems getBestSellerProducts() {
        return bestSellerProducts;
    }

    public ProductsItems getSpecialProducts() {
        return specialProducts;
    }

    public String getFaceBookUrl() {
        return faceBookUrl;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getWebSiteUrl() {
        return webSiteUrl;
    }
}
