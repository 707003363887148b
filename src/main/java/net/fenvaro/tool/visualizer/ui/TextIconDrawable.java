/*
 * Measures a 24 dp square from the system display density and draws the string at 75 % of that
 * size. The colour is read once from VisualizerUi.colorText at construction, so setupDefaults must
 * run first; an unset colour is 0, which is fully transparent and draws nothing.
 */
package net.fenvaro.tool.visualizer.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * An icon drawn from text: the icon string, centred, in VisualizerUi.colorText.
 */
public class TextIconDrawable extends Drawable {
    private final String icon;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;

    public TextIconDrawable(String icon) {
        this.icon = icon;
        size = (int) (24 * Resources.getSystem().getDisplayMetrics().density);
        paint.setColor(VisualizerUi.colorText);
        paint.setTextSize(size * 0.75f);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // ascent is negative, so moving the baseline by minus the mean of ascent and descent
        // centres the glyphs vertically. With ascent -40 and descent 10, the baseline lies 15 px
        // below the centre.
        canvas.drawText(icon, bounds.exactCenterX(), bounds.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
