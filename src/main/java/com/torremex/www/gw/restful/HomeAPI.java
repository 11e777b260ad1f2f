/*
 * Retrofit endpoints for a brand's home data and for paged product search. Each method returns a
 * Call that has not yet run, and its arguments are sent as the query parameters brandId, searchKey
 * and pageNumber.
 */
package com.torremex.www.gw.restful;

import com.torremex.www.gw.home.models.HomeModel;
import com.torremex.www.gw.home.models.SearchModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface HomeAPI {

    @GET("Brand/GetBrandHomeData")
    Call<HomeModel> getBrandHomeData(@Query("brandId")int brandId);

    @GET("Product/SearchForProduct")
    Call<SearchModel> searchForProduct(@Query("searchKey")String searchKey,
                                       @Query("brandId")int brandId,
                                       @Query("pageNumber")int pageNumber);
}
