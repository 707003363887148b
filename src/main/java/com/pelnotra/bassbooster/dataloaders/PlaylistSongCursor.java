/*
 * Builds an in-memory cursor of the current play queue. It reads every song of the external media
 * store into a map by id, then adds one row per queue id in queue order. The rows are fixed when
 * the object is made, so a changed queue needs a new instance.
 */
package com.pelnotra.bassbooster.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import com.pelnotra.bassbooster.MusicPlayer;

import java.util.HashMap;

/**
 * The play queue's songs in queue order, with the columns id, title, artist, album id, album,
 * duration, track, artist id, data.
 */
public class PlaylistSongCursor extends CursorWrapper {

    /**
     * This array is the row layout: makeCursor copies columns by position and the MatrixCursor
     * uses the same names, so both ends agree.
     */
    private static final String[] COLUMNS = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.DATA};

    public PlaylistSongCursor(Context context) {
        super(makeCursor(context));
    }

    /**
     * One row for each queue entry, so that a song queued twice shows twice and row i is queue
     * position i, as the queue panel's taps, moves and removals take it.
     */
    private static Cursor makeCursor(Context context) {
        // Keyed by song id, so each queue entry finds its row in one lookup instead of a scan.
        HashMap<Long, Object[]> rowsById = new HashMap<>();
        Cursor songs = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                COLUMNS, null, null, null);
        if (songs != null) {
            while (songs.moveToNext()) {
                Object[] row = new Object[COLUMNS.length];
                for (int i = 0; i < row.length; i++) {
                    // Every value is copied as a string, whatever its column type.
                    row[i] = songs.getString(i);
                }
                rowsById.put(songs.getLong(0), row);
            }
            songs.close();
        }
        MatrixCursor queue = new MatrixCursor(COLUMNS);
        // Example: queue 7, 3, 7 gives rows 7, 3, 7; a queue id missing from the media store adds
        // no row, and every later row moves up one place.
        for (long id : MusicPlayer.getQueue()) {
            if (rowsById.containsKey(id)) {
                queue.addRow(rowsById.get(id));
            }
        }
        return queue;
    }
}
