/*
 * setDegree stores the angle and invalidates, so onDraw rebuilds the slice path on every draw. One
 * Path and one RectF are reused, so nothing is allocated while drawing.
 */
package com.pelnotra.bassbooster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows only the sector of its image swept clockwise from the bottom through
 * setDegree degrees; 360 shows all of it.
 */
public class ArcProgressView extends ImageView {

    private float degree = 360;
    private final Path path = new Path();
    private final RectF oval = new RectF();

    public ArcProgressView(Context context) {
        super(context);
    }

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArcProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDegree(float degree) {
        this.degree = degree;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (degree >= 360) {
            super.onDraw(canvas);
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // the oval reaches past the corners so the sector covers the whole image
        float radius = (float) Math.hypot(cx, cy);
        // For a 200 by 100 view: cx=100, cy=50 and radius is about 111.8. The oval then runs from
        // (-11.8, -61.8) to (211.8, 161.8), so all four corners lie inside it.
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        path.reset();
        path.moveTo(cx, cy);
        // 90 degrees is straight down in canvas angles
        path.arcTo(oval, 90, degree);
        // close draws the second radius back to the centre, which makes the path a pie slice. A
        // degree of 90 shows the bottom-left quarter.
        path.close();
        // save and restore keep the clip to this one draw.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
