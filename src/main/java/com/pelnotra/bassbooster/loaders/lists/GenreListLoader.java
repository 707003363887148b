package com.pelnotra.bassbooster.loaders.lists;

import com.pelnotra.bassbooster.dataloaders.GenreRepository;
import com.pelnotra.bassbooster.util.AppUtils;

import java.util.List;

/**
 * Loads the genre names as plain strings.
 */
public class GenreListLoader {

    public GenreListLoader() {
    }

    /**
     * The mode argument does not affect the result.
     */
    public List<String> loadGenres(int mode) {
        return GenreRepository.getAll(AppUtils.getAppContext());
    }
}
