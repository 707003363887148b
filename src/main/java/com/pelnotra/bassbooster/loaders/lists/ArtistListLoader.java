package com.pelnotra.bassbooster.loaders.lists;

import com.pelnotra.bassbooster.dataloaders.ArtistRepository;
import com.pelnotra.bassbooster.models.Album;
import com.pelnotra.bassbooster.util.AppUtils;

import java.util.List;

/**
 * Loads the artist list from ArtistRepository, which returns Album items.
 */
public class ArtistListLoader {

    public ArtistListLoader() {
    }

    /**
     * The mode argument does not affect the result; this always returns ArtistRepository's full
     * list.
     */
    public List<Album> loadArtists(int mode) {
        return ArtistRepository.getAll(AppUtils.getAppContext());
    }
}
