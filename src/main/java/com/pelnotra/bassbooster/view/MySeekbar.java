/*
 * Makes a vertical bar from a horizontal SeekBar by swapping width and height when measuring and
 * sizing, and by turning the canvas before the parent draws. Touches are handled here, and
 * SeekBar's own touch handling, which reads x, is never called. The start and stop tracking calls
 * go to the stored listener by hand.
 */
package com.pelnotra.bassbooster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A vertical SeekBar: the bar is drawn turned a quarter left, so the minimum is at the bottom and
 * the maximum at the top, and a touch sets the progress from its height.
 */
public class MySeekbar extends SeekBar {

    /**
     * Kept here so onTouchEvent can send the tracking callbacks itself.
     */
    private OnSeekBarChangeListener changeListener;

    public MySeekbar(Context context) {
        super(context);
    }

    public MySeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent is given the sizes swapped, so it lays out its track and thumb along the
        // view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are swapped going in and the measured size is swapped coming out. Example: a
        // view given 40 wide by 300 high is measured as a bar 300 long, then reported as 40 by
        // 300.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // After the translate and the turn, a point (x, y) of the bar is drawn at (y, height - x).
        // So progress 0 lands at the bottom and max at the top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        changeListener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar does not take the touch, and the touch goes to its parent instead.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (changeListener != null) {
                    changeListener.onStartTrackingTouch(this);
                }
                setProgressFromY(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                setProgressFromY(event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setProgressFromY(event.getY());
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                break;
        }
        // Every action is taken, so the whole gesture comes to this view.
        return true;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // the thumb is placed for the turned bar only when the size is reported again
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    private void setProgressFromY(float y) {
        // Example: with max 100 and height 300, a touch at y=75 gives 100 - 25 = 75. y=0 at the
        // top gives 100 and y=300 at the bottom gives 0. A finger above or below the bar gives a
        // value outside 0..max, which SeekBar clamps.
        setProgress(getMax() - (int) (getMax() * y / getHeight()));
    }
}
