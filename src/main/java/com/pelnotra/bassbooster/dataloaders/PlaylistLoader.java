/*
 * Builds the playlist list: optional entries for each smart playlist, then one entry for every
 * stored media store playlist, each with its song count looked up separately.
 */
package com.pelnotra.bassbooster.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelnotra.bassbooster.models.Playlist;
import com.pelnotra.bassbooster.util.MusicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The playlists: with smart lists, first last added, recently played and top tracks (song count
 * -1), then the stored playlists by name with their song counts.
 */
public class PlaylistLoader {

    public static List<Playlist> getPlaylists(Context context, boolean withSmartLists) {
        List<Playlist> playlists = new ArrayList<>();
        if (withSmartLists) {
            // Smart entries follow the SmartPlaylist declaration order and carry their own ids and
            // string-resource names; the -1 count marks that no count was computed.
            for (MusicUtils.SmartPlaylist smart : MusicUtils.SmartPlaylist.values()) {
                playlists.add(new Playlist(smart.id, context.getString(smart.nameResId), -1));
            }
        }
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.PlaylistsColumns.NAME},
                null, null, MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            // Each stored playlist costs one extra count lookup through MusicUtils, so n playlists
            // mean n calls besides this query.
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                playlists.add(new Playlist(id, cursor.getString(1), MusicUtils.getPlaylistSongCount(context, id)));
            }
            cursor.close();
        }
        return playlists;
    }
}
