package com.pelnotra.bassbooster.loaders.lists;

import com.pelnotra.bassbooster.dataloaders.AlbumRepository;
import com.pelnotra.bassbooster.models.Album;
import com.pelnotra.bassbooster.util.AppUtils;

import java.util.List;

/**
 * Loads the album list from AlbumRepository.
 */
public class AlbumListLoader {

    public AlbumListLoader() {
    }

    /**
     * The mode argument does not affect the result; this always returns AlbumRepository's full
     * list.
     */
    public List<Album> loadAlbums(int mode) {
        return AlbumRepository.getAll(AppUtils.getAppContext());
    }
}
