/*
 * Retrofit interface for guest accounts, resolved against the guest base URL; each call passes
 * through SignatureInterceptor, which fills an empty guest_id field with the stored account when
 * the user is a guest.
 */
package com.obmevio.android.api.services;

import com.obmevio.android.api.adapter.ApiCall;
import com.obmevio.android.api.response.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GuestApi {
    /**
     * Has no fields, so only game_code and time enter its signature.
     */
    @POST("guest/create")
    ApiCall<ApiResponse> create();

    @FormUrlEncoded
    @POST("guest/login")
    ApiCall<ApiResponse> login(@Field("guest_id") String guestId, @Field("password") String password);

    @FormUrlEncoded
    @POST("guest/bind-account")
    ApiCall<ApiResponse> bindMember(@Field("guest_id") String guestId, @Field("username") String username, @Field("password") String password);

    @FormUrlEncoded
    @POST("guest/freeze")
    ApiCall<ApiResponse> freeze(@Field("guest_id") String guestId, @Field("password") String password);
}
