/*
 * Maps one page of a category's products, together with the server's total count. ProductsFragment
 * keeps the first page as the running list, appends later pages to it and compares the list size
 * with the total to decide whether to ask for more. When a page comes back empty it lowers the
 * total to the list size.
 */
package com.torremex.www.gw.items;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One page of products and the total count. */
public class ProductsItems extends BaseResponse {

    @SerializedName("ProductItems")
    private List<ProductItems> productItems;
    @SerializedName("TotalNumberofResult")
    private int totalNumberofResult;

    public List<ProductItems> getProductItems() {
        return productItems;
    }

    public void setProductItems(List<ProductItems> productItems) {
        this.productItems = productItems;
    }

    public int getTotalNumberofResult() {
        return totalNumberofResult;
    }

    public void setTotalNumberofResult(int totalNumberofResult) {
        this.totalNumberofResult = totalNumberofResult;
    }
}
