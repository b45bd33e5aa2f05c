/*
 * Retrofit interface for the payment service; its one call sends Google in-app purchase data for a
 * role on a server.
 */
package com.obmevio.android.api.services;

import com.obmevio.android.api.adapter.ApiCall;
import com.obmevio.android.api.response.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The cache: 1 header makes SignatureInterceptor hand the signed request to WGSDK.storeCache, and
 * an expired access_token is refreshed by that interceptor before sending.
 */
public interface PaymentApi {

    //Google 商品購買
    @FormUrlEncoded
    @POST("payment/google")
    @Headers("cache: 1")
    ApiCall<ApiResponse> payGoogle(@Query("access_token") String token,
                                   @Field("server_code") String serverCode,
                                   @Field("role_name") String roleName,
                                   @Field("guest_id") String guestCode,
                                   @Field("inapp_purchase_data") String purchaseData,
                                   @Field("inapp_data_signature") String signature);
}
