/*
 * Holds a Last.fm session key and user name, filled either by Gson or by load from the private
 * Lastfm SharedPreferences file.
 */
package com.pelnotra.bassbooster.lastfmapi.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;

public class LastFmSession {

    @SerializedName("key")
    public String key;

    @SerializedName("name")
    public String name;

    public static LastFmSession load(Context context) {
        SharedPreferences sp = context.getSharedPreferences("Lastfm", Context.MODE_PRIVATE);
        LastFmSession session = new LastFmSession();

        session.key = sp.getString("key", null);
        session.name = sp.getString("name", null);

        // Returns null unless both strings were stored, so a non-null result always has key and
        // name set.
        return session.key != null && session.name != null ? session : null;
    }
}
