/*
 * Builds the 300 ms scale and fade animations used by popups. Both enable fill-after, so the view
 * keeps its final scale or full opacity when the animation ends instead of snapping back.
 */
package com.pelnotra.bassbooster.popup;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class PopupAnimations {

    public static Animation createScaleAnimation(float scaleXFromValue, float scaleXToValue, float scaleYFromValue, float scaleYToValue, int pivotXDeltaType, float pivotXDeltaValue, int pivotYDeltaType, float pivotYDeltaValue) {
        Animation animation = new ScaleAnimation(scaleXFromValue, scaleXToValue, scaleYFromValue, scaleYToValue, pivotXDeltaType, pivotXDeltaValue, pivotYDeltaType, pivotYDeltaValue);
        animation.setDuration(300);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);

        return animation;
    }

    public static Animation createFadeAnimation() {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(300);
        // The accelerating curve makes opacity change slowly at first and faster near the end.
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setFillEnabled(true);
        animation.setFillAfter(true);

        return animation;
    }

}
