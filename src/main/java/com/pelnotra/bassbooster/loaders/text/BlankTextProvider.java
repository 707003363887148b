/*
 * Supplies an empty string as the text for every section number.
 */
package com.pelnotra.bassbooster.loaders.text;

public class BlankTextProvider {

    public String getText(int section) {
        return "";
    }
}
