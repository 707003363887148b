/*
 * Chooses a song source by navigation key and returns its songs: last added, recent, top tracks,
 * or one playlist by id. Recent and top tracks are first selected by a SongListLoader and then
 * turned into Song objects by SongLoader.readSongs. The other two sources call their loaders
 * directly.
 */
package com.pelnotra.bassbooster.loaders.lists;

import com.pelnotra.bassbooster.dataloaders.PlaylistSongLoader;
import com.pelnotra.bassbooster.dataloaders.LastAddedLoader;
import com.pelnotra.bassbooster.dataloaders.SongLoader;
import com.pelnotra.bassbooster.dataloaders.SongListLoader;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.util.AppUtils;

import java.util.List;

public class PlaylistNavigator {

    // Returns null for an unknown key
    public List<Song> loadList(int mode, String key, long id) {

        List<Song> selected = null;
        // key must not be null because equals is called on it. mode is ignored, and id is used
        // only for navigate_playlist.
        if (key.equals("navigate_playlist_lastadded")) {
            selected = LastAddedLoader.getSongs(AppUtils.getAppContext());
        } else if (key.equals("navigate_playlist_recent")) {
            SongListLoader songListLoader = new SongListLoader(AppUtils.getAppContext(), SongListLoader.SourceType.RecentSongs);
            selected = SongLoader.readSongs(songListLoader.loadSelected());
        } else if (key.equals("navigate_playlist_toptracks")) {
            SongListLoader songListLoader = new SongListLoader(AppUtils.getAppContext(), SongListLoader.SourceType.TopTracks);
            selected = SongLoader.readSongs(songListLoader.loadSelected());
        } else if (key.equals("navigate_playlist")) {
            selected = PlaylistSongLoader.getSongs(AppUtils.getAppContext(), id);
        }

        return selected;
    }
}
