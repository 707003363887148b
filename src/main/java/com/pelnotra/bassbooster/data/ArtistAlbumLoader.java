/*
 * Queries the media store's albums for one artist and turns the cursor rows into Album objects;
 * the same projection and reader also serve the full album list.
 */
package com.pelnotra.bassbooster.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelnotra.bassbooster.models.Album;
import com.pelnotra.bassbooster.util.SettingsPrefs;

import java.util.ArrayList;

/**
 * The albums one artist has songs on.
 */
public class ArtistAlbumLoader {

    /**
     * Order matters: readAlbums reads by index, 0 id, 1 title, 2 artist, 3 song count, matching
     * the Album constructor.
     */
    public static final String[] PROJECTION = new String[]{MediaStore.Audio.Albums._ID,
            MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.NUMBER_OF_SONGS};

    public static ArrayList<Album> getAlbumsForArtist(Context context, long artistId) {
        // The sort order string comes from SettingsPrefs, so the user's album sort applies here as
        // in the full album list.
        return readAlbums(context.getContentResolver().query(MediaStore.Audio.Artists.Albums.getContentUri("external", artistId),
                PROJECTION, null, null, SettingsPrefs.getInstance(context).getAlbumSortOrder()));
    }

    /**
     * Reads a cursor with the columns of PROJECTION, and closes it.
     */
    public static ArrayList<Album> readAlbums(Cursor cursor) {
        ArrayList<Album> albums = new ArrayList<>();
        // A null cursor, which a failed query may return, gives an empty list rather than an
        // error.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                albums.add(new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3)));
            }
            cursor.close();
        }
        return albums;
    }
}
