/*
 * Builds the recent-songs list in two steps: SongListLoader selects the RecentSongs source, then
 * SongLoader.readSongs turns that selection into Song objects. The mode argument is not used.
 */
package com.pelnotra.bassbooster.loaders.lists;

import com.pelnotra.bassbooster.dataloaders.SongListLoader;
import com.pelnotra.bassbooster.dataloaders.SongLoader;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.util.AppUtils;

import java.util.List;

public class RecentSongsLoader {

    public RecentSongsLoader() {
    }

    public List<Song> loadRecentSongs(int mode) {
        SongListLoader songListLoader = new SongListLoader(AppUtils.getAppContext(), SongListLoader.SourceType.RecentSongs);
        return SongLoader.readSongs(songListLoader.loadSelected());
    }
}
