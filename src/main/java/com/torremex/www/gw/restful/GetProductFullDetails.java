/*
 * Fetches the full data behind a notification or advert target and opens the matching screen.
 * Building the object starts the request at once: it shows a loading dialog, arms a 10-second
 * timeout on the handler, and enqueues the Retrofit call. Whichever of response, failure or
 * timeout runs first stops the others: both callbacks remove the pending timeout, and the timeout
 * cancels the call. On success the module type picks the screen: 22 opens a brand, 23 a category
 * and 24 a single product item.
 */
package com.torremex.www.gw.restful;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.torremex.www.gw.addToBasket.AddToBasketPager;
import com.torremex.www.gw.advertize.NotificationAdvertiseModel;
import com.torremex.www.gw.items.ProductItems;
import com.torremex.www.gw.items.ProductsItems;
import com.torremex.www.gw.ordering.ItemsListActivity;
import com.torremex.www.gw.ordering.SubCatigory;
import com.torremex.www.gw.utils.Dialogs;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetProductFullDetails {
    /**
     * Holds a strong reference taken from the weak one, and it is cast to Activity everywhere, so
     * the caller must pass an Activity.
     */
    private Context context;
    private int type;
    private int id;
    private MaterialDialog loading;
    /**
     * Shared by the timeout runnable and the request. It is assigned before the timeout is posted,
     * so the runnable never sees it unset.
     */
    private Call<NotificationAdvertiseModel> call;

    /**
     * The no-argument constructor binds the handler to the looper of the thread that builds this
     * object, so that thread needs a Looper, and the timeout runs on it.
     */
    private Handler handler = new Handler();
    // Runs when no response has arrived before the timeout
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Both branches show the not-connected dialog. The call is cancelled, so a late
            // response opens no screen; an activity that has gone gets no dialog.
            call.cancel();
            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())
                return;
            if (loading!=null) {
                loading.dismiss();
                WeakReference<Context> weakContext = new WeakReference<Context>(context);
                Dialogs.notConnectedDialog(weakContext, false);
            }else {
                WeakReference<Context> weakContext = new WeakReference<Context>(context);
                Dialogs.notConnectedDialog(weakContext, false);
            }
        }
    };

    /**
     * The constructor itself starts the request: creating the object is the only way to use it,
     * and there is no separate start call.
     */
    public GetProductFullDetails(WeakReference<Context> context, int type, int id) {
        this.context = context.get();
        this.type = type;
        this.id = id;
        getProductFullDetails();
    }

    private void getProductFullDetails() {
        NotiAdsAPI service = RetrofitClient.getClient().create(NotiAdsAPI.class);
        call = service.getProductAllData(type,id);
        loading=Dialogs.initLoadingDialog((Activity) context);
        loading.show();
        // 10000 ms timeout: if neither callback has run by then, the runnable cancels the call and
        // shows the not-connected dialog.
        handler.postDelayed(runnable,10000);


        call.enqueue(new Callback<NotificationAdvertiseModel>() {
            @Override
            public void onResponse(Call<NotificationAdvertiseModel> call, Response<NotificationAdvertiseModel> response) {
                // Removing the timeout first stops the not-connected dialog from also appearing
                // after a real response. An activity that has gone gets no dialog or screen.
                handler.removeCallbacks(runnable);
                if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())
                    return;
                if (loading!=null)
                    loading.dismiss();
                // A null body, or one whose getIsSucceeded is false, only closes the loader and
                // shows no message.
                if (response.body()!=null&&response.body().getIsSucceeded()){
                    NotificationAdvertiseModel model=response.body();
                    // Any type other than 22, 23 or 24 opens nothing, even after a successful
                    // response.
                    switch (type){
                        case 22:
                            // The brand screen gets the brand id as both id and brandId and its
                            // name as both Title and brandName, with isSubHome set to true.
                            if (model.getBrandModel()!=null) {
                                Intent i = new Intent(context, SubCatigory.class);
                                i.putExtra("Title", model.getBrandModel().getName());
                                i.putExtra("id", model.getBrandModel().getId());
                                i.putExtra("brandId", model.getBrandModel().getId());
                                i.putExtra("brandName", model.getBrandModel().getName());
                                i.putExtra("isSubHome", true);
                                context.startActivity(i);
                            }
                            break;
                        case 23:
                            if (model.getBrandModel()!=null&&model.getCategoryModel()!=null) {
                                Intent i;
                                // A category with subcategories opens the subcategory list and any
                                // other category opens the item list; both get the same extras.
                                if (model.getCategoryModel().getHasSubCategory()) {
                                    i = new Intent(context, SubCatigory.class);

                                } else {
                                    i = new Intent(context, ItemsListActivity.class);
                                }
                                i.putExtra("Title", model.getCategoryModel().getName());
                                i.putExtra("IsMostPopular", "False");
                                i.putExtra("id", model.getCategoryModel().getId());
                                i.putExtra("OpeningHours", model.getBrandModel().getOpeningHours());
                                i.putExtra("IsOpen", model.getBrandModel().getIsOpen());
                                context.startActivity(i);
                            }
                            break;
                        case 24:
                            // All three models must be present; if any of them is null, nothing
                            // opens.
                            if (model.getBrandModel()!=null&&model.getCategoryModel()!=null&&model.getProductItemModel()!=null) {
                                Intent i = new Intent(context, AddToBasketPager.class);
                                List<ProductItems> itemsList=new ArrayList<>();
                                ProductItems items=new ProductItems();
                                items.setCategoryId(model.getProductItemModel().getCategoryId());
                                items.setDescription(model.getProductItemModel().getDescription());
                                items.setHasOnlineOrdering(model.getProductItemModel().getHasOnlineOrdering());
                                items.setId(model.getProductItemModel().getId());
                                items.setName(model.getProductItemModel().getName());
                                items.setImageUrl(model.getProductItemModel().getUrl());
                                items.setProductItemPrices(model.getProductItemModel().getProductItemPriceModel());
                                itemsList.add(items);
                                // The product screen takes a list of results, so the single item
                                // is wrapped as a one-item succeeded result set and sent as JSON,
                                // with position 0 pointing at it.
                                ProductsItems itemsObject=new ProductsItems();
                                itemsObject.setProductItems(itemsList);
                                itemsObject.setTotalNumberofResult(1);
                                itemsObject.setIsSucceeded(true);

                                i.putExtra("itemsObject", new Gson().toJson(itemsObject));
                                i.putExtra("position", 0);
                                i.putExtra("CategoryName", model.getCategoryModel().getName());
                                i.putExtra("IsOpen", model.getBrandModel().getIsOpen());
                                i.putExtra("OpeningHours", model.getBrandModel().getOpeningHours());
                                // categoryId is sent as a String here, unlike the int id extras in
                                // the other cases.
                                i.putExtra("categoryId", ""+model.getCategoryModel().getId());
                                context.startActivity(i);
                            }
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<NotificationAdvertiseModel> call, Throwable t) {
                // The timeout is removed first for the same reason as in onResponse: it must not
                // fire after the failure has been handled.
                handler.removeCallbacks(runnable);
                if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())
                    return;
                if (loading!=null)
                    loading.dismiss();
                // Only network I/O failures show the not-connected dialog, once: a call that the
                // timeout cancelled has shown it. Other failures only close the loader.
                if (t instanceof IOException && !call.isCanceled()){
                    WeakReference<Context> weakContext=new WeakReference<Context>(context);
                    Dialogs.notConnectedDialog(weakContext,false);
                }
            }
        });
    }
}
