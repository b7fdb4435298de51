/*
 * Retrofit declarations of the app's data endpoints: paged lists such as brands, color systems,
 * assortment, terms, orders, addresses, favourites and business contacts, plus writes for account
 * info, orders, addresses, passwords and favourites. Each method returns a Call<JsonObject> that
 * the caller enqueues or executes and then parses. The paged lists take currentPage and
 * itemPerPage as query parameters.
 */
package com.qualevio.hempelcd.server.services;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.dto.auth.PasswordChangeRequestDto;
import com.qualevio.hempelcd.dto.favourite.FavouriteDeleteDto;
import com.qualevio.hempelcd.dto.favourite.FavouritePostDto;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RestServices {

    @GET("api/assortment/brands")
    Call<JsonObject> getBrandList(@Query("currentPage") Long currentPage, @Query("itemPerPage") Long itemPerPage);

    @GET("api/assortment/colorsystemlist")
    Call<JsonObject> getColorList(@Query("currentPage") Long currentPage, @Query("itemPerPage") Long itemPerPage);

    /**
     * The leading slash makes Retrofit resolve this path against the host root instead of
     * appending it to the base URL's path, unlike the slash-less entries; the same holds for every
     * path here that starts with a slash.
     */
    @GET("/api/assortment/assortmentlist")
    Call<JsonObject> getAssortmentList(@Query("currentPage") Long currentPage, @Query("itemPerPage") Long itemPerPage);

    /**
     * productId and colorSystemId are primitive ints, so they are always sent, unlike the nullable
     * paging values.
     */
    @GET("api/assortment/multitintlist")
    Call<JsonObject> getMultiTintList(@Query("currentPage") Long currentPage, @Query("itemPerPage") Long itemPerPage,
                                      @Query("productId") int productId, @Query("colorSystemId") int colorId);

    @GET("api/terms")
    Call<JsonObject> getTermList(@Query("currentPage") Long currentPage, @Query("itemPerPage") Long itemPerPage);

    @POST("api/account/accountinfo")
    Call<JsonObject> addAccountInfo(@Body JsonObject accountData);

    @GET("api/account/accountinfo")
    Call<JsonObject> getAccountInfo();

    /**
     * The parameter names differ from the other lists, but the query keys sent are the same
     * currentPage and itemPerPage.
     */
    @GET("api/account/notificationlist")
    Call<JsonObject> getNotificationList(@Query("currentPage") Long page, @Query("itemPerPage") Long onPage);

    @GET("api/order/orderList")
    Call<JsonObject> getOrderList(@Query("currentPage") Long currentPage, @Query("itemPerPage") Long itemPerPage);

    @POST("api/order/createorder")
    Call<JsonObject> addOrder(@Body JsonObject order);

    @POST("api/account/interfacelang")
    Call<JsonObject> addInterfaceLang(@Body JsonObject language);

    @POST("/api/deliveryaddresses")
    Call<JsonObject> addAddress(@Body JsonObject address);

    /**
     * The id fills the {id} path segment, so this PUT and the DELETE below each target one stored
     * address.
     */
    @PUT("/api/deliveryaddresses/{id}")
    Call<JsonObject> putAddress(@Path("id") int id, @Body JsonObject address);

    @DELETE("/api/deliveryaddresses/{id}")
    Call<JsonObject> deleteAddress(@Path("id") int id);

    @POST("/api/account/changepassword")
    Call<JsonObject> changePassword(@Body PasswordChangeRequestDto data);

    @GET("api/deliveryaddresses/all")
    Call<JsonObject> getAddressList(@Query("currentPage") Long currentPage, @Query("itemPerPage") Long itemPerPage);

    @GET("api/favourites")
    Call<JsonObject> getFavouritesList(@Query("currentPage") Long currentPage, @Query("itemPerPage") Long itemPerPage);

    @POST("api/favourites")
    Call<JsonObject> addFavourite(@Body FavouritePostDto favourites);

    @HTTP(method = "DELETE", path = "api/favourites", hasBody = true)
    Call<JsonObject> deleteFavourite(@Body FavouriteDeleteDto favourites);

    @GET("/api/order/handlingfee")
    Call<JsonObject> getHandlingFee();

    @GET("api/businessContacts")
    Call<JsonObject> getBusinessContactList(@Query("currentPage") Long currentPage, @Query("itemPerPage") Long itemPerPage);

    @GET("api/businessUnits")
    Call<JsonObject> getBusinessUnitList(@Query("currentPage") Long currentPage, @Query("itemPerPage") Long itemPerPage);
}
