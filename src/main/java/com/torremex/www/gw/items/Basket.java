/*
 * A Gson model of the basket kept as JSON, a list of BasketItem lines. Each line copies product
 * data: id, name, category, image, prices, brand, options and instructions, plus a quantity, a
 * unique id and two totals. Only the quantity and the two totals have setters. The totals are
 * stored, not worked out from price and quantity, so whoever changes the quantity must also set
 * them.
 */
package com.torremex.www.gw.items;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The stored basket ("Basket" in the app store), with the keys the app writes. */
public class Basket {

    /**
     * Null when the stored JSON has no BasketItems key, so code reading this list must allow for
     * null.
     */
    @SerializedName("BasketItems")
    private ArrayList<BasketItem> basketItems;

    public ArrayList<BasketItem> getBasketItems() {
        return basketItems;
    }

    /** One basket line; totals are price × quantity (with options). */
    public static class BasketItem {
        @SerializedName("ItemId")
        private int itemId;
        @SerializedName("ItemName")
        private String itemName;
        /**
         * The category and price ids are Strings here, while itemId is an int.
         */
        @SerializedName("ItemCategoryId")
        private String itemCategoryId;
        @SerializedName("ItemURL")
        private String itemURL;
        @SerializedName("ItemPrice")
        private double itemPrice;
        /**
         * The offer price sits beside the normal price, and each has its own stored total.
         */
        @SerializedName("ItemOfferPrice")
        private double itemOfferPrice;
        @SerializedName("ItemPriceId")
        private String itemPriceId;
        @SerializedName("ItemPriceUnit")
        private String itemPriceUnit;
        @SerializedName("ItemBrandId")
        private int itemBrandId;
        @SerializedName("ItemBrandName")
        private String itemBrandName;
        @SerializedName("HasOptions")
        private boolean hasOptions;
        @SerializedName("ItemInstructions")
        private String itemInstructions;
        @SerializedName("ItemQuantity")
        private int itemQuantity;
        /**
         * Fields without getters, such as this one, still round-trip, because Gson reads and
         * writes fields directly when the basket is saved again.
         */
        @SerializedName("ItemUniqueId")
        private String itemUniqueId;
        @SerializedName("ItemTotalPrice")
        private double itemTotalPrice;
        @SerializedName("ItemTotalOfferPrice")
        private double itemTotalOfferPrice;
        /**
         * A String here, unlike the boolean of the same name on the product details.
         */
        @SerializedName("ItemIncludedInTotalPriceLimitation")
        private String itemIncludedInTotalPriceLimitation;
        /**
         * Its key starts lowercase, unlike the others, and must stay "itemOptions" to read baskets
         * already stored.
         */
        @SerializedName("itemOptions")
        private ArrayList<ItemOption> itemOptions;

        public int getItemId() {
            return itemId;
        }

        public String getItemName() {
            return itemName;
        }

        public String getItemURL() {
            return itemURL;
        }

        public String getItemPriceUnit() {
            return itemPriceUnit;
        }

        public String getItemBrandName() {
            return itemBrandName;
        }

        public boolean getHasOptions() {
            return hasOptions;
        }

        public String getItemInstructions() {
            return itemInstructions;
        }

        public int getItemQuantity() {
            return itemQuantity;
        }

        /**
         * Setting the quantity leaves the totals unchanged. For a line with no options priced 2.5,
         * setItemQuantity(3) should be followed by setItemTotalPrice(7.5), or getItemTotalPrice
         * still returns the old total.
         */
        public void setItemQuantity(int itemQuantity) {
            this.itemQuantity = itemQuantity;
        }

        public double getItemTotalPrice() {
            return itemTotalPrice;
        }

        public void setItemTotalPrice(double itemTotalPrice) {
            this.itemTotalPrice = itemTotalPrice;
        }

        public double getItemTotalOfferPrice() {
            return itemTotalOfferPrice;
        }

        public void setItemTotalOfferPrice(double itemTotalOfferPrice) {
            this.itemTotalOfferPrice = itemTotalOfferPrice;
        }

        public ArrayList<ItemOption> getItemOptions() {
            return itemOptions;
        }
    }
}
