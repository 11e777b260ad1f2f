/*
 * Retrofit endpoint returning all data for one product module, chosen by module type and id, and
 * always sending the header UserDevicePlatform: 2. GetProductFullDetails enqueues this call.
 */
package com.torremex.www.gw.restful;

import com.torremex.www.gw.advertize.NotificationAdvertiseModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface NotiAdsAPI {
    @GET("Product/GetProductAllData")
    @Headers("UserDevicePlatform: 2")
    Call<NotificationAdvertiseModel> getProductAllData(@Query("productModuleType")int productModuleType,
                                                       @Query("productModuleId")int productModuleId);
}
