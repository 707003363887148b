package com.pelnotra.bassbooster.loaders.lists;

import com.pelnotra.bassbooster.dataloaders.ArtistRepository;
import com.pelnotra.bassbooster.models.Artist;
import com.pelnotra.bassbooster.util.AppUtils;

import java.util.List;

/**
 * Loads every artist from ArtistRepository using the application context.
 */
public class ArtistListLoader {

    public ArtistListLoader() {
    }

    /**
     * The mode argument does not affect the result; this always returns the full artist list.
     */
    public List<Artist> loadArtists(int mode) {
        return ArtistRepository.getAll(AppUtils.getAppContext());
    }
}
