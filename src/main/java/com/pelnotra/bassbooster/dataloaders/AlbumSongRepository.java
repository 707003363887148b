/*
 * Lists one album's songs from the media store by album id, in the album song sort order from
 * SettingsPrefs.
 */
package com.pelnotra.bassbooster.dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.util.SettingsPrefs;

import java.util.List;

/**
 * The songs of one album, in the album song sort order of the settings.
 */
public class AlbumSongRepository {

    public static List<Song> getSongs(Context context, long albumId) {
        // The album id goes in as a bound selection argument, converted to its string form.
        return SongLoader.readSongs(SongLoader.queryMediaStore(context, MediaStore.Audio.Media.ALBUM_ID + " = ?",
                new String[]{String.valueOf(albumId)}, SettingsPrefs.getInstance(context).getAlbumSongSortOrder()));
    }
}
