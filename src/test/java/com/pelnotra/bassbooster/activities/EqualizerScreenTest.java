/*
 * Tests the equalizer page that slides in over the main screen. It covers band sliders, the preset
 * popup and wheel, bass and virtualizer knobs, the room popup, the on/off switch, back handling,
 * preset save, rename and delete, and which state a restart applies. Before the page opens, the
 * service's Equalizer is given a -1500..1500 level range. Touch helpers idle after every event so
 * the page's posted work runs in order. Popups have their RecyclerView measured and laid out by
 * hand so rows can be clicked by adapter position, with row 0 the save row. Band values are
 * compared in hundredths of a dB.
 */
package com.pelnotra.bassbooster.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.database.PresetDatabase;
import com.pelnotra.bassbooster.equalizer.EqualizerFragment;
import com.pelnotra.bassbooster.models.Preset;
import com.pelnotra.bassbooster.testing.MediaStoreFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
public class EqualizerScreenTest extends MainScreenTestBase {

    /**
     * The page under test, set anew each time openPage taps the EQ button.
     */
    EqualizerFragment eq;

    /**
     * The five band sliders, band 0 first.
     */
    private static final int[] BARS = {R.id.eq_bar1, R.id.eq_bar2, R.id.eq_bar3, R.id.eq_bar4, R.id.eq_bar5};

    /** Plays, then opens the equalizer page. */
    private void openEqualizer() throws Exception {
        startPlaying();
        openPage();
    }

