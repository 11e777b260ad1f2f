/*
 * Gson model of a server answer that names what a notification or banner opens, added to
 * BaseResponse's fields. Each of the three targets is read from its own JSON key and stays null
 * when that key is absent.
 */
package com.torremex.www.gw.advertize;

import com.google.gson.annotations.SerializedName;
import com.torremex.www.gw.items.BaseResponse;
import com.torremex.www.gw.items.BrandsItems;
import com.torremex.www.gw.items.CategoriesItems;
import com.torremex.www.gw.items.ProductItemPrices;

import java.util.ArrayList;

/** What a notification or banner points at: a brand, a category or a product. */
public class NotificationAdvertiseModel extends BaseResponse {

    @SerializedName("BrandModel")
    private BrandsItems.Brand brandModel;
    @SerializedName("CategoryModel")
    private CategoriesItems.Category categoryModel;
    @SerializedName("ProductItemModel")
    private ProductItemModel productItemModel;

    public BrandsItems.Brand getBrandModel() {
        return brandModel;
    }

    public CategoriesItems.Category getCategoryModel() {
        return categoryModel;
    }

    public ProductItemModel getProductItemModel() {
        return productItemModel;
    }

    /**
     * The product target, holding the fields the JSON carries under ProductItemModel.
     */
    public static class ProductItemModel {
        /**
         * Boxed, so a missing or null Id stays null instead of becoming 0.
         */
        @SerializedName("Id")
        private Integer id;
        @SerializedName("Name")
        private String name;
        /**
         * A missing CategoryId reads as 0.
         */
        @SerializedName("CategoryId")
        private int categoryId;
        @SerializedName("Description")
        private String description;
        /**
         * A missing value reads as false.
         */
        @SerializedName("HasOnlineOrdering")
        private boolean hasOnlineOrdering;
        // the product's image
        @SerializedName("Url")
        private String url;
        /**
         * The product's price entries; null when the key is absent.
         */
        @SerializedName("ProductItemPriceModel")
        private ArrayList<ProductItemPrices> productItemPriceModel;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public String getDescription() {
            return description;
        }

        public boolean getHasOnlineOrdering() {
            return hasOnlineOrdering;
        }

        public String getUrl() {
            return url;
        }

        public ArrayList<ProductItemPrices> getProductItemPriceModel() {
            return productItemPriceModel;
        }
    }
}
