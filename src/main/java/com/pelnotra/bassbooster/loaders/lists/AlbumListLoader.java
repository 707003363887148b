package com.pelnotra.bassbooster.loaders.lists;

import com.pelnotra.bassbooster.dataloaders.AlbumRepository;
import com.pelnotra.bassbooster.models.Album2;
import com.pelnotra.bassbooster.util.AppUtils;

import java.util.List;

/**
 * Loads every album item from AlbumRepository using the application context.
 */
public class AlbumListLoader {

    public AlbumListLoader() {
    }

    /**
     * The mode argument does not affect the result; this always returns the full album list.
     */
    public List<Album2> loadAlbums(int mode) {
        return AlbumRepository.getAll(AppUtils.getAppContext());
    }
}
