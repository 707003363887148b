/*
 * Stores equalizer presets in an SQLite table and seeds nine built-in rows when the database is
 * first created. Each row holds a name and five band columns. loadPresets turns the rows into
 * Preset objects in id order, so the built-ins come first and user presets follow in the order
 * they were saved. insertPreset, deletePreset and renamePreset each work on one row by id.
 */
package com.pelnotra.bassbooster.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnotra.bassbooster.models.Preset;

import java.util.ArrayList;
import java.util.List;

/**
 * The equalizer presets: a few built in, and those the user saves. Values are the five band
 * levels as EqualizerFragment keeps them (bar progress minus 1500).
 */
public class PresetDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "presets";

    /**
     * Each row is the name, then the five band values, in the order of the INSERT's placeholders;
     * Classical's -200 for band3, for example, is bar progress 1300.
     */
    private static final Object[][] BUILT_IN = {
            {"Normal", 300, 0, 0, 0, 300},
            {"Classical", 500, 300, -200, 400, 400},
            {"Dance", 600, 0, 200, 400, 100},
            {"Flat", 0, 0, 0, 0, 0},
            {"Heavy Metal", 400, 100, 900, 300, 0},
            {"Hip Hop", 500, 300, 0, 100, 300},
            {"Jazz", 400, 200, -200, 200, 500},
            {"Pop", -100, 200, 500, 100, -200},
            {"Rock", 500, 300, -100, 300, 500},
    };

    public PresetDatabase(Context context) {
        super(context, "presets.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database file is first created, so the built-ins get ids 1 to 9 in
        // array order and are not added again later.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                + " band1 INTEGER, band2 INTEGER, band3 INTEGER, band4 INTEGER, band5 INTEGER)");
        for (Object[] row : BUILT_IN) {
            db.execSQL("INSERT INTO " + TABLE + " (name, band1, band2, band3, band4, band5) VALUES (?, ?, ?, ?, ?, ?)", row);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Preset> loadPresets() {
        List<Preset> presets = new ArrayList<>();
        // With all columns selected, indices follow table order: 0 is _id, 1 the name, 2 to 6
        // band1 to band5.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            Preset preset = new Preset();
            preset.setId(cursor.getInt(0));
            preset.setName(cursor.getString(1));
            preset.setValues(new int[]{cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6)});
            presets.add(preset);
        }
        cursor.close();
        return presets;
    }

    /**
     * Returns the new preset's id, or -1 when it could not be stored.
     */
    public int insertPreset(Preset preset) {
        ContentValues values = new ContentValues();
        values.put("name", preset.getName());
        int[] bands = preset.getValues();
        // Column names come from the array index, so five values fill band1 to band5; a longer
        // array names a column the table lacks and the insert returns -1, while a shorter one
        // leaves later bands NULL, read back as 0.
        for (int i = 0; i < bands.length; i++) {
            values.put("band" + (i + 1), bands[i]);
        }
        // SQLiteDatabase.insert returns the new row id as a long, or -1 on failure; it is narrowed
        // to int to match Preset ids.
        return (int) getWritableDatabase().insert(TABLE, null, values);
    }

    public void deletePreset(int id) {
        // An id with no row deletes nothing and raises no error.
        getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void renamePreset(int id, String name) {
        ContentValues values = new ContentValues(1);
        values.put("name", name);
        getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
    }
}
