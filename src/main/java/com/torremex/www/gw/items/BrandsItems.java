/*
 * A Gson model of the merchant's brand list: BaseResponse plus Brand entries with an id, name,
 * image URL, opening hours text and an open flag.
 */
package com.torremex.www.gw.items;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The merchant's brands. */
public class BrandsItems extends BaseResponse {

    @SerializedName("BrandModel")
    private ArrayList<Brand> brandModel;

    public ArrayList<Brand> getBrandModel() {
        return brandModel;
    }

    public static class Brand {
        @SerializedName("Id")
        private int id;
        @SerializedName("Name")
        private String name;
        @SerializedName("ImageUrl")
        private String imageUrl;
        @SerializedName("OpeningHours")
        private String openingHours;
        /**
         * Taken from the server as sent, not worked out here from openingHours. It is false when
         * the key is absent.
         */
        @SerializedName("IsOpen")
        private boolean isOpen;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getOpeningHours() {
            return openingHours;
        }

        public boolean getIsOpen() {
            return isOpen;
        }
    }
}
