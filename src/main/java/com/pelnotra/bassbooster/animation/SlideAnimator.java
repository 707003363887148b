/*
 * Sets a ViewAnimator's in and out animations to a 300 ms horizontal slide, then moves it on to
 * its next child.
 */
package com.pelnotra.bassbooster.animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

/**
 * Slides a ViewAnimator (the main screen's flipper) to its next child.
 */
public class SlideAnimator {

    private static final long DURATION = 300;

    public enum Direction {
        /** The next child comes in from the right while the current one leaves to the left. */
        RIGHT_LEFT
    }

    public static void animate(ViewAnimator viewAnimator, Direction direction) {
        // Offsets are fractions of the parent's width: the incoming child starts one full width to
        // the right (1f) and ends at 0, with no vertical move.
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);
        // The outgoing child moves from 0 to one full width to the left (-1f), so both children
        // travel in step over the same duration.
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);
        in.setDuration(DURATION);
        out.setDuration(DURATION);
        // The animations must be set before showNext, which reads them for this switch; they stay
        // set on the animator for later child changes until replaced.
        viewAnimator.setInAnimation(in);
        viewAnimator.setOutAnimation(out);
        viewAnimator.showNext();
    }
}
