/*
 * Reports the list position of the preset row that was tapped.
 */
package com.pelnotra.bassbooster.listener;

public interface OnPresetClickListener {
    void onPresetClick(int position);
}
