/*
 * Keeps one row per played song in a SQLite table, replaces that row each time the song is played
 * again, and lists the ids newest first. One helper built on the application context is shared
 * through getInstance. The schema is at version 1 and onUpgrade does nothing, so raising the
 * version without changing onUpgrade keeps the old table as it is.
 */
package com.pelnotra.bassbooster.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The songs played, each with the time it was last played.
 */
public class RecentSongsDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "recenthistory";
    private static RecentSongsDatabase instance;

    private RecentSongsDatabase(Context context) {
        super(context, "recenthistory.db", null, 1);
    }

    public static synchronized RecentSongsDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is stored instead of the caller's, so the shared helper does
            // not hold on to an activity.
            instance = new RecentSongsDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * songid is not the rowid, so a replayed song's new row takes the highest rowid and plays in
     * the same millisecond keep the order they were made in.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (songid INTEGER NOT NULL UNIQUE, timeplayed INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addSongId(long songId) {
        ContentValues values = new ContentValues(2);
        values.put("songid", songId);
        values.put("timeplayed", System.currentTimeMillis());
        // CONFLICT_REPLACE deletes the song's old row, found through the UNIQUE songid, and
        // inserts a new one. Example: 5 played at t=100, then 7 at t=100, then 5 at t=200 makes
        // query give 5 then 7. Without the replay of 5, both rows have t=100 and 7's higher rowid
        // puts it first.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The song ids, the last played first; limit is SQL's LIMIT, null for all.
     */
    public Cursor query(String limit) {
        // limit is the text SQLiteDatabase.query expects, for example "20". The caller owns the
        // cursor and closes it.
        return getReadableDatabase().query(TABLE, new String[]{"songid"}, null, null, null, null,
                "timeplayed DESC, rowid DESC", limit);
    }

    public void remove(long songId) {
        // Removing an id that has no row changes nothing.
        getWritableDatabase().delete(TABLE, "songid = ?", new String[]{String.valueOf(songId)});
    }
}
