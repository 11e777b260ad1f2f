/*
 * A Gson model of one product's detail answer, extending BaseResponse. At the top level it holds
 * identity, brand, flags, an order total limit, and lists of images, prices, related products and
 * option groups. The nested Image, ProductItemOption and OptionItem types describe those lists.
 * OptionItem's setIsSelected is the only setter, so an option's selection is the only state that
 * can change after parsing.
 */
package com.torremex.www.gw.items;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A product's full details: prices, images, options and related products. */
public class AddToBasketNetworkItems extends BaseResponse {

    /**
     * The id fields are primitive ints here, unlike the Integer ids in the home models, so an
     * absent id reads as 0.
     */
    @SerializedName("Id")
    private int id;
    @SerializedName("Name")
    private String name;
    @SerializedName("CategoryId")
    private int categoryId;
    @SerializedName("Description")
    private String description;
    // a video link, shown when set
    @SerializedName("Url")
    private String url;
    @SerializedName("HasOptions")
    private boolean hasOptions;
    @SerializedName("HasOnlineOrdering")
    private boolean hasOnlineOrdering;
    @SerializedName("BrandId")
    private int brandId;
    @SerializedName("BrandName")
    private String brandName;
    /**
     * Both default to false and 0.0 when absent. This class holds the flag and the limit but does
     * no checking with them.
     */
    @SerializedName("IncludedInTotalPriceLimitation")
    private boolean includedInTotalPriceLimitation;
    /**
     * A double, so the limit can carry a fractional amount.
     */
    @SerializedName("OrderTotalPriceLimitation")
    private double orderTotalPriceLimitation;
    @SerializedName("ProductItemImageModel")
    private List<Image> productItemImageModel;
    /**
     * The price and option lists are declared as ArrayList and the image and related lists as
     * List. Callers get the concrete type for the first two and only the interface for the others.
     */
    @SerializedName("ProductItemPriceModel")
    private ArrayList<ProductItemPrices> productItemPriceModel;
    /**
     * Related products reuse the ProductItems model. The list is null, not empty, when the key is
     * absent.
     */
    @SerializedName("RelatedProductModel")
    private List<ProductItems> relatedProductModel;
    @SerializedName("ProductItemOptions")
    private ArrayList<ProductItemOption> productItemOptions;

    public int getId() {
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

    public String getUrl() {
        return url;
    }

    public boolean getHasOptions() {
        return hasOptions;
    }

    public boolean getHasOnlineOrdering() {
        return hasOnlineOrdering;
    }

    public int getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public boolean getIncludedInTotalPriceLimitation() {
        return includedInTotalPriceLimitation;
    }

    public double getOrderTotalPriceLimitation() {
        return orderTotalPriceLimitation;
    }

    public List<Image> getProductItemImageModel() {
        return productItemImageModel;
    }

    public ArrayList<ProductItemPrices> getProductItemPriceModel() {
        return productItemPriceModel;
    }

    public List<ProductItems> getRelatedProductModel() {
        return relatedProductModel;
    }

    public ArrayList<ProductItemOption> getProductItemOptions() {
        return productItemOptions;
    }

    public static class Image {
        @SerializedName("Url")
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /** An option group: type 1 many may be chosen, type 2 exactly one. */
    public static class ProductItemOption {
        @SerializedName("OptionId")
        private int optionId;
        /**
         * Only type 1 (many may be chosen) and type 2 (exactly one) are described. Any other
         * number is stored as is.
         */
        @SerializedName("OptionType")
        private int optionType;
        /**
         * "OptionLable" is the server's key spelling and must stay as written.
         */
        @SerializedName("OptionLable")
        private String optionLable;
        @SerializedName("OptionItems")
        private ArrayList<OptionItem> optionItems;

        public int getOptionId() {
            return optionId;
        }

        public int getOptionType() {
            return optionType;
        }

        public String getOptionLable() {
            return optionLable;
        }

        public ArrayList<OptionItem> getOptionItems() {
            return optionItems;
        }
    }

    public static class OptionItem {
        @SerializedName("ProductOptionItemId")
        private int productOptionItemId;
        @SerializedName("Name")
        private String name;
        /**
         * The price a single option item adds, 0.0 when absent.
         */
        @SerializedName("Price")
        private double price;
        /**
         * Parsed as the initial selection. setIsSelected changes this same object in place, so
         * every holder of the reference sees the new value.
         */
        @SerializedName("IsSelected")
        private boolean isSelected;

        public int getProductOptionItemId() {
            return productOptionItemId;
        }

        public String getName() {
            return name;
        }

        public double getPrice() {
            return price;
        }

        public boolean getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }
    }
}
