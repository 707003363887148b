/*
 * Reads every artist of the external media store into Artist objects, ordered by the artist sort
 * order from SettingsPrefs.
 */
package com.pelnotra.bassbooster.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelnotra.bassbooster.models.Artist;
import com.pelnotra.bassbooster.util.SettingsPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * The artists of the media store, in the artist sort order of the settings.
 */
public class ArtistRepository {

    public static List<Artist> getAll(Context context) {
        List<Artist> artists = new ArrayList<>();
        // Projection order is the read order below: 0 id, 1 name, 2 album count, 3 track count,
        // matching the Artist constructor.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
                        MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS},
                null, null, SettingsPrefs.getInstance(context).getArtistSortOrder());
        // A null cursor gives an empty list; otherwise the cursor is closed once every row is
        // read.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                artists.add(new Artist(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3)));
            }
            cursor.close();
        }
        return artists;
    }
}
