/*
 * Retrofit interface for the task service, reporting a value of a given type for a server.
 */
package com.obmevio.android.api.services;

import com.obmevio.android.api.adapter.ApiCall;
import com.obmevio.android.api.response.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TaskApi {
    /**
     * Its access_token is refreshed if expired and replaced by SignatureInterceptor.
     */
    @FormUrlEncoded
    @POST("task/add-value")
    ApiCall<ApiResponse> addValue(@Query("access_token") String token, @Field("server_code") String code, @Field("type") String type, @Field("value") String value);
}
