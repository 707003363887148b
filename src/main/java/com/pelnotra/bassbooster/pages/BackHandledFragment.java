/*
 * Base for pages that may take the back key before their activity: a subclass decides in
 * onBackPressed, and onStart registers the page with the activity when its view is on screen.
 */
package com.pelnotra.bassbooster.pages;

import android.support.v4.app.Fragment;

import com.pelnotra.bassbooster.callback.BackHandledInterface;

/**
 * A fragment that gets the back key before its activity. Each time it starts in sight it hands
 * itself to the activity, which must implement BackHandledInterface; a page brought back into
 * sight without starting again is handed over by what brings it (MainActivity.showEqualizer).
 */
public abstract class BackHandledFragment extends Fragment {

    /**
     * @return true when the fragment has handled back.
     */
    public abstract boolean onBackPressed();

    @Override
    public void onStart() {
        super.onStart();
        // The isShown check stops a page that starts while hidden from taking back handling from
        // the visible one; the cast throws ClassCastException when the activity does not implement
        // BackHandledInterface.
        if (getView() != null && getView().isShown()) {
            ((BackHandledInterface) getActivity()).setBackHandledFragment(this);
        }
    }
}
