/*
 * Builds Retrofit implementations of a service interface for an endpoint. The plain variant uses
 * Retrofit's default HTTP client. The authenticated variant wires in an OkHttp client that has a
 * disk cache and a 40-second connect timeout, plus an interceptor that adds cache headers.
 */
package com.pelnotra.bassbooster.lastfmapi;

import android.content.Context;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class RestClientFactory {

    public static <T> T createService(Context context, String endpoint, Class<T> clazz) {
        RestAdapter.Builder builder = new RestAdapter.Builder().setEndpoint(endpoint);
        return builder.build().create(clazz);
    }

    public static <T> T createAuthenticatedService(final Context context, String endpoint, Class<T> clazz) {
        OkHttpClient client = new OkHttpClient();
        // The cache sits in the app's cache directory and is capped at 1024 × 1024 = 1,048,576
        // bytes.
        client.setCache(new Cache(context.getApplicationContext().getCacheDir(), 1024 * 1024));
        client.setConnectTimeout(40, TimeUnit.SECONDS);
        // Runs for every request made through the built service, so each request carries both
        // headers.
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // 60·60·24·7 = 604800 seconds. With max-stale at 31536000 seconds, a cached
                // response up to a year past its expiry may still be accepted.
                int maxAge = 60 * 60 * 24 * 7; // one week
                int maxStale = 60 * 60 * 24 * 365; // one year
                request.addHeader("Cache-Control", String.format("max-age=%d,max-stale=%d", maxAge, maxStale));
                request.addHeader("Connection", "keep-alive");
            }
        };
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setRequestInterceptor(requestInterceptor)
                .setClient(new OkClient(client));

        return builder.build().create(clazz);
    }
}
