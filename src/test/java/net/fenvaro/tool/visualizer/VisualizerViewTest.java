/*
 * Robolectric tests of VisualizerView. Each test gets a fresh activity and view, then calls
 * start(), which begins visualizing and records listener callbacks in calls. Tests click the
 * view's buttons and advance the paused main looper with idle(), so timed hides and switch
 * animations run. They then read child 0 of contentLayout as the visualizer shown. capture()
 * reaches the platform Visualizer inside the view by reflection and makes its shadow deliver one
 * capture of fixed bytes.
 */
package net.fenvaro.tool.visualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.carlosrafaelgn.fplay.visualizer.OpenGLVisualizerJni;
import br.com.carlosrafaelgn.fplay.visualizer.SimpleVisualizerJni;

import com.pelnotra.bassbooster.R;

import net.fenvaro.tool.visualizer.ui.VisualizerUi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVisualizer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VisualizerViewTest {
    private Activity activity;
    private VisualizerView view;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // visualizerIndex is static, so a value left by an earlier test would change which preset
        // start() shows first.
        VisualizerUi.visualizerIndex = 0;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new VisualizerView(activity);
        activity.setContentView(view);
        view.initView(activity, R.layout.myvisualizer_layout, 0, null);
    }

    /**
     * The listener is attached after startVisualizer. Each callback appends its name to calls, so
     * tests can check the order of the clicks.
     */
    private void start(int[] viewStyle) {
        view.startVisualizer(activity, viewStyle);
        view.setCloseListener(new VisualizerView.CloseListener() {
            public void onClose() {
                calls.add("close");
            }

            public void onFull() {
                calls.add("full");
            }
        });
    }

    private View find(int id) {
        return view.findViewById(id);
    }

    /**
     * Index 0 of contentLayout holds the visualizer being shown, and the cover sits at index 1
     * above it.
     */
    private Object current() {
        return ((ViewGroup) find(R.id.contentLayout)).getChildAt(0);
    }

    /**
     * Runs the main-looper tasks that fall due within ms of paused time, so delayed hides and
     * animations finish without real waiting.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Feeds one capture of the current effect's audio session, every byte set to value. */
    private void capture(final byte value) throws Exception {
        // Takes two private hops, first the view's visualizerEffect and then its audioVisualizer,
        // which is the platform Visualizer whose shadow supplies the data.
        ShadowVisualizer shadow = shadowOf((android.media.audiofx.Visualizer) field(field(view, "visualizerEffect"), "audioVisualizer"));
        ShadowVisualizer.VisualizerSource source = new ShadowVisualizer.VisualizerSource() {
            public int getWaveForm(byte[] waveform) {
                java.util.Arrays.fill(waveform, value);
                return android.media.audiofx.Visualizer.SUCCESS;
            }

            public int getFft(byte[] fft) {
                // The FFT gets the negated value, so a 5 read back means waveform data reached the
                // visualizer and a -5 means FFT data.
                java.util.Arrays.fill(fft, (byte) -value);
                return android.media.audiofx.Visualizer.SUCCESS;
            }
        };
        shadow.setSource(source);
        shadow.triggerDataCapture();
    }

    @Test
    public void startShowsTheFirstPresetAndHidesThePanelAfterFourSeconds() {
        start(null);
        assertEquals(1, ((OpenGLVisualizerJni) current()).type);
        assertEquals(View.VISIBLE, find(R.id.panelLayout).getVisibility());
        // At 3900 ms the panel still shows and at 4100 ms it is gone, so the hide delay lies
        // between the two.
        idle(3900);
        assertEquals(View.VISIBLE, find(R.id.leftBtn).getVisibility());
        idle(200);
        assertEquals(View.GONE, find(R.id.panelLayout).getVisibility());
        assertEquals(View.GONE, find(R.id.rightBtn).getVisibility());
    }

    /** The effect captures the form each visualizer asks for: waveform for OpenGL, FFT for the simple one. */
    @Test
    public void capturedDataReachesTheVisualizer() throws Exception {
        // With this viewStyle the first visualizer takes waveform data, as the 5 at frame[0]
        // shows. After one switch, the next takes FFT data, as the -5 shows.
        start(new int[] { 2, 7 });
        capture((byte) 5);
        byte[] frame = ((SimpleVisualizerJni) current()).frame;
        assertTrue(frame.length > 0);
        assertEquals(5, frame[0]);

        find(R.id.rightBtn).performClick();
        idle(300);
        SimpleVisualizerJni simple = (SimpleVisualizerJni) current();
        assertFalse(simple instanceof OpenGLVisualizerJni);
        capture((byte) 5);
        assertEquals(-5, simple.frame[frame.length - 1]);
    }

    @Test
    public void leftAndRightSwitchAndWrapAround() {
        start(null);
        find(R.id.rightBtn).performClick();
        // At 200 ms a cover hides the new visualizer, which follows type 1 and has type 4. By 300
        // ms the cover is gone.
        idle(200);
        assertEquals(View.VISIBLE, find(R.id.cover).getVisibility());
        assertEquals(4, ((OpenGLVisualizerJni) current()).type);
        idle(100);
        assertEquals(View.GONE, find(R.id.cover).getVisibility());

        // The first left goes back to type 1. The second wraps round to the last preset, whose
        // type is 0.
        find(R.id.leftBtn).performClick();
        idle(300);
        find(R.id.leftBtn).performClick();
        idle(300);
        assertEquals(0, ((OpenGLVisualizerJni) current()).type);
        // The cover stays at index 1, so each new visualizer goes in below it at index 0.
        assertEquals(1, ((ViewGroup) find(R.id.contentLayout)).indexOfChild(find(R.id.cover)));
    }

    @Test
    public void contentTapShowsHiddenPanelElseSwitches() {
        start(null);
        Object first = current();
        // After 4000 ms the panel is hidden, so this tap only shows it again and the same
        // visualizer object stays.
        idle(4000);
        find(R.id.contentLayout).performClick();
        idle(300);
        assertEquals(View.VISIBLE, find(R.id.panelLayout).getVisibility());
        assertSame(first, current());

        // With the panel showing, a tap switches forward like the right button, here to type 4.
        find(R.id.contentLayout).performClick();
        idle(300);
        assertNotSame(first, current());
        assertEquals(4, ((OpenGLVisualizerJni) current()).type);
    }

    @Test
    public void closeAndFullReachTheListener() {
        start(null);
        find(R.id.visualizer_close).performClick();
        find(R.id.visualizer_full).performClick();
        assertEquals("[close, full]", calls.toString());
        view.setCurrentFull(true);
        assertEquals(View.GONE, find(R.id.visualizer_full).getVisibility());
    }

    @Test
    public void moreButtonMenuTogglesOrientation() {
        start(null);
        // The more button opens an AlertDialog whose list items are MenuItems. Picking the first
        // one, LANDSCAPE, requests landscape on the activity and sets the static
        // VisualizerUi.landscape.
        find(R.id.moreBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        MenuItem item = (MenuItem) list.getAdapter().getItem(0);
        assertEquals("LANDSCAPE", item.getTitle().toString());
        list.performItemClick(list, 0, 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(VisualizerUi.landscape);
    }
}
