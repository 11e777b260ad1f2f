/*
 * Builds and caches the single Retrofit instance that the app's calls go through, rebuilding it
 * only when BASE_URL no longer matches the cached instance's base address.
 */
package com.torremex.www.gw.restful;

import android.os.Handler;
import android.os.Looper;

import com.torremex.www.gw.utils.GlobalConstants;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The shared Retrofit: Gson, the access token header, callbacks on the main thread. */
public class RetrofitClient {

    /** The server's address, ending in "/"; set by the property gw.baseUrl. */
    public static String BASE_URL = System.getProperty("gw.baseUrl", "http://127.0.0.1:8080/");
    /**
     * Guarded by the synchronized getClient.
     */
    private static Retrofit retrofit;

    /** Rebuilt when BASE_URL has changed. */
    public static synchronized Retrofit getClient() {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(BASE_URL)) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                // The token is read on each request, so a new AccessToken applies without
                // rebuilding; a null or empty token sends no header.
                String token = GlobalConstants.AccessToken;
                if (token != null && !token.isEmpty())
                    request = request.newBuilder().header("Authorization", token).build();
                return chain.proceed(request);
            }).build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GlobalConstants.gson))
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
