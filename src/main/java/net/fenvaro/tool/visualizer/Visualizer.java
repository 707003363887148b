/*
 * VisualizerEffect only compares requiredDataType() with DATA_FFT, so any other value gets the
 * waveform. processFrame then receives the raw captured bytes of each frame.
 */
package net.fenvaro.tool.visualizer;

import android.graphics.Point;
import android.view.Menu;

/**
 * A visualizer view shown by VisualizerView. VisualizerEffect captures the audio session in the
 * form requiredDataType() asks for and hands each frame to processFrame.
 */
public interface Visualizer {
    int DATA_WAVEFORM = 0;
    int DATA_FFT = 1;

    int requiredOrientation();

    boolean requiresHiddenControls();

    int requiredDataType();

    void onActivityResume();

    void onActivityPause();

    void cancelLoading();

    void release();

    Point getDesiredSize(int availableWidth, int availableHeight);

    void onCreateContextMenu(Menu menu);

    void processFrame(byte[] data);
}
