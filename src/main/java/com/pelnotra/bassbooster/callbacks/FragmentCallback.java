/*
 * Three no-argument notifications: song metadata changed, a general refresh, and playlist contents
 * changed.
 */
package com.pelnotra.bassbooster.callbacks;

/**
 * The calls MusicActivity passes on from the playback service's broadcasts.
 */
public interface FragmentCallback {

    void onMetaChanged();

    void onRefresh();

    void onPlaylistChanged();
}
