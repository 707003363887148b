/*
 * Carries the list position of the preset row marked for deletion.
 */
package com.pelnotra.bassbooster.listener;

/**
 * A long press on a preset row asks to delete it.
 */
public interface OnPresetDeleteListener {
    void onPresetDelete(int position);
}
