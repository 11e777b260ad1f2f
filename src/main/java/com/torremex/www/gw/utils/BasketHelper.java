package com.torremex.www.gw.utils;

import android.app.Activity;
import android.content.Context;

import com.torremex.www.gw.database.ApiHelper;
import com.torremex.www.gw.database.DataBaseAble;
import com.torremex.www.gw.items.ProductItemPrices;
import com.torremex.www.gw.items.ProductItems;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds basket lines and writes them into the stored basket, App key "Basket":
 * {"BasketItems": [line, ...]}, with the line keys AddItemsToBasketWithOptions writes.
 */
public class BasketHelper {

    /**
     * The basket line of a product without options, at its first price and its set quantity.
     */
    public static JSONObject addItemToBasketJSON(ProductItems item, String brandName, int brandId) {
        JSONObject line = new JSONObject();
        ProductItemPrices prices = item.getProductItemPrices() != null && !item.getProductItemPrices().isEmpty() ? item.getProductItemPrices().get(0) : null;
        double price = prices == null ? 0 : prices.getPrice();
        double offerPrice = prices == null ? 0 : prices.getOfferPrice();
        int quantity = item.getQuantity();
        try {
            line.put("ItemId", item.getId());
            line.put("ItemName", item.getName() + "");
            line.put("ItemCategoryId", item.getCategoryId() + "");
            line.put("ItemURL", item.getImageUrl());
            line.put("ItemPrice", price);
            line.put("ItemOfferPrice", offerPrice);
            line.put("ItemPriceId", prices == null ? "" : prices.getId() + "");
            line.put("ItemPriceUnit", prices == null ? "" : prices.getCurrancyDisplayName() + "");
            line.put("ItemBrandId", brandId);
            line.put("ItemBrandName", brandName);
            line.put("HasOptions", item.getHasOptions());
            line.put("ItemInstructions", "");
            line.put("ItemQuantity", quantity);
            line.put("ItemUniqueId", UtilityHelper.generateUniqueId());
            line.put("ItemTotalPrice", UtilityHelper.round(price * quantity, 2));
            line.put("ItemTotalOfferPrice", offerPrice > 0 ? UtilityHelper.round(offerPrice * quantity, 2) : 0.0);
            // The product lists do not carry the price limitation flag.
            line.put("ItemIncludedInTotalPriceLimitation", "false");
            line.put("itemOptions", new JSONArray());
        } catch (JSONException e) {
            // keys are fixed and values finite
        }
        return line;
    }

    /**
     * Writes a line without options: it replaces the stored line with the same ItemId (the caller
     * has set the new quantity) or is appended. callback.SetApp_db follows the write.
     */
    public static void addToBasket(JSONObject line, DataBaseAble callback, Context context) {
        write(line, callback, context, 0, false);
    }

    /**
     * The product screen's add: a line with chosen options is always appended as its own line; one
     * without adds its quantity and totals to the stored line with the same ItemId. tag comes back
     * to callback.SetApp_db.
     */
    public static void addToBasket(JSONObject line, DataBaseAble callback, Activity activity, int tag) {
        write(line, callback, activity, tag, true);
    }

    private static void write(JSONObject line, DataBaseAble callback, Context context, int tag, boolean add) {
        GlobalConstants.db.UpdateApp("Basket", stored -> {
            try {
                return merge(stored, line, add);
            } catch (JSONException e) {
                // an unreadable stored basket is replaced
                return "{\"BasketItems\":[" + line + "]}";
            }
        }, tag, callback, new ApiHelper(context).App);
    }

    private static String merge(String stored, JSONObject line, boolean add) throws JSONException {
        JSONObject basket = stored == null ? new JSONObject() : new JSONObject(stored);
        JSONArray lines = basket.optJSONArray("BasketItems");
        if (lines == null)
            basket.put("BasketItems", lines = new JSONArray());
        int at = lines.length();
        if (!hasOptions(line))
            for (int i = 0; i < lines.length(); i++)
                if (!hasOptions(lines.getJSONObject(i)) && lines.getJSONObject(i).optInt("ItemId") == line.optInt("ItemId")) {
                    at = i;
                    break;
                }
        if (add && at < lines.length()) {
            JSONObject old = lines.getJSONObject(at);
            line.put("ItemQuantity", line.getInt("ItemQuantity") + old.getInt("ItemQuantity"));
            for (String key : new String[]{"ItemTotalPrice", "ItemTotalOfferPrice"})
                line.put(key, UtilityHelper.round(line.getDouble(key) + old.getDouble(key), 2));
        }
        lines.put(at, line);
        return basket.toString();
    }

    private static boolean hasOptions(JSONObject line) {
        JSONArray options = line.optJSONArray("itemOptions");
        return options != null && options.length() > 0;
    }
}
