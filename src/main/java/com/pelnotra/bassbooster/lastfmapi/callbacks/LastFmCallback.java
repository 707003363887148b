package com.pelnotra.bassbooster.lastfmapi.callbacks;

import com.pelnotra.bassbooster.lastfmapi.models.ImageList;

/**
 * Listener told when an image lookup starts and when its ImageList result arrives.
 */
public interface LastFmCallback {

    void onStart();

    void onResult(ImageList imageList);
}
