/*
 * Maps each touch to an angle around the view centre and clamps it into the live arc. It stores
 * the angle, redraws, then reports the angle and its share of the arc to the listener. Drawing
 * rotates the whole canvas by the stored angle, so the image turns without being changed.
 */
package com.pelnotra.bassbooster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A knob: its image turns to the angle the finger points at, counted clockwise from the bottom.
 * setArc leaves a dead zone of arc degrees on each side of the bottom, so the knob turns from
 * offset (0 %) through scale degrees to offset + scale (100 %).
 */
public class RotatView extends ImageView {

    public float scale = 360;
    public float offset = 0;
    private float degree;
    private OnChangeListener changeListener;

    public interface OnChangeListener {
        void onChange(float angle, float percent);
    }

    public RotatView(Context context) {
        super(context);
    }

    public RotatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setArc(float arc) {
        offset = arc;
        // For example, setArc(30) gives offset 30 and scale 300: an angle of 30 reports 0, 180
        // reports 0.5 and 330 reports 1.
        scale = 360 - 2 * arc;
    }

    public void setDegree(float degree) {
        this.degree = degree;
        invalidate();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        changeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Offsets from the centre, with y growing downwards. A touch straight below gives
            // atan2 90, which becomes 0; to the left becomes 90, above 180 and to the right 270.
            // Adding 720 keeps the value positive before %, since Java's % keeps the sign.
            double dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
            // canvas angles run clockwise from the right; the knob counts from the bottom (90)
            float angle = (float) ((Math.toDegrees(Math.atan2(dy, dx)) - 90 + 720) % 360);
            // a point in the dead zone goes to the nearer end
            if (angle < offset) {
                angle = offset;
            } else if (angle > offset + scale) {
                angle = offset + scale;
            }
            setDegree(angle);
            if (changeListener != null) {
                changeListener.onChange(angle, (angle - offset) / scale);
            }
        }
        // Returns true even for events it ignores, such as ACTION_UP, so the rest of the gesture
        // keeps coming here. When disabled it returns false, and the touch goes elsewhere.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(degree, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
