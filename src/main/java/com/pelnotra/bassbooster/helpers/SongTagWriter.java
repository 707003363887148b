/*
 * Updates the title, album and artist columns of one song's media store row, which it finds by the
 * song's id.
 */
package com.pelnotra.bassbooster.helpers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

/**
 * Writes a song's new title, album and artist into its media store row, where the library reads
 * them.
 */
public class SongTagWriter {

    private final Context context;

    public SongTagWriter(Context context) {
        this.context = context;
    }

    public void updateSong(int id, String title, String album, String artist, String path) {
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        // The target is the external audio URI with the id appended, so one row is matched, or
        // none for an unknown id; only the media store row is written here.
        context.getContentResolver().update(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), values, null, null);
    }
}
