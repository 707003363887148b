/*
 * Stand-in for FPlay's br.com.carlosrafaelgn.fplay.visualizer.OpenGLVisualizerJni (an OpenGL
 * renderer, not served): the plain View of SimpleVisualizerJni, taking waveform frames; the
 * renderer's type (preset) is only kept.
 */
package br.com.carlosrafaelgn.fplay.visualizer;

import android.app.Activity;

public class OpenGLVisualizerJni extends SimpleVisualizerJni {
    public final int type;

    public OpenGLVisualizerJni(Activity activity, boolean landscape, int type) {
        super(activity);
        this.type = type;
    }

    @Override
    public int requiredDataType() {
        return DATA_WAVEFORM;
    }
}
