/*
 * Wraps a cursor and presents its rows in a caller-given sequence of IDs instead of the cursor's
 * own order. The constructor scans the wrapped cursor once, mapping each row's ID column value to
 * its row position. It then walks the requested order and records the matching positions,
 * collecting IDs that have no row for getIds. Moving this cursor translates the requested position
 * through that list and moves the wrapped cursor, so every column getter just reads the wrapped
 * cursor's current row. Closing this cursor also closes the wrapped one.
 */
package com.pelnotra.bassbooster.dataloaders;

import android.database.AbstractCursor;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderedCursor extends AbstractCursor {

    private final Cursor cursor;
    private ArrayList<Integer> positions;
    private ArrayList<Object> extras;
    /**
     * Row position keyed by ID; entries are removed as they are matched, so each row is used at
     * most once.
     */
    private HashMap<Long, Integer> idToPosition;
    private ArrayList<Long> ids;

    public OrderedCursor(final Cursor cursor, final long[] order, final String column, final List<? extends Object> extras) {
        if (cursor == null) {
            throw new IllegalArgumentException("Non-null cursor is needed");
        }
        this.cursor = cursor;
        this.ids = buildOrder(order, column, extras);
    }

    // Maps the given order onto cursor positions; returns the IDs the cursor does not contain
    private ArrayList<Long> buildOrder(final long[] order, final String column, final List<? extends Object> extras) {
        final ArrayList<Long> noMatch = new ArrayList<>();
        this.positions = new ArrayList<>(this.cursor.getCount());

        this.extras = new ArrayList<>();
        this.idToPosition = new HashMap<>(this.cursor.getCount());
        final int idIndex = this.cursor.getColumnIndex(column);

        // When the wrapped cursor is empty nothing is matched and the order IDs are not reported
        // as missing, so getIds returns an empty list.
        if (this.cursor.moveToFirst()) {
            do {
                // If two rows share an ID, the later row's position overwrites the earlier one in
                // the map.
                this.idToPosition.put(this.cursor.getLong(idIndex), this.cursor.getPosition());
            } while (this.cursor.moveToNext());
            for (int i = 0; order != null && i < order.length; i++) {
                final long id = order[i];
                if (this.idToPosition.containsKey(id)) {
                    this.positions.add(this.idToPosition.get(id));
                    // Removing the match means a repeated ID in the order, e.g. [3, 3], yields one
                    // row for the first 3 and puts the second 3 into the no-match list.
                    this.idToPosition.remove(id);
                    if (extras != null) {
                        // Extras are indexed by the position i in the order, so a non-null extras
                        // list must be at least as long as the order array.
                        this.extras.add(extras.get(i));
                    }
                } else {
                    noMatch.add(id);
                }
            }
            this.cursor.moveToFirst();
        }

        return noMatch;
    }

    public ArrayList<Long> getIds() {
        return this.ids;
    }

    @Override
    public void close() {
        this.cursor.close();
        super.close();
    }

    @Override
    public int getCount() {
        // Counts only matched IDs, so rows of the wrapped cursor whose IDs were not requested are
        // hidden.
        return this.positions.size();
    }

    @Override
    public String[] getColumnNames() {
        return this.cursor.getColumnNames();
    }

    @Override
    public String getString(final int column) {
        return this.cursor.getString(column);
    }

    @Override
    public short getShort(final int column) {
        return this.cursor.getShort(column);
    }

    @Override
    public int getInt(final int column) {
        return this.cursor.getInt(column);
    }

    @Override
    public long getLong(final int column) {
        return this.cursor.getLong(column);
    }

    @Override
    public float getFloat(final int column) {
        return this.cursor.getFloat(column);
    }

    @Override
    public double getDouble(final int column) {
        return this.cursor.getDouble(column);
    }

    @Override
    public boolean isNull(final int column) {
        return this.cursor.isNull(column);
    }

    @Override
    public boolean onMove(final int oldPosition, final int newPosition) {
        // Rejecting out-of-range positions keeps positions.get from throwing and reports the move
        // as failed.
        if (newPosition < 0 || newPosition >= this.getCount()) {
            return false;
        }
        this.cursor.moveToPosition(this.positions.get(newPosition));
        return true;
    }
}
