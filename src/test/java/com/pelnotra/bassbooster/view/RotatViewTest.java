package com.pelnotra.bassbooster.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RotatViewTest {

    private float percent = -1;

    /**
     * The bass and virtualizer levels come from the knob: the angle the finger points at, clockwise
     * from the bottom, past a 35-degree dead zone on each side, gives the percent.
     */
    @Test
    public void knobAngleGivesPercentAndDeadZoneGoesToNearerEnd() {
        RotatView knob = new RotatView(RuntimeEnvironment.getApplication());
        knob.layout(0, 0, 200, 200);
        knob.setArc(35);
        knob.setOnChangeListener(new RotatView.OnChangeListener() {
            @Override
            public void onChange(float angle, float percent) {
                RotatViewTest.this.percent = percent;
            }
        });

        touch(knob, 0, 100);   // left: 90 degrees
        assertEquals(55f / 290, percent, 1e-4);
        touch(knob, 100, 0);   // top: 180 degrees, half way
        assertEquals(0.5f, percent, 1e-4);
        touch(knob, 90, 200);  // just left of the bottom, in the dead zone: 0 %
        assertEquals(0f, percent, 1e-4);
        touch(knob, 110, 200); // just right of the bottom: 100 %
        assertEquals(1f, percent, 1e-4);

        knob.setEnabled(false);
        touch(knob, 0, 100);
        assertEquals(1f, percent, 1e-4);
    }

    private static void touch(RotatView view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
