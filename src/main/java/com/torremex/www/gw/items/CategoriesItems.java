/*
 * A Gson model of one page of categories, with the total across all pages. Comparing the two tells
 * whether more pages remain: 10 received of a total of 25 leaves 15 to fetch.
 */
package com.torremex.www.gw.items;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** One page of categories and the total count. */
public class CategoriesItems extends BaseResponse {

    @SerializedName("CategoryModel")
    private ArrayList<Category> categoryModel;
    /**
     * "TotalNumberofResult" keeps the server's casing. The count is 0 when the key is absent.
     */
    @SerializedName("TotalNumberofResult")
    private int totalNumberofResult;

    public ArrayList<Category> getCategoryModel() {
        return categoryModel;
    }

    public int getTotalNumberofResult() {
        return totalNumberofResult;
    }

    public static class Category {
        @SerializedName("Id")
        private int id;
        @SerializedName("Name")
        private String name;
        @SerializedName("ImageUrl")
        private String imageUrl;
        /**
         * false when absent, which leaves a category looking like a leaf.
         */
        @SerializedName("HasSubCategory")
        private boolean hasSubCategory;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public boolean getHasSubCategory() {
            return hasSubCategory;
        }
    }
}
