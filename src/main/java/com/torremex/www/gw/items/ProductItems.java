/*
 * Describes one product of a category page as Gson reads it, with its list of price entries.
 * ProductsFragment gives the loaded products to AddMoreAdapter and, serialized inside
 * ProductsItems, to the basket pager. It also reads the first product's brand for quick adds. The
 * setters let the app change fields after parsing, such as the quantity.
 */
package com.torremex.www.gw.items;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** A product in a list; quantity is set by the app before it goes into the basket. */
public class ProductItems {

    /**
     * Boxed, so it is null when the answer has no Id or the object comes from new ProductItems();
     * unboxing that null into an int throws.
     */
    @SerializedName("Id")
    private Integer id;
    @SerializedName("Name")
    private String name;
    @SerializedName("ImageUrl")
    private String imageUrl;
    @SerializedName("Description")
    private String description;
    @SerializedName("CategoryId")
    private int categoryId;
    @SerializedName("HasOptions")
    private boolean hasOptions;
    @SerializedName("HasOnlineOrdering")
    private boolean hasOnlineOrdering;
    /**
     * Null when the answer has no ProductItemPrices key; each entry carries its own price and
     * offer price.
     */
    @SerializedName("ProductItemPrices")
    private ArrayList<ProductItemPrices> productItemPrices;
    /**
     * Mapped to the Quantity key, so it is written back whenever the product is serialized,
     * including inside the JSON that ProductsFragment hands to the pager.
     */
    @SerializedName("Quantity")
    private int quantity;
    /**
     * ProductsFragment passes the first product's BrandId and BrandName to its adapter; on an
     * empty page it uses a fresh ProductItems, so the id is 0 and the null name becomes an empty
     * string.
     */
    @SerializedName("BrandId")
    private int brandId;
    @SerializedName("BrandName")
    private String brandName;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * There is no setter for this flag, so only Gson sets it.
     */
    public boolean getHasOptions() {
        return hasOptions;
    }

    public boolean getHasOnlineOrdering() {
        return hasOnlineOrdering;
    }

    public void setHasOnlineOrdering(boolean hasOnlineOrdering) {
        this.hasOnlineOrdering = hasOnlineOrdering;
    }

    public ArrayList<ProductItemPrices> getProductItemPrices() {
        return productItemPrices;
    }

    public void setProductItemPrices(ArrayList<ProductItemPrices> productItemPrices) {
        this.productItemPrices = productItemPrices;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }
}
