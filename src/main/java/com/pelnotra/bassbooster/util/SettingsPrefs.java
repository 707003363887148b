/*
 * Reads user settings from the app's default shared preferences, returning fixed defaults when a
 * key is unset. getInstance lazily creates one shared instance. The preferences field is static,
 * so each constructor call replaces it for every instance.
 */
package com.pelnotra.bassbooster.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class SettingsPrefs {
    private static SharedPreferences prefs;
    private static SettingsPrefs instance;

    public SettingsPrefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SettingsPrefs getInstance(Context context) {
        if (instance == null) {
            // Passing the application context keeps the long-lived instance from holding a
            // caller's activity.
            instance = new SettingsPrefs(context.getApplicationContext());
        }
        return instance;
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // The listener is registered on the same default preferences these getters read.
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public boolean isHeadphonePauseEnabled() {
        return prefs.getBoolean("toggle_headphone_pause", true);
    }

    public String getThemeName() {
        return prefs.getString("theme_preference", "light");
    }

    public String getArtistSortOrder() {
        return prefs.getString("artist_sort_order", "artist_key");
    }

    public String getArtistSongSortOrder() {
        return prefs.getString("artist_song_sort_order", "title_key");
    }

    public String getAlbumSortOrder() {
        return prefs.getString("album_sort_order", "album_key");
    }

    public String getAlbumSongSortOrder() {
        // The defaults are column-style sort strings; this one orders by track, then title_key.
        return prefs.getString("album_song_sort_order", "track, title_key");
    }

    public String getSongSortOrder() {
        return prefs.getString("song_sort_order", "title_key");
    }

    public long getLastAddedCutoff() {
        // Returns 0 when no cutoff has been saved.
        return prefs.getLong("last_added_cutoff", 0);
    }
}