    /** Gives the player's equalizer a device's -15..15 dB range and taps the EQ button. */
    private void openPage() throws Exception {
        // Packs -1500 and 1500 as two native-order shorts and sets them by reflection on the
        // service's equalizer field. The page then reads that range when it opens.
        byte[] range = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort((short) -1500).putShort((short) 1500).array();
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.<Equalizer>getField(MediaStoreFixture.service, "equalizer"), "setParameter",
                ClassParameter.from(int.class, Equalizer.PARAM_LEVEL_RANGE), ClassParameter.from(byte[].class, range));
        click(R.id.eq_btn);
        // The page sits in the equalizer_layout container, not in main_fragment.
        eq = (EqualizerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.equalizer_layout);
    }

    private View eqView(int id) {
        return eq.getView().findViewById(id);
    }

    private String eqText(int id) {
        return ((TextView) eqView(id)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        // Each event is followed by an idle, so handlers posted from one touch run before the next
        // event arrives.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    private void middle(int bar) {
        // x = 5 keeps the tap inside the bar. y is half the view height, because the bar is turned
        // and its length runs along the view's height.
        tap(eqView(bar), 5, eqView(bar).getHeight() / 2f);
    }

    /** Turns the wheel by the degrees, to the left, and lets it go. */
    private void turnWheel(double degrees) {
        View wheel = eqView(R.id.horizontalWheelView);
        // turn is the arc length for the angle on a wheel whose radius is half its width. For 140
        // degrees and a width of 400, that is 2.443 rad × 200 ≈ 489 px.
        float x = wheel.getWidth() / 2f, turn = (float) Math.toRadians(degrees) * wheel.getWidth() / 2f;
        // Down at the centre, then a move left by the arc and an up there, all at y = 5.
        touch(wheel, MotionEvent.ACTION_DOWN, x, 5);
        touch(wheel, MotionEvent.ACTION_MOVE, x - turn, 5);
        touch(wheel, MotionEvent.ACTION_UP, x - turn, 5);
    }

    /** Leaves the app from the page, starts it again and gives the band values (dB x 100) that start applied. */
    private int[] leaveAndRestart() throws Exception {
        // Destroying the screen with the page shown saves its state, and start(true) builds a new
        // activity that applies it.
        controller.pause().stop().destroy();
        start(true);
        int[] values = new int[5];
        for (int band = 0; band < 5; band++) {
            // Subtracts the minimum level and 1500, half the range set in openPage. This puts the
            // value on the scale presets are stored in, where a middle bar reads 0.
            values[band] = MusicPlayer.getBandLevel(band) - MusicPlayer.getMinLevel() - 1500;
        }
        return values;
    }

    /**
     * Looks up a preset's stored band values by name. A missing name fails the test with that name
     * as the message.
     */
    private int[] preset(String name) {
        for (Preset preset : new PresetDatabase(activity).loadPresets()) {
            if (preset.getName().equals(name)) {
                return preset.getValues();
            }
        }
        throw new AssertionError(name);
    }

    /** Each band slider's knob sits at its value along the turned bar, whose length is the view's height. */
    private void assertKnobsAtTheirValues() {
        for (int id : BARS) {
            SeekBar bar = (SeekBar) eqView(id);
            Drawable thumb = bar.getThumb();
            // The track is the bar's height, which is its length once turned, less the side
            // paddings and the thumb width, plus twice the thumb offset.
            int track = bar.getHeight() - bar.getPaddingLeft() - bar.getPaddingRight() - thumb.getIntrinsicWidth() + 2 * bar.getThumbOffset();
            // The knob's left edge is the track scaled by progress over max, within one pixel. For
            // example, track 400, progress 15 and max 30 give 200.
            assertEquals(track * bar.getProgress() / bar.getMax(), thumb.getBounds().left, 1);
        }
    }

    /** Taps the label that opens the popup kept in the given field, unless it is open, and returns the popup's row. */
    private View popupRow(int label, String field, int position) {
        // Reads the popup by reflection and taps the label only when the popup isn't showing, so
        // consecutive calls reuse an open popup.
        PopupWindow popup = ReflectionHelpers.getField(eq, field);
        if (popup == null || !popup.isShowing()) {
            eqView(label).performClick();
            idle();
            popup = ReflectionHelpers.getField(eq, field);
        }
        assertTrue(popup.isShowing());
        RecyclerView rows = popup.getContentView().findViewById(R.id.recyclerView);
        // A fixed 300 × 2000 measure and layout give the RecyclerView room to bind rows, so
        // findViewHolderForAdapterPosition finds the wanted position.
        rows.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 300, 2000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void eqButtonSlidesToBandsPresetsWheelKnobsRoomSwitchAndBack() throws Exception {
        openEqualizer();
        // Child 1 of viewFlipper is the equalizer page; child 0 is the main page.
        assertEquals(1, activity.viewFlipper.getDisplayedChild());
        assertEquals("Normal", eqText(R.id.preset_tv));
        middle(R.id.eq_bar1); // the middle of the first bar: 0 dB
        assertEquals(0, MusicPlayer.getBandLevel(0));
        assertEquals("0", eqText(R.id.bar1_bottom_tv));
        // Moving a bar by hand switches the preset label to Custom.
        assertEquals("Custom", eqText(R.id.preset_tv));

        popupRow(R.id.preset_tv, "presetPopup", 9).performClick(); // below the save row: Rock
        assertEquals("Rock", eqText(R.id.preset_tv));
        // Rock sets band 0 to 500, that is 5 dB.
        assertEquals(500, MusicPlayer.getBandLevel(0));

        // At 40 degrees a slice, 140 degrees falls between 120 and 160.
        turnWheel(140); // 140 degrees of nine 40-degree slices: the fourth
        assertEquals("Flat", eqText(R.id.preset_tv));
        assertEquals(0, MusicPlayer.getBandLevel(0));

        View bass = eqView(R.id.bassRotatView), virtualizer = eqView(R.id.virtualizerRotatView);
        // A tap at the top centre of the bass knob gives 500 of its 0..1000 range.
        tap(bass, bass.getWidth() / 2f, 0);
        assertEquals(500, MusicPlayer.getBassLevel());
        tap(virtualizer, 0, virtualizer.getHeight() / 2f);
        // A tap at the left middle gives 1000 × 55 / 290 = 189 in integer division.
        assertEquals(1000 * 55 / 290, MusicPlayer.getVirtualizerLevel());

        popupRow(R.id.room_tv, "roomPopup", 5).performClick();
        assertEquals(activity.getResources().getStringArray(R.array.roomname)[5], eqText(R.id.room_tv));
        // Room row 5 sets the service's PresetReverb to PRESET_LARGEHALL, the value checked below.
        assertEquals(PresetReverb.PRESET_LARGEHALL, ReflectionHelpers.<PresetReverb>getField(MediaStoreFixture.service, "presetReverb").getPreset());

        eqView(R.id.eq_off_on_btn).performClick();
        // Switching off disables the bars and the preset label, so the taps that follow must
        // change nothing.
        assertFalse(MusicPlayer.isEqEnabled());
        assertFalse(eqView(R.id.eq_bar1).isEnabled());
        assertFalse(eqView(R.id.preset_tv).isEnabled());
        tap(eqView(R.id.eq_bar1), 5, 0);
        assertEquals(0, MusicPlayer.getBandLevel(0)); // the locked bar stays
        tap(bass, bass.getWidth() / 2f + 1, bass.getHeight()); // just right of the bottom, in the dead zone
        assertEquals(500, MusicPlayer.getBassLevel()); // the locked knob stays
        eqView(R.id.eq_off_on_btn).performClick();
        assertTrue(MusicPlayer.isEqEnabled());
        assertTrue(eqView(R.id.eq_bar1).isEnabled());
        tap(bass, bass.getWidth() / 2f + 1, bass.getHeight());
        assertEquals(1000, MusicPlayer.getBassLevel()); // the dead zone goes to the nearer end

        activity.onBackPressed(); // back slides the equalizer away first
        idle();
        assertEquals(0, activity.viewFlipper.getDisplayedChild());
        assertFalse(activity.isFinishing());
        click(R.id.eq_btn); // and so again when it has slid in a second time
        activity.onBackPressed();
        idle();
        assertEquals(0, activity.viewFlipper.getDisplayedChild());
        controller.pause().stop().restart().start().resume(); // back from another screen, the hidden equalizer keeps out of back's way
        activity.onBackPressed(); // the main page again: back asks before leaving
        // With the equalizer out of the way, back shows the exit dialog instead of finishing.
        assertEquals("Exit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void presetsSaveWithRefusalsRenameAndDelete() throws Exception {
        openEqualizer();
        // A hand-moved bar gives a Custom state to save.
        middle(R.id.eq_bar1);
        popupRow(R.id.preset_tv, "presetPopup", 0).performClick(); // the save row
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.rename_etv);
        dialog.findViewById(R.id.save).performClick();
        // An empty name is refused with a toast, and the same dialog stays open for the next try.
        assertEquals("The equalizer preset name can not be null.", ShadowToast.getTextOfLatestToast());
        // Eighty 'a' characters, made by replacing the NUL chars of an 80-char array, are refused
        // as too long.
        name.setText(new String(new char[80]).replace('\0', 'a'));
        dialog.findViewById(R.id.save).performClick();
        assertEquals("The equalizer preset name can not more then 80 words.", ShadowToast.getTextOfLatestToast());
        name.setText("Mine");
        dialog.findViewById(R.id.save).performClick();
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals("Mine", eqText(R.id.preset_tv));
        // Nine presets exist before this save, the count left after the delete below, so the new
        // one is at index 9.
        Preset saved = new PresetDatabase(activity).loadPresets().get(9);
        assertEquals("Mine", saved.getName());
        assertEquals(0, saved.getValues()[0]);
        // Opening the save dialog again with unchanged bars is refused because the values match a
        // saved preset, whose name the toast shows.
        eq.showSavePresetDialog();
        assertEquals("The preset value has duplicate with Mine.", ShadowToast.getTextOfLatestToast());

        // A long press opens the dialog that offers both rename and delete.
        popupRow(R.id.preset_tv, "presetPopup", 9).performLongClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.rename_preset_etv)).setText("Ours");
        rename.findViewById(R.id.rename_preset).performClick();
        assertEquals("Ours", eqText(R.id.preset_tv));
        // The rename is stored in the database, not only shown on the label.
        assertEquals("Ours", new PresetDatabase(activity).loadPresets().get(9).getName());

        popupRow(R.id.preset_tv, "presetPopup", 9).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_preset).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(9, new PresetDatabase(activity).loadPresets().size());
        // With the shown preset deleted, the label falls back to Custom.
        assertEquals("Custom", eqText(R.id.preset_tv));
    }

    /** The next start applies what the page showed when it was left: custom bars, knobs, a preset, each also when the page opens again untouched. */
    @Test
    public void leavingSavesTheStateThatTheNextStartApplies() throws Exception {
        openEqualizer();
        middle(R.id.eq_bar1);
        View bass = eqView(R.id.bassRotatView), virtualizer = eqView(R.id.virtualizerRotatView);
        // A tap one pixel right of centre at the bottom falls in the dead zone and resolves to the
        // top end, 1000.
        tap(bass, bass.getWidth() / 2f + 1, bass.getHeight()); // just right of the bottom: the top end
        tap(virtualizer, 0, virtualizer.getHeight() / 2f);
        assertEquals(0, leaveAndRestart()[0]); // 0 dB, not Normal's 3 dB
        assertEquals(1000, MusicPlayer.getBassLevel());
        assertEquals(1000 * 55 / 290, MusicPlayer.getVirtualizerLevel());
        // Opening the page and leaving it untouched must save the same state, so the next start
        // gives the same knob levels.
        openPage();
        leaveAndRestart();
        assertEquals(1000, MusicPlayer.getBassLevel());
        assertEquals(1000 * 55 / 290, MusicPlayer.getVirtualizerLevel());

        openPage();
        popupRow(R.id.preset_tv, "presetPopup", 2).performClick(); // below the save row: Classical
        // A preset picked from the popup is applied on restart as that preset's stored values.
        assertArrayEquals(preset("Classical"), leaveAndRestart());
        openPage();
        assertArrayEquals(preset("Classical"), leaveAndRestart());

        openPage();
        // At 40 degrees a slice, 100 degrees falls between 80 and 120.
        turnWheel(100); // the third slice
        assertEquals("Dance", eqText(R.id.preset_tv));
        assertArrayEquals(preset("Dance"), leaveAndRestart());

        openPage();
        popupRow(R.id.preset_tv, "presetPopup", 8).performClick();
        assertEquals("Rock", eqText(R.id.preset_tv));
        // Deleting Dance while Rock is shown leaves Rock as the state that the next start applies.
        popupRow(R.id.preset_tv, "presetPopup", 2).performLongClick(); // Dance, above it
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_preset).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertArrayEquals(preset("Rock"), leaveAndRestart());

        openPage();
        middle(R.id.eq_bar1);
        // After a hand edit, saving as Mine makes the restart apply Mine's stored values.
        popupRow(R.id.preset_tv, "presetPopup", 0).performClick(); // the save row
        Dialog save = ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.rename_etv)).setText("Mine");
        save.findViewById(R.id.save).performClick();
        assertArrayEquals(preset("Mine"), leaveAndRestart());
    }

    /** Each band slider's knob sits at its value when the page opens and after a preset. */
    @Test
    public void sliderKnobsFollowTheirValues() throws Exception {
        openEqualizer();
        // Checked first with the preset shown at opening, then again after Pop has moved every
        // slider.
        assertKnobsAtTheirValues();
        popupRow(R.id.preset_tv, "presetPopup", 7).performClick(); // Pop
        assertEquals("Pop", eqText(R.id.preset_tv));
        assertKnobsAtTheirValues();
    }

    /** The wheel applies any slice it reaches, also after a popup pick reset it; a renamed preset shows its new name from the popup and the wheel. */
    @Test
    public void wheelReachesEachPresetAndRenamesShowEverywhere() throws Exception {
        openEqualizer();
        turnWheel(340); // the last slice
        assertEquals("Rock", eqText(R.id.preset_tv));
        // Picking Flat from the popup must not stop the next 340-degree turn from applying Rock
        // again.
        popupRow(R.id.preset_tv, "presetPopup", 3).performClick();
        assertEquals("Flat", eqText(R.id.preset_tv));
        turnWheel(340);
        assertEquals("Rock", eqText(R.id.preset_tv));

        // Renames the preset in row 6 to Smooth through the long-press dialog.
        popupRow(R.id.preset_tv, "presetPopup", 6).performLongClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.rename_preset_etv)).setText("Smooth");
        rename.findViewById(R.id.rename_preset).performClick();
        // Picking the same row shows the new name, so the popup rows reflect the stored rename.
        popupRow(R.id.preset_tv, "presetPopup", 6).performClick();
        assertEquals("Smooth", eqText(R.id.preset_tv));
        turnWheel(260); // from 0, where the popup's pick put the wheel, to the seventh slice
        assertEquals("Smooth", eqText(R.id.preset_tv));
    }
}
