package com.pelnotra.bassbooster.interfaces;

/**
 * An adapter that names the index section of each position.
 */
public interface Indexable {
    String getSectionName(int position);
}
