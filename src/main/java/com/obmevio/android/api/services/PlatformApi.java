/*
 * Retrofit interface for member-platform calls: registration, login, social login, tokens, SMS
 * verification, server and role lookup, payment history and customer-service questions. Form POSTs
 * send fields in the body and GETs send query parameters. SignatureInterceptor prefixes both with
 * wg_, adds game_code, time and a signature, and swaps in the current access token, so the token a
 * caller passes is replaced whenever the user context holds one.
 */
package com.obmevio.android.api.services;

import com.obmevio.android.api.adapter.ApiCall;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.PaymentResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PlatformApi {
    /**
     * Carries no access_token query, so the interceptor does not try to refresh while signing it;
     * SignatureInterceptor.refreshAccessToken calls this through the same client.
     */
    @FormUrlEncoded
    @POST("platform/refresh-token")
    ApiCall<ApiResponse> refreshToken(@Field("refresh_token") String token);

    @FormUrlEncoded
    @POST("platform/register")
    ApiCall<ApiResponse> register(@Field("username") String username, @Field("password") String password);

    @FormUrlEncoded
    @POST("service/create")
    ApiCall<ApiResponse> sendQuestion(@Query("access_token") String token, @Field("server_code") String code, @Field("category") int category, @Field("type") int type, @Field("title") String title, @Field("content") String content);

    @FormUrlEncoded
    @POST("sms/send")
    ApiCall<ApiResponse> sendVerifyCode(@Field("zone") String zone, @Field("cellphone") String cellphone, @Field("type") String type);

    @FormUrlEncoded
    @POST("platform/login")
    ApiCall<ApiResponse> login(@Field("username") String username, @Field("password") String password, @Field("device") String device, @Field("location") String location);

    @FormUrlEncoded
    @POST("third-party/register")
    ApiCall<ApiResponse> socialLogin(@Field("source") String source, @Field("unique_id") String uniqueId, @Field("open_id") String openId, @Field("device") String device, @Field("location") String location);

    /**
     * A GET with no body, so its only signed parameters are the token, game_code and time.
     */
    @GET("game/get-servers")
    ApiCall<ApiResponse> getServerList(@Query("access_token") String token);

    /**
     * The only method here decoded as PaymentResponse rather than ApiResponse.
     */
    @GET("payment/get-list")
    ApiCall<PaymentResponse> getPaymentLog(@Query("access_token") String token, @Query("server_code") String code);

    @GET("member/get-server-code")
    ApiCall<ApiResponse> getServerCode(@Query("access_token") String token, @Query("server_group") String group, @Query("role_id") String roleId);

    @FormUrlEncoded
    @POST("sms/validate")
    ApiCall<ApiResponse> verifyCode(@Field("zone") String zone, @Field("cellphone") String cellphone, @Field("type") String type, @Field("code") String code);

    @FormUrlEncoded
    @POST("third-party/bind-account")
    ApiCall<ApiResponse> bindAccount(@Query("access_token") String token, @Field("username") String username, @Field("password") String password, @Field("zone") String zone, @Field("cellphone") String cellphone);

    @GET("service/get-categories")
    ApiCall<ApiResponse> getQuestionCategories(@Query("access_token") String token);

    /**
     * Takes guest_id as a query parameter, which the interceptor replaces with the stored account
     * whenever the user is a guest, even if a value was passed.
     */
    @GET("guest/get-server-code")
    ApiCall<ApiResponse> getGuestServerCode(@Query("guest_id") String guestId, @Query("server_group") String group, @Query("role_id") String roleId);

    @FormUrlEncoded
    @POST("member/set-role")
    ApiCall<ApiResponse> setRole(@Query("access_token") String token, @Field("server_code") String code, @Field("role_name") String roleName, @Field("game_uid") String userId);

    @GET("service/get-reply-notify")
    ApiCall<ApiResponse> getLastReply(@Query("access_token") String token);
}
