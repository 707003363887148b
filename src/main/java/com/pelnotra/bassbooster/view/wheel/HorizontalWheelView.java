/*
 * Touch drags turn an unbounded angle and redraw the view. onDraw projects the marks on the
 * wheel's front half onto the view with a sine, so they crowd towards the edges like marks on a
 * turning cylinder. setDegreesAngle is the single path by which the angle changes, whether from a
 * drag or from a caller, and it always redraws and reports to the listener. The listener's two
 * callbacks are independent: the index one marks the start and end of a drag, and the angle one
 * fires on each move.
 */
package com.pelnotra.bassbooster.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel seen edge-on, turned by dragging sideways. Its angle in degrees is not wrapped, so
 * turns add up past 360 and below 0. Marks sit on the wheel every MARK_STEP degrees; the fixed
 * cursor in the middle is drawn in the active colour.
 */
public class HorizontalWheelView extends View {

    /** The index given to onIndexChanged while the wheel is dragged. */
    private static final int INDEX_DRAGGING = 1;
    /** The index given to onIndexChanged once the wheel comes to rest. */
    private static final int INDEX_IDLE = 0;
    /**
     * Degrees between neighbouring marks; onDraw places marks only at multiples of this value.
     */
    private static final int MARK_STEP = 10;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelListener listener;
    private double degreesAngle;
    private boolean wheelEnable = true;
    private int activeColor = Color.parseColor("#33b5e5");
    private int normalColor = Color.LTGRAY;
    /**
     * The x of the last touch event. Each MOVE turns the wheel by the distance from it and then
     * replaces it.
     */
    private float lastX;

    /**
     * onIndexChanged gets 1 when a drag starts and 0 when the wheel is let go; onAngleChanged gets
     * each new angle.
     */
    public static class WheelListener {

        public void onIndexChanged(int index) {
        }

        public void onAngleChanged(double degreesAngle) {
        }
    }

    public HorizontalWheelView(Context context) {
        super(context);
    }

    public HorizontalWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(WheelListener listener) {
        this.listener = listener;
    }

    public double getDegreesAngle() {
        return degreesAngle;
    }

    /**
     * A caller that sets the angle also gets onAngleChanged back, the same as for a drag.
     */
    public void setDegreesAngle(double degreesAngle) {
        this.degreesAngle = degreesAngle;
        invalidate();
        if (listener != null) {
            listener.onAngleChanged(degreesAngle);
        }
    }

    /**
     * Only gates touch handling: the angle can still be set in code, and nothing is redrawn here.
     */
    public void setWheelEnable(boolean wheelEnable) {
        this.wheelEnable = wheelEnable;
    }

    public void setActiveColor(int activeColor) {
        this.activeColor = activeColor;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!wheelEnable) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                if (listener != null) {
                    listener.onIndexChanged(INDEX_DRAGGING);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // a point on the front of the wheel moves with the finger: the radius is half the
                // width, so dragging across the whole width turns the wheel by 2 radians
                double radians = (event.getX() - lastX) / (getWidth() / 2.0);
                lastX = event.getX();
                // Subtracting makes a drag to the right lower the angle, and onDraw then moves the
                // marks right with the finger. With a width of 720, a 360 px drag is 1 radian,
                // about 57.3 degrees less.
                setDegreesAngle(degreesAngle - Math.toDegrees(radians));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onIndexChanged(INDEX_IDLE);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, radius = getWidth() / 2f;
        float top = getHeight() * 0.25f, bottom = getHeight() * 0.75f;
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(normalColor);
        // the marks on the front half of the wheel, from the first one left of the view's edge
        double first = Math.ceil((degreesAngle - 90) / MARK_STEP) * MARK_STEP;
        for (double mark = first; mark < degreesAngle + 90; mark += MARK_STEP) {
            float x = cx + radius * (float) Math.sin(Math.toRadians(mark - degreesAngle));
            canvas.drawLine(x, top, x, bottom, paint);
        }
        paint.setColor(activeColor);
        canvas.drawLine(cx, 0, cx, getHeight(), paint);
    }
}
