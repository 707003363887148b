/*
 * start() opens a platform Visualizer on the session and enables exactly one kind of capture at
 * the platform's highest rate. Both capture callbacks pass the bytes unchanged to processFrame,
 * and release() stops and frees the platform object. The data type is read at each start, so a
 * visualizer that changes it takes effect on the next start.
 */
package net.fenvaro.tool.visualizer;

import android.app.Application;

/**
 * Captures the audio of a session with android.media.audiofx.Visualizer and hands each captured
 * frame (waveform or FFT, as the visualizer requires) to the visualizer.
 */
public class VisualizerEffect implements android.media.audiofx.Visualizer.OnDataCaptureListener {
    private final Visualizer visualizer;
    private final int sessionId;
    private android.media.audiofx.Visualizer audioVisualizer;

    public VisualizerEffect(Application application, Visualizer visualizer, int sessionId) {
        this.visualizer = visualizer;
        this.sessionId = sessionId;
    }

    public void start() {
        boolean fft = (visualizer.requiredDataType() == Visualizer.DATA_FFT);
        audioVisualizer = new android.media.audiofx.Visualizer(sessionId);
        // the largest capture size Android allows
        audioVisualizer.setCaptureSize(1024);
        // The two capture flags are opposites, so only one of the callbacks below is called.
        audioVisualizer.setDataCaptureListener(this, android.media.audiofx.Visualizer.getMaxCaptureRate(), !fft, fft);
        audioVisualizer.setEnabled(true);
    }

    public void release() {
        if (audioVisualizer != null) {
            audioVisualizer.setEnabled(false);
            audioVisualizer.release();
            // Clearing the field makes a second release() do nothing.
            audioVisualizer = null;
        }
    }

    @Override
    public void onWaveFormDataCapture(android.media.audiofx.Visualizer v, byte[] waveform, int samplingRate) {
        visualizer.processFrame(waveform);
    }

    @Override
    public void onFftDataCapture(android.media.audiofx.Visualizer v, byte[] fft, int samplingRate) {
        visualizer.processFrame(fft);
    }
}
