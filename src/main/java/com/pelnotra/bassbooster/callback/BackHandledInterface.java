/*
 * BackHandledFragment calls this from onStart, passing itself, when its view is on screen.
 */
package com.pelnotra.bassbooster.callback;

import com.pelnotra.bassbooster.pages.BackHandledFragment;

/**
 * Implemented by the activity that asks its current BackHandledFragment first when back is pressed.
 */
public interface BackHandledInterface {

    void setBackHandledFragment(BackHandledFragment fragment);
}
