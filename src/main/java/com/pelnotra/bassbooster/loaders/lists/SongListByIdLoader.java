/*
 * Returns the songs AlbumSongRepository holds for the given id, using the application context. The
 * mode argument has no effect.
 */
package com.pelnotra.bassbooster.loaders.lists;

import com.pelnotra.bassbooster.dataloaders.AlbumSongRepository;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.util.AppUtils;

import java.util.List;

public class SongListByIdLoader {

    public SongListByIdLoader() {
    }

    public List<Song> loadSongsById(int mode, long id) {
        return AlbumSongRepository.getSongs(AppUtils.getAppContext(), id);
    }
}
