/*
 * Reads and writes equalizer settings in the private "music_preference" preferences file: a style
 * number and five band values, plus bass and virtualizer degrees that are only read here. Every
 * setter commits synchronously before returning.
 */
package com.pelnotra.bassbooster.util;

import android.content.Context;
import android.content.SharedPreferences;

public class EqualizerPrefs {
    /**
     * Opened once in the constructor and used by every accessor.
     */
    SharedPreferences prefs;

    public EqualizerPrefs(Context context) {
        prefs = context.getSharedPreferences("music_preference", Context.MODE_PRIVATE);
    }

    public float getBassDegree() {
        // Returns -1 when no degree has been stored, and the virtual degree behaves the same way.
        return prefs.getFloat("bass_degree", -1);
    }

    public float getVirtualDegree() {
        return prefs.getFloat("virtual_degree", -1);
    }

    public void setEqStyle(int value) {
        prefs.edit().putInt("eq_style", value).commit();
    }

    public int getEqStyle() {
        // Style 0 is the default when nothing was saved.
        return prefs.getInt("eq_style", 0);
    }

    public void setBar1(int value) {
        prefs.edit().putInt("bar1", value).commit();
    }

    public int getBar1() {
        // Each of the five bars defaults to 1500 until its setter is called.
        return prefs.getInt("bar1", 1500);
    }

    public void setBar2(int value) {
        prefs.edit().putInt("bar2", value).commit();
    }

    public int getBar2() {
        return prefs.getInt("bar2", 1500);
    }

    public void setBar3(int value) {
        prefs.edit().putInt("bar3", value).commit();
    }

    public int getBar3() {
        return prefs.getInt("bar3", 1500);
    }

    public void setBar4(int value) {
        prefs.edit().putInt("bar4", value).commit();
    }

    public int getBar4() {
        return prefs.getInt("bar4", 1500);
    }

    public void setBar5(int value) {
        prefs.edit().putInt("bar5", value).commit();
    }

    public int getBar5() {
        return prefs.getInt("bar5", 1500);
    }
}
