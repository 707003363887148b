/*
 * Keeps one Last.fm client built for the endpoint stored in the default shared preferences, and
 * rebuilds it when that setting changes. getArtistImages starts an asynchronous artist info
 * request and turns either success or failure into a single result for a LastFmCallback.
 */
package com.pelnotra.bassbooster.lastfmapi;

import android.content.Context;
import android.preference.PreferenceManager;

import com.pelnotra.bassbooster.lastfmapi.callbacks.LastFmCallback;
import com.pelnotra.bassbooster.lastfmapi.models.ArtistRef;
import com.pelnotra.bassbooster.lastfmapi.models.ArtistResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Looks up artist pictures on Last.fm. The address comes from the "lastfm_endpoint" setting,
 * Last.fm's own by default.
 */
public class LastFmApi {

    /**
     * The key under which the default shared preferences hold the endpoint.
     */
    public static final String ENDPOINT_KEY = "lastfm_endpoint";
    private static final String DEFAULT_ENDPOINT = "http://ws.audioscrobbler.com/2.0";

    /**
     * Shared by all callers; get replaces it instead of changing it, since endpoint and
     * restService are final.
     */
    private static LastFmApi instance;

    private final String endpoint;
    private final LastFmRestService restService;

    private LastFmApi(Context context, String endpoint) {
        this.endpoint = endpoint;
        this.restService = RestClientFactory.createService(context, endpoint, LastFmRestService.class);
    }

    /**
     * Made again whenever the setting names another address.
     */
    public static LastFmApi get(Context context) {
        String endpoint = PreferenceManager.getDefaultSharedPreferences(context).getString(ENDPOINT_KEY, DEFAULT_ENDPOINT);
        // Example: with endpoint A cached, a call after the setting becomes B builds a new client,
        // and later calls reuse it while the setting stays B.
        if (instance == null || !instance.endpoint.equals(endpoint)) {
            instance = new LastFmApi(context, endpoint);
        }
        return instance;
    }

    /**
     * Answers on the main thread with the artist's images, or null for an unknown artist or a
     * failed call.
     */
    public void getArtistImages(ArtistRef artist, final LastFmCallback callback) {
        // onStart runs on the caller's thread, before the request is sent.
        callback.onStart();
        restService.getArtistInfo(artist.artistName, new Callback<ArtistResponse>() {
            @Override
            public void success(ArtistResponse artistResponse, Response response) {
                callback.onResult(artistResponse.artist);
            }

            @Override
            public void failure(RetrofitError error) {
                // Any error, network or parsing, ends in null, the same result as an unknown
                // artist, so callers see one outcome for both.
                callback.onResult(null);
            }
        });
    }
}
