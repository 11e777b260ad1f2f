/*
 * Declares the server endpoints as Retrofit calls, each path relative to RetrofitClient's base
 * address and each answer parsed by Gson into the named response type. Callers build a call
 * through RetrofitClient.getClient().create(CommonAPI.class) and enqueue it, often with a
 * ServerAnswer, whose callbacks then run on the main thread. The token header is added by
 * RetrofitClient's interceptor, so no method takes it as a parameter.
 */
package com.torremex.www.gw.restful;

import com.torremex.www.gw.items.AddToBasketNetworkItems;
import com.torremex.www.gw.items.AddressesItems;
import com.torremex.www.gw.items.AreaItems;
import com.torremex.www.gw.items.BranchDetailsItems;
import com.torremex.www.gw.items.BranchesLocation;
import com.torremex.www.gw.items.BrandsItems;
import com.torremex.www.gw.items.CategoriesItems;
import com.torremex.www.gw.items.CityItems;
import com.torremex.www.gw.items.DataResponse;
import com.torremex.www.gw.items.DefaultResponse;
import com.torremex.www.gw.items.NotificationsItems;
import com.torremex.www.gw.items.OrderDetailsItems;
import com.torremex.www.gw.items.OrdersItems;
import com.torremex.www.gw.items.PointsItems;
import com.torremex.www.gw.items.ProductsItems;
import com.torremex.www.gw.items.RewardsItems;
import com.torremex.www.gw.items.SliderItems;
import com.torremex.www.gw.items.UnreadNotificationModel;
import com.torremex.www.gw.payfortModels.AddOrderPayfortModel;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/** The shop server's REST calls; customer calls need the Authorization header. */
public interface CommonAPI {

    /**
     * Paged lists take a pageNumber that SubFragment starts at 1. getBrands takes the merchant id
     * as a string, unlike the int that getSliderItems and getMerchantBranches take.
     */
    @GET("Brand/GetMerchantBrands")
    Call<BrandsItems> getBrands(@Query("merchantId") String merchantId, @Query("pageNumber") int pageNumber);

    @GET("Category/GetBrandCategories")
    Call<CategoriesItems> getBrandCategories(@Query("brandId") int brandId, @Query("pageNumber") int pageNumber);

    /**
     * Returns pages of the children of one category; the answer carries the total count that
     * SubFragment uses to decide whether to fetch another page.
     */
    @GET("Category/GetSubCategories")
    Call<CategoriesItems> getSubCategories(@Query("categoryId") int categoryId, @Query("pageNumber") int pageNumber);

    @GET("Product/GetCategoryProducts")
    Call<ProductsItems> getCategoryProducts(@Query("categoryId") int categoryId, @Query("pageNumber") int pageNumber);

    @GET("Product/GetProductFullDetails")
    Call<AddToBasketNetworkItems> getProductFullDetails(@Query("productId") int productId);

    @GET("Slider/GetSliderItems")
    Call<SliderItems> getSliderItems(@Query("merchantId") int merchantId);

    /**
     * Trades a session token for a new access token; the interceptor still attaches any current
     * token to this request.
     */
    @GET("Account/GetNewAccessToken")
    Call<DataResponse> getNewAccessToken(@Query("sessionToken") String sessionToken);

    @PUT("Customer/UpdateNotificationToken")
    Call<DataResponse> putUpdateNotiToken(@Query("playerId") String playerId);

    @POST("Order/RateOrder")
    Call<DataResponse> rateOrder(@Body RequestBody body);

    @POST("Branch/RateBranch")
    Call<DataResponse> rateBranch(@Body RequestBody body);

    /**
     * Retrofit writes the two coordinates into the query string as decimal text.
     */
    @GET("Branch/GetClosestBranches")
    Call<BranchesLocation> getClosestBranches(@Query("latitude") double latitude, @Query("longitude") double longitude);

    @GET("Branch/GetMerchantBranches")
    Call<BranchesLocation> getMerchantBranches(@Query("merchantId") int merchantId);

    @GET("Branch/GetBranchDetails")
    Call<BranchDetailsItems> getBranchDetails(@Query("branchId") int branchId);

    /**
     * Sent as a POST with only a query parameter and no body.
     */
    @POST("Branch/CheckInUser")
    Call<DefaultResponse> postCheckInUser(@Query("branchId") int branchId);

    @GET("Notification/GetUnreadNotificationNumber")
    Call<UnreadNotificationModel> getUnreadNotificationNumber();

    @GET("Notification/GetCustomerNotifications")
    Call<NotificationsItems> getNotifications();

    /**
     * The country id is passed as a string, while the city and area ids are ints.
     */
    @GET("Lookup/GetCitiesByCountryId")
    Call<CityItems> getCitiesByCountryId(@Query("countryId") String countryId);

    @GET("Lookup/GetDeliveryAreasByCityId")
    Call<AreaItems> getDeliveryAreasByCityId(@Query("cityId") int cityId);

    @GET("Customer/GetCustomerAddresses")
    Call<AddressesItems> getCustomerAddresses();

    /**
     * The address calls, like the rating calls, take a prebuilt RequestBody, so the caller chooses
     * the JSON and its media type.
     */
    @POST("Customer/AddNewAddress")
    Call<DataResponse> addNewAddress(@Body RequestBody body);

    @POST("Customer/UpdateAddress")
    Call<DataResponse> updateAddress(@Body RequestBody body);

    /**
     * Deletes send the id as a query parameter rather than in a body.
     */
    @DELETE("Customer/DeleteCustomerAddress")
    Call<DataResponse> deleteCustomerAddress(@Query("addressId") int addressId);

    /**
     * Card references are strings; the order calls identify orders by an int id.
     */
    @DELETE("Payment/DeleteCardPayment")
    Call<DataResponse> deleteCardPayment(@Query("cardReferenceId") String cardReferenceId);

    /** Body: {"AddressId":int,"PaymentMethod":1 cash|2 card,"Items":[basket lines]}. */
    @POST("Order/AddOrder")
    Call<AddOrderPayfortModel> addOrder(@Body RequestBody body);

    /** A null cardReferenceId pays with a new card. */
    @POST("Payment/PayOrder")
    Call<DataResponse> payOrder(@Query("orderId") int orderId, @Query("cardReferenceId") String cardReferenceId);

    @GET("Order/GetCustomerOrders")
    Call<OrdersItems> getCustomerOrders();

    @GET("Order/GetOrderDetails")
    Call<OrderDetailsItems> getOrderDetails(@Query("orderId") int orderId);

    @GET("Loyalty/GetCustomerPoints")
    Call<PointsItems> getCustomerPoints();

    @GET("Loyalty/GetRewards")
    Call<RewardsItems> getRewards();
}
