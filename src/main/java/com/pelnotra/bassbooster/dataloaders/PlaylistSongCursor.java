package com.pelnotra.bassbooster.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.provider.MediaStore;

import com.pelnotra.bassbooster.MusicPlayer;

/**
 * The play queue's songs in queue order, with the columns id, title, artist, album id, album,
 * duration, track, artist id, data.
 */
public class PlaylistSongCursor extends CursorWrapper {

    public PlaylistSongCursor(Context context) {
        super(makeCursor(context));
    }

    private static Cursor makeCursor(Context context) {
        long[] queue = MusicPlayer.getQueue();
        StringBuilder where = new StringBuilder(MediaStore.Audio.Media._ID + " IN (");
        for (int i = 0; i < queue.length; i++) {
            where.append(i > 0 ? "," : "").append(queue[i]);
        }
        where.append(")");
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.ARTIST_ID,
                        MediaStore.Audio.Media.DATA},
                where.toString(), null, null);
        return new OrderedCursor(cursor, queue, MediaStore.Audio.Media._ID, null);
    }
}
