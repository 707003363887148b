package com.pelnotra.bassbooster.loaders.lists;

import com.pelnotra.bassbooster.dataloaders.FolderRepository;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.util.AppUtils;

import java.util.List;

/**
 * Loads songs from FolderRepository by a string key rather than a numeric id.
 */
public class SongListByKeyLoader {

    public SongListByKeyLoader() {
    }

    /**
     * The mode argument does not affect the result; only key is passed through.
     */
    public List<Song> loadSongsByKey(int mode, String key) {
        return FolderRepository.getSongs(AppUtils.getAppContext(), key);
    }
}
