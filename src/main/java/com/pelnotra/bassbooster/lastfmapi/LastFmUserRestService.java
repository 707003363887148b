/*
 * Declares form-encoded Retrofit POST calls to the endpoint root: one logs in with a username and
 * password, and one submits a scrobble. Every value is sent as a form field, including the API
 * method name and its signature, and the result arrives through a Callback as an untyped Object.
 */
package com.pelnotra.bassbooster.lastfmapi;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface LastFmUserRestService {

    @FormUrlEncoded
    @POST("/")
    void getUserLoginInfo(@Field("method") String method,
                          @Field("format") String format,
                          @Field("api_key") String apiKey,
                          @Field("api_sig") String apiSig,
                          @Field("username") String username,
                          @Field("password") String password,
                          Callback<Object> callback);

    @FormUrlEncoded
    @POST("/")
    void getScrobbleInfo(@Field("method") String method,
                         @Field("api_key") String apiKey,
                         @Field("api_sig") String apiSig,
                         @Field("sk") String sk,
                         @Field("artist") String artist,
                         @Field("track") String track,
                         @Field("timestamp") long timestamp,
                         Callback<Object> callback);
}
