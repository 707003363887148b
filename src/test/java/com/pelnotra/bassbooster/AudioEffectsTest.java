/*
 * Each test installs a one-song library, builds MusicActivity and drains the main looper. It then
 * drives MusicPlayer's static effect calls and checks them against the platform effect objects,
 * read by field name from MediaStoreFixture.service. The first test checks that each setter
 * reaches its effect and the getter reads it back. The second writes SharePrefs values before
 * start and checks that the effects are made with them.
 */
package com.pelnotra.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Looper;

import com.pelnotra.bassbooster.activities.MusicActivity;
import com.pelnotra.bassbooster.testing.MediaStoreFixture;
import com.pelnotra.bassbooster.util.SharePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
public class AudioEffectsTest {

    private static void start() throws Exception {
        MediaStoreFixture.install(MediaStoreFixture.songs("/music/a.mp3\tAlpha\tAnn\tFirst\t60000\t1"));
        Robolectric.buildActivity(MusicActivity.class).setup();
        // Runs the work posted to the main thread during setup, before the tests touch the
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T effect(String field) {
        // Reads a private field of the service by reflection, so a renamed field fails only at run
        // time.
        return ReflectionHelpers.getField(MediaStoreFixture.service, field);
    }

    @Test
    public void effectCallsReachTheEffectsAndReadBack() throws Exception {
        start();
        // Robolectric's equalizer has no level range: give it a device's -15..15 dB
        byte[] range = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort((short) -1500).putShort((short) 1500).array();
        // Called through ReflectionHelpers. The four bytes are two shorts in native order, minimum
        // first, which is why the getters below read -1500 and 1500.
        ReflectionHelpers.callInstanceMethod(AudioEffectsTest.<Equalizer>effect("equalizer"), "setParameter",
                ClassParameter.from(int.class, Equalizer.PARAM_LEVEL_RANGE), ClassParameter.from(byte[].class, range));
        assertEquals(-1500, MusicPlayer.getMinLevel());
        assertEquals(1500, MusicPlayer.getMaxLevel());
        MusicPlayer.setBandLevel(2, 2100); // a bar's progress: 600 above the middle
        // Progress 0 stands for the minimum level, so 2100 + (-1500) = 600 goes to the equalizer.
        // Subtracting the minimum from the read level gives back the progress, 2100.
        assertEquals(600, AudioEffectsTest.<Equalizer>effect("equalizer").getBandLevel((short) 2));
        assertEquals(2100, MusicPlayer.getBandLevel(2) - MusicPlayer.getMinLevel());
        MusicPlayer.setBassLevel(350);
        assertEquals(350, MusicPlayer.getBassLevel());
        MusicPlayer.setVirtualizerLevel(600);
        assertEquals(600, MusicPlayer.getVirtualizerLevel());
        MusicPlayer.setReverbType(PresetReverb.PRESET_LARGEHALL);
        assertEquals(PresetReverb.PRESET_LARGEHALL, AudioEffectsTest.<PresetReverb>effect("presetReverb").getPreset());
        MusicPlayer.setEqEnabled(false);
        assertFalse(MusicPlayer.isEqEnabled());
        MusicPlayer.setEqEnabled(true);
        assertTrue(MusicPlayer.isEqEnabled());
    }

    @Test
    public void savedSettingsApplyWhenTheEffectsAreMade() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Written before start() so the settings are already stored when the effects are created.
        // The stored reverb 2 is then compared with the preset number unchanged.
        SharePrefs.putShareData(context, "enable_eq", false);
        SharePrefs.putShareData(context, "bass_level", 700);
        SharePrefs.putShareData(context, "virtualizer_level", 200);
        SharePrefs.putShareData(context, "reverb", 2);
        start();
        assertFalse(MusicPlayer.isEqEnabled());
        assertEquals(700, MusicPlayer.getBassLevel());
        assertEquals(200, MusicPlayer.getVirtualizerLevel());
        assertEquals(2, AudioEffectsTest.<PresetReverb>effect("presetReverb").getPreset());
    }
}
