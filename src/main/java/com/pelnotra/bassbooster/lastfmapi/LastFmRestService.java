/*
 * Declares Retrofit GET calls that fetch artist or album info as JSON from the endpoint root.
 * Neither call returns a value: each passes its parsed result to the given Callback, and the album
 * result is left untyped as Object.
 */
package com.pelnotra.bassbooster.lastfmapi;

import com.pelnotra.bassbooster.lastfmapi.models.ArtistResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

public interface LastFmRestService {

    @GET("/?method=artist.getinfo&api_key=YOUR_LASTFM_API_KEY&format=json")
    @Headers({"Cache-Control: public"})
    void getArtistInfo(@Query("artist") String artist, Callback<ArtistResponse> callback);

    @GET("/?method=album.getinfo&api_key=YOUR_LASTFM_API_KEY&format=json")
    @Headers({"Cache-Control: public"})
    void getAlbumInfo(@Query("artist") String artist, @Query("album") String album, Callback<Object> callback);
}
