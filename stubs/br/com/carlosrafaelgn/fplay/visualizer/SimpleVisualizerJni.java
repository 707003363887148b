/*
 * Stand-in for FPlay's br.com.carlosrafaelgn.fplay.visualizer.SimpleVisualizerJni (a native
 * renderer, not served): a plain View that takes each FFT frame and draws it as bars.
 */
package br.com.carlosrafaelgn.fplay.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.Menu;
import android.view.View;

import net.fenvaro.tool.visualizer.Visualizer;

public class SimpleVisualizerJni extends View implements Visualizer {
    public byte[] frame;
    private final Paint paint = new Paint();

    public SimpleVisualizerJni(Context context) {
        super(context);
        paint.setColor(0xff33cc66);
    }

    @Override
    public int requiredOrientation() {
        return 0;
    }

    @Override
    public boolean requiresHiddenControls() {
        return false;
    }

    @Override
    public int requiredDataType() {
        return DATA_FFT;
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void cancelLoading() {
    }

    @Override
    public void release() {
        frame = null;
    }

    @Override
    public Point getDesiredSize(int availableWidth, int availableHeight) {
        return new Point(availableWidth, availableHeight);
    }

    @Override
    public void onCreateContextMenu(Menu menu) {
    }

    @Override
    public void processFrame(byte[] data) {
        frame = data.clone();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frame == null || frame.length == 0)
            return;
        float w = (float) getWidth() / frame.length;
        for (int i = 0; i < frame.length; i++) {
            // waveform bytes are unsigned around 128, FFT bytes signed around 0
            int v = (requiredDataType() == DATA_WAVEFORM) ? (frame[i] & 0xff) - 128 : frame[i];
            // bars grow from the middle, so a view centred in a smaller parent still shows them
            float h = Math.abs(v) * getHeight() / 256f;
            canvas.drawRect(i * w, getHeight() / 2f - h, (i + 1) * w, getHeight() / 2f + h, paint);
        }
    }
}
