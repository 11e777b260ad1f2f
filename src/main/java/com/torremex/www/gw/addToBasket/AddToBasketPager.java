package com.torremex.www.gw.addToBasket;

import android.content.Intent;

import com.torremex.www.gw.items.ProductsItems;
import com.torremex.www.gw.utils.GlobalConstants;

/**
 * A category's loaded products (extras itemsObject, position, CategoryName), one page each,
 * with the basket toolbar of AddToBasketActivity.
 */
public class AddToBasketPager extends AddToBasketActivity {

    @Override
    protected void showProducts() {
        Intent intent = getIntent();
        ProductsItems items = GlobalConstants.gson.fromJson(intent.getStringExtra("itemsObject"), ProductsItems.class);
        showPages(intent.getStringExtra("CategoryName"), items.getProductItems(), intent.getIntExtra("position", 0));
    }
}
