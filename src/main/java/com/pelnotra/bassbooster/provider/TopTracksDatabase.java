/*
 * Counts plays per song id in a SQLite table, shared through one helper built on the application
 * context. increasePlayCount creates a song's row at zero when it is missing and then adds one.
 * query lists the ids by count.
 */
package com.pelnotra.bassbooster.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * How often each song was played.
 */
public class TopTracksDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "songplaycount";
    private static TopTracksDatabase instance;

    private TopTracksDatabase(Context context) {
        super(context, "songplaycount.db", null, 1);
    }

    public static synchronized TopTracksDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new TopTracksDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An INTEGER PRIMARY KEY column is the rowid, so each song id has exactly one row.
        db.execSQL("CREATE TABLE " + TABLE + " (songid INTEGER PRIMARY KEY, playcount INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void increasePlayCount(long songId) {
        SQLiteDatabase db = getWritableDatabase();
        // With these two steps, first and later plays take the same path. A new song goes from no
        // row to 0 and then to 1. A song already at 4 skips the insert and goes to 5.
        db.execSQL("INSERT OR IGNORE INTO " + TABLE + " (songid, playcount) VALUES (?, 0)", new Object[]{songId});
        db.execSQL("UPDATE " + TABLE + " SET playcount = playcount + 1 WHERE songid = ?", new Object[]{songId});
    }

    /**
     * The song ids, the most played first, at most limit of them.
     */
    public Cursor query(int limit) {
        // Songs with equal counts come back in no fixed order. limit becomes the LIMIT text, so 10
        // gives at most ten ids. The caller closes the cursor.
        return getReadableDatabase().query(TABLE, new String[]{"songid"}, null, null, null, null,
                "playcount DESC", String.valueOf(limit));
    }

    public void remove(long songId) {
        getWritableDatabase().delete(TABLE, "songid = ?", new String[]{String.valueOf(songId)});
    }
}
