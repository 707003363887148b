package com.pelnotra.bassbooster.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public class DrawableUtils {
    /**
     * The tint is set on the object returned by DrawableCompat.wrap. Callers must use the return
     * value rather than the argument.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList color) {
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, color);
        return wrappedDrawable;
    }
}
