/*
 * Holds one artist's id, name, album count and song count; as an expandable item it carries Album
 * children that the list can show beneath it.
 */
package com.pelnotra.bassbooster.models;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One artist, a row of the expandable artist list (type 0) that opens into its albums.
 */
public class Artist extends AbstractExpandableItem<Album> implements MultiItemEntity {

    public final long id;
    public final String name;
    public final int albumCount;
    public final int songCount;

    public Artist(long id, String name, int albumCount, int songCount) {
        this.id = id;
        this.name = name;
        this.albumCount = albumCount;
        this.songCount = songCount;
    }

    @Override
    public int getItemType() {
        // Type 0 marks artist rows, against 1 for their Album rows.
        return 0;
    }
}
