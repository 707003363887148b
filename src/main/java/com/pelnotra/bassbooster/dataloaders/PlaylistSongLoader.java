/*
 * Reads the members of one media store playlist as songs, music files only, in the playlist's play
 * order.
 */
package com.pelnotra.bassbooster.dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.pelnotra.bassbooster.models.Song;

import java.util.List;

/**
 * The songs of one stored playlist, in its play order.
 */
public class PlaylistSongLoader {

    public static List<Song> getSongs(Context context, long playlistId) {
        // AUDIO_ID stands first instead of the member row's own _id, so the first column is the
        // song's media store id; rows not flagged as music, or with an empty title, are left out.
        return SongLoader.readSongs(context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TRACK,
                        MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.AudioColumns.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.TITLE + " != ''",
                null, MediaStore.Audio.Playlists.Members.PLAY_ORDER));
    }
}
