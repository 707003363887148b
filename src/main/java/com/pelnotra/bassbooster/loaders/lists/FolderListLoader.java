package com.pelnotra.bassbooster.loaders.lists;

import com.pelnotra.bassbooster.dataloaders.PlaylistLoader;
import com.pelnotra.bassbooster.models.Playlist;
import com.pelnotra.bassbooster.util.AppUtils;

import java.util.List;

/**
 * Loads playlists for the folder list screen.
 */
public class FolderListLoader {

    public FolderListLoader() {
    }

    /**
     * The mode argument does not affect the result.
     */
    public List<Playlist> loadFolders(int mode) {
        return PlaylistLoader.getPlaylists(AppUtils.getAppContext(), true);
    }
}
