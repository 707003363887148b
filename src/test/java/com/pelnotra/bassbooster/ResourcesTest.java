/*
 * Checks that the app's generated resource ids agree with the id constants in the visualizer
 * library's R class. For each of its nine fields, the number must resolve to a resource entry of
 * the same name and equal the app's R.id constant with that name.
 */
package com.pelnotra.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** VisualizerView finds its views by the numbers in its own R: the app's resources must give those ids. */
    @Test
    public void visualizerIdsKeepTheirNumbers() throws Exception {
        // Confirms that the test application is MusicPlayerApp, so getResources reads the app's
        // own resources.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MusicPlayerApp);
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Field[] fixed = net.fenvaro.tool.visualizer.R.id.class.getFields();
        // Pins the field count, so a change in the number of library ids fails here.
        assertEquals(9, fixed.length);
        for (Field field : fixed) {
            int id = field.getInt(null);
            assertEquals(field.getName(), res.getResourceEntryName(id));
            assertEquals(field.getName(), id, R.id.class.getField(field.getName()).getInt(null));
        }
    }
}
