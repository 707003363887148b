/*
 * init has an empty body, so calling it only loads this class; the private constructor means no
 * instances can be made.
 */
package net.fenvaro.tool.visualizer.core;

/**
 * Process-wide start of the visualizer module, run by VisualizerView.initView before the UI is set
 * up. The renderers load their own native code, so nothing else is started here.
 */
public final class Bootstrap {
    private Bootstrap() {
    }

    public static void init() {
    }
}
