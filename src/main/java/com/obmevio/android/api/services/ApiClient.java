/*
 * Builds, once per process, the HTTP stack that all four service interfaces share. A single
 * OkHttpClient signs and logs each call, and four Retrofit instances wrap it, differing only in
 * base URL. getInstance creates the object lazily under a lock, and the get...Api accessors hand
 * out the Retrofit-generated interfaces. Each base URL ends in a gameCode path segment, which
 * SignatureInterceptor replaces with the real game code on every request.
 */
package com.obmevio.android.api.services;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.obmevio.android.api.adapter.ApiCallAdapterFactory;

/**
 * Api客户端
 */
public class ApiClient {
    /**
     * Set lazily by getInstance, and the system property is read only at that moment, so setting
     * it after the first call has no effect.
     */
    private static ApiClient instance;

    private OkHttpClient client;
    private Retrofit memberRetrofit;
    private Retrofit guestRetrofit;
    private Retrofit taskRetrofit;
    private Retrofit paymentRetrofit;

    private PlatformApi memberApi;
    private GuestApi guestApi;
    private TaskApi taskApi;
    private PaymentApi paymentApi;

    /**
     * 初始化Api客户端
     */
    private ApiClient() {
        // Interceptors run in the order added, so SignatureInterceptor rewrites the request first
        // and LoggingInterceptor then logs the signed form; connect, read and write each time out
        // after 60 seconds.
        client = new OkHttpClient.Builder()
                .addInterceptor(new SignatureInterceptor())
                .addInterceptor(new LoggingInterceptor())
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();

        // One builder is reused, and each baseUrl call below replaces the previous URL before
        // build, so all four Retrofit objects share this client, call adapter and Gson converter.
        Retrofit.Builder builder = new Retrofit.Builder()
                .addCallAdapterFactory(new ApiCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client);

        memberRetrofit = builder.baseUrl(host("https://api-member.platform.example") + "/v2/gameCode/").build();
        memberApi = memberRetrofit.create(PlatformApi.class);

        guestRetrofit = builder.baseUrl(host("https://api-guest.platform.example") + "/v2/gameCode/").build();
        guestApi = guestRetrofit.create(GuestApi.class);

        taskRetrofit = builder.baseUrl(host("https://api-task.platform.example") + "/v2/gameCode/").build();
        taskApi = taskRetrofit.create(TaskApi.class);

        paymentRetrofit = builder.baseUrl(host("https://api-pay.platform.example") + "/v2/gameCode/").build();
        paymentApi = paymentRetrofit.create(PaymentApi.class);
    }

    /**
     * The system property "obmevio.api.host" (e.g. http://127.0.0.1:8080), when set, replaces
     * every host, so runs can point the client at a local platform server.
     */
    private static String host(String defaultHost) {
        return System.getProperty("obmevio.api.host", defaultHost);
    }

    /**
     * 取得API客户端
     *
     * @return API客户端
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }

        return instance;
    }

    /**
     * 取得OkHttp客户端
     *
     * @return OkHttp客户端
     */
    public OkHttpClient getClient() {
        return client;
    }

    /**
     * 取得会员API
     *
     * @return 会员API
     */
    public PlatformApi getMemberApi() {
        return memberApi;
    }

    /**
     * 取得访客API
     *
     * @return 访客API
     */
    public GuestApi getGuestApi() {
        return guestApi;
    }

    /**
     * 取得工作API
     *
     * @return 工作API
     */
    public TaskApi getTaskApi() {
        return taskApi;
    }

    /**
     * 取得付款API
     *
     * @return 付款API
     */
    public PaymentApi getPaymentApi() {
        return paymentApi;
    }
}
