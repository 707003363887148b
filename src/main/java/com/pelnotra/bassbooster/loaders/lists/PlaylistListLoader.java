/*
 * Gives the playlist tab its list through PlaylistLoader, always with smart lists, using the
 * application context from AppUtils.
 */
package com.pelnotra.bassbooster.loaders.lists;

import com.pelnotra.bassbooster.dataloaders.PlaylistLoader;
import com.pelnotra.bassbooster.models.Playlist;
import com.pelnotra.bassbooster.util.AppUtils;

import java.util.List;

/**
 * Loads the playlists, smart lists first, for the playlist tab.
 */
public class PlaylistListLoader {

    public PlaylistListLoader() {
    }

    /**
     * The mode argument does not affect the result.
     */
    public List<Playlist> loadPlaylists(int mode) {
        return PlaylistLoader.getPlaylists(AppUtils.getAppContext(), true);
    }
}
