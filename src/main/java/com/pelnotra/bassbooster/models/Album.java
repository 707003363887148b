/*
 * Holds one album's media store id, title, artist and song count, and tells the multi-type adapter
 * that it is an album row.
 */
package com.pelnotra.bassbooster.models;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One album; in the expandable artist list it is the row under its artist (type 1).
 */
public class Album implements MultiItemEntity {

    public final long id;
    public final String title;
    public final String artist;
    public final int songCount;

    public Album(long id, String title, String artist, int songCount) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.songCount = songCount;
    }

    @Override
    public int getItemType() {
        // Must differ from Artist's type 0, because the adapter picks the row layout by this
        // number.
        return 1;
    }
}
