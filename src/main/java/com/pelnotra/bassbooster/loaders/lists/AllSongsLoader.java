/*
 * Returns every song from SongLoader through the application context. The mode argument does not
 * change the result.
 */
package com.pelnotra.bassbooster.loaders.lists;

import com.pelnotra.bassbooster.dataloaders.SongLoader;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.util.AppUtils;

import java.util.List;

public class AllSongsLoader {

    public AllSongsLoader() {
    }

    public List<Song> loadAllSongs(int mode) {
        return SongLoader.getAllSongs(AppUtils.getAppContext());
    }
}
