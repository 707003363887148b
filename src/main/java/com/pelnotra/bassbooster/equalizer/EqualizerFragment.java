/*
 * Drives the equalizer page: five band bars, bass and virtualizer knobs, a reverb room list, a
 * preset list with save, rename and delete, a horizontal wheel that picks presets by its angle,
 * and an on/off switch. onCreateView runs bindViews, initData, initViews and setListeners in that
 * order, so views exist before data fills them, and listeners are attached only after the bars and
 * knobs were set from the player. Every bar change, whether dragged or set in code, goes through
 * one listener that updates bandValues, the player, the bar label and the preset name. The preset
 * label text "Custom" is shared state: it decides whether the popup shows a save row, how row
 * positions shift, and what saveState stores when the view is destroyed.
 */
package com.pelnotra.bassbooster.equalizer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.audiofx.PresetReverb;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.activities.MainActivity;
import com.pelnotra.bassbooster.activities.MusicActivity;
import com.pelnotra.bassbooster.adapter.PresetAdapter;
import com.pelnotra.bassbooster.animation.SlideAnimator;
import com.pelnotra.bassbooster.callbacks.FragmentCallback;
import com.pelnotra.bassbooster.database.PresetDatabase;
import com.pelnotra.bassbooster.pages.BackHandledFragment;
import com.pelnotra.bassbooster.listener.OnPresetClickListener;
import com.pelnotra.bassbooster.listener.OnPresetDeleteListener;
import com.pelnotra.bassbooster.models.Preset;
import com.pelnotra.bassbooster.util.AppUtils;
import com.pelnotra.bassbooster.util.EqualizerPrefs;
import com.pelnotra.bassbooster.util.MusicUtils;
import com.pelnotra.bassbooster.util.SharePrefs;
import com.pelnotra.bassbooster.util.ToastUtils;
import com.pelnotra.bassbooster.view.ArcProgressView;
import com.pelnotra.bassbooster.view.MySeekbar;
import com.pelnotra.bassbooster.view.RenameDialog;
import com.pelnotra.bassbooster.view.RotatView;
import com.pelnotra.bassbooster.view.wheel.HorizontalWheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import wetc.mylibrary.BroadcastActions;

/**
 * Registers itself with the hosting MusicActivity as a FragmentCallback but leaves those callbacks
 * empty; leaving the page, by the back button or the back key, goes through goBack, and
 * onDestroyView persists the chosen preset, custom bars and knob levels.
 */
public class EqualizerFragment extends BackHandledFragment implements FragmentCallback {
    private View rootView;
    private ImageView backButton;
    private TextView bar1BottomText, bar2BottomText, bar3BottomText, bar4BottomText, bar5BottomText;
    private MySeekbar bar1, bar2, bar3, bar4, bar5;
    private ArcProgressView virtualizerLevelBg, virtualizerLevel;
    private ArcProgressView bassLevelBg, bassLevel;
    private RotatView bassRotatView;
    private RotatView virtualizerRotatView;

    private TextView presetText;
    private TextView roomText;
    private ImageView eqSwitchButton;
    private RelativeLayout equalizerLayout;
    private HorizontalWheelView wheelView;

    private PopupWindow presetPopup;
    private PopupWindow roomPopup;

    /**
     * Index into presetsCopy of the preset last chosen with the wheel; -1 before the wheel chose
     * one and once resetWheel has put the wheel back to zero.
     */
    private int currentPreset = -1;
    /**
     * Current level of each band as bar progress minus 1500, kept in bar order; refreshPresetName
     * and the save dialog compare it with preset values, so it has to follow every bar change.
     */
    private int[] bandValues = new int[5];
    /**
     * The knob level in thousandths, read from the player when the page opens and set by the knob;
     * saveState writes it to preferences.
     */
    private int bassValue = 500;
    /**
     * Same scale and life as bassValue, for the virtualizer knob.
     */
    private int virtualizerValue = 500;
    /**
     * Set when a bar drag starts or a preset is picked from the popup, cleared when the wheel
     * reports index 0; while true, refreshPresetName puts the wheel back to zero.
     */
    private boolean userDragging = false;
    private Vibrator vibrator;
    /**
     * Last PresetReverb constant sent to the player from the room list.
     */
    private short reverbType;


    /**
     * Creates the fragment with an arguments bundle holding a transition_name key.
     */
    public static EqualizerFragment newInstance() {
        EqualizerFragment equalizerFragment = new EqualizerFragment();
        Bundle args = new Bundle();
        args.putString("transition_name", "");
        equalizerFragment.setArguments(args);
        return equalizerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initData writes to roomText, which bindViews inflates, and initViews
        // reads settings and presets, which initData loads.
        bindViews(inflater);
        initData();
        initViews();
        // Listeners come last, so the setProgress calls made in syncSeekBars reach no seek bar
        // listener and do not echo the levels back to the player or vibrate.
        setListeners();
        return rootView;
    }

    private void bindViews(LayoutInflater inflater) {
        // Inflated without a parent; the view is returned from onCreateView and attached by the
        // fragment framework.
        rootView = inflater.inflate(R.layout.fragment_equalizer, null);
        backButton = (ImageView) rootView.findViewById(R.id.back_btn);
        equalizerLayout = (RelativeLayout) rootView.findViewById(R.id.equalizer_layout);
        bar1 = (MySeekbar) rootView.findViewById(R.id.eq_bar1);
        bar2 = (MySeekbar) rootView.findViewById(R.id.eq_bar2);
        bar3 = (MySeekbar) rootView.findViewById(R.id.eq_bar3);
        bar4 = (MySeekbar) rootView.findViewById(R.id.eq_bar4);
        bar5 = (MySeekbar) rootView.findViewById(R.id.eq_bar5);
        bar1BottomText = (TextView) rootView.findViewById(R.id.bar1_bottom_tv);
        bar2BottomText = (TextView) rootView.findViewById(R.id.bar2_bottom_tv);
        bar3BottomText = (TextView) rootView.findViewById(R.id.bar3_bottom_tv);
        bar4BottomText = (TextView) rootView.findViewById(R.id.bar4_bottom_tv);
        bar5BottomText = (TextView) rootView.findViewById(R.id.bar5_bottom_tv);
        virtualizerLevelBg = (ArcProgressView) rootView.findViewById(R.id.virtualizer_level_bg);
        virtualizerLevel = (ArcProgressView) rootView.findViewById(R.id.virtualizer_level);
        virtualizerRotatView = (RotatView) rootView.findViewById(R.id.virtualizerRotatView);
        bassLevelBg = (ArcProgressView) rootView.findViewById(R.id.bassboot_level_bg);
        bassLevel = (ArcProgressView) rootView.findViewById(R.id.bassboot_level);
        bassRotatView = (RotatView) rootView.findViewById(R.id.bassRotatView);
        presetText = (TextView) rootView.findViewById(R.id.preset_tv);
        roomText = (TextView) rootView.findViewById(R.id.room_tv);
        eqSwitchButton = (ImageView) rootView.findViewById(R.id.eq_off_on_btn);
        wheelView = (HorizontalWheelView) rootView.findViewById(R.id.horizontalWheelView);
    }

    private EqualizerPrefs settings;
    private PresetDatabase presetDatabase;

    private void initData() {
        // The cast requires the host to be a MusicActivity; registering this fragment lets the
        // activity call the FragmentCallback methods below.
        MusicActivity activity = (MusicActivity) getActivity();
        activity.addListener(this);

        settings = new EqualizerPrefs(getActivity());
        presetDatabase = new PresetDatabase(AppUtils.getAppContext());
        // Loaded twice on purpose: presets backs the popup adapter and is reloaded in place, while
        // presetsCopy serves name matching and the wheel; the two are kept in step by hand.
        presets = presetDatabase.loadPresets();
        presetsCopy = presetDatabase.loadPresets();
        roomNames = buildRoomList();

        // The stored room index, 0 when unset, picks the label from the seven room names; the room
        // click handler writes the same 0 to 6 value.
        int reverbValue = (int) SharePrefs.getShareData(AppUtils.getAppContext(), "reverb", 0);
        roomText.setText(roomNames.get(reverbValue).getName());
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void initViews() {
        // initKnobs runs before syncSeekBars, so the saved knob degrees are shown only until
        // syncSeekBars overwrites them with the player's levels, or stay if the player call throws
        // first.
        initSwitch();
        initKnobs();
        syncSeekBars();
    }

    private void setListeners() {
        backButton.setOnClickListener(backClickListener);
        bassRotatView.setOnChangeListener(bassChangeListener);
        virtualizerRotatView.setOnChangeListener(virtualizerChangeListener);
        presetText.setOnClickListener(presetClickListener);
        roomText.setOnClickListener(roomClickListener);
        eqSwitchButton.setOnClickListener(switchClickListener);
        bindSeekBarListeners();
        // Only an index of 0 from the wheel leads to a preset lookup, and the preset is then taken
        // from the wheel's angle, not from this index.
        wheelView.setListener(new HorizontalWheelView.WheelListener() {
            @Override
            public void onIndexChanged(int index) {
                if (index == 0) {
                    // Cleared first because applyPreset moves the bars, which calls
                    // refreshPresetName; with the flag still set, that would call resetWheel and
                    // snap the wheel back to zero right after it chose a preset.
                    userDragging = false;
                    updatePresetFromWheel();
                }
            }
        });
    }

    /**
     * Maps the wheel's angle to a position in presetsCopy and applies that preset, doing nothing
     * when the slice is unchanged or out of range.
     */
    private void updatePresetFromWheel() {
        int itemCount = presetsCopy == null ? 0 : presetsCopy.size();
        if (itemCount == 0) {
            return;
        }
        // each preset occupies an equal slice of the full wheel turn
        int degree = 360 / itemCount;
        // With 8 presets each slice is 45 degrees, so an angle of 100 gives 100 / 45 = 2.2,
        // truncated to index 2.
        double angle = wheelView.getDegreesAngle();
        int index = (int) (angle / degree);

        // A negative angle truncates toward zero and counts from the end: with 8 presets, -100 /
        // 45 = -2.2 gives -2, then -2 + 8 = 6.
        if (index < 0) {
            index += itemCount;
        }

        // The range check also catches the remainder of the integer slice width: with 7 presets
        // each slice is 51 degrees, so angles from 357 to 359 give index 7, which is skipped.
        if (presetsCopy != null && presetsCopy.size() > 0 && index >= 0
                && index < presetsCopy.size() && currentPreset != index) {
            // currentPreset indexes presetsCopy, while applyPreset reloads presets from the
            // database and reads the same position, so both lists must stay in database order.
            presetIndex = currentPreset = index;
            presetText.setText(presetsCopy.get(currentPreset).getName());
            applyPreset(currentPreset);
        }
    }

    /**
     * Returns the wheel to zero after a manual change, only when userDragging is set, so a bar
     * drag or popup pick does not leave the wheel pointing at a different preset.
     */
    public void resetWheel() {
        if (wheelView != null && userDragging) {
            if (wheelView.getDegreesAngle() != 0) {
                wheelView.setDegreesAngle(0);
            }
            // any slice the wheel reaches next applies its own preset
            currentPreset = -1;
        }
    }

    /**
     * Copies the player's current band, bass and virtualizer levels into the bars, bar labels and
     * knobs; all the steps share one try block, so if a player call throws, the steps after it
     * keep their earlier state.
     */
    private void syncSeekBars() {
        try {
            // Bars run from 0 to max minus min, and each progress is the band level minus the
            // minimum; if the player's range were -1500 to 1500, span would be 3000 and a level of
            // 300 would give progress 1800 and the label 3.
            int span = MusicPlayer.getMaxLevel() - MusicPlayer.getMinLevel();

            bar1.setMax(span);
            bar2.setMax(span);
            bar3.setMax(span);
            bar4.setMax(span);
            bar5.setMax(span);

            bar1.setProgress(MusicPlayer.getBandLevel(0) - MusicPlayer.getMinLevel());
            bar2.setProgress(MusicPlayer.getBandLevel(1) - MusicPlayer.getMinLevel());
            bar3.setProgress(MusicPlayer.getBandLevel(2) - MusicPlayer.getMinLevel());
            bar4.setProgress(MusicPlayer.getBandLevel(3) - MusicPlayer.getMinLevel());
            bar5.setProgress(MusicPlayer.getBandLevel(4) - MusicPlayer.getMinLevel());

            // progress is offset by 1500 from the centre; labels show hundreds
            bar1BottomText.setText((MusicPlayer.getBandLevel(0) - MusicPlayer.getMinLevel() - 1500) / 100 + "");
            bar2BottomText.setText((MusicPlayer.getBandLevel(1) - MusicPlayer.getMinLevel() - 1500) / 100 + "");
            bar3BottomText.setText((MusicPlayer.getBandLevel(2) - MusicPlayer.getMinLevel() - 1500) / 100 + "");
            bar4BottomText.setText((MusicPlayer.getBandLevel(3) - MusicPlayer.getMinLevel() - 1500) / 100 + "");
            bar5BottomText.setText((MusicPlayer.getBandLevel(4) - MusicPlayer.getMinLevel() - 1500) / 100 + "");

            // Runs between the bars and the knobs, so an exception from a band getter also leaves
            // bandValues and the preset name unloaded.
            loadBandValues();

            // The assignment inside the expression also stores the player's level in bassValue; a
            // level of 500 gives 0.5, and the knob turns to offset plus half its scale, with the
            // arc drawn to the same degree.
            float bassPercent = (float) (bassValue = MusicPlayer.getBassLevel()) / 1000;
            bassRotatView.setDegree(bassRotatView.scale * bassPercent
                    + bassRotatView.offset);
            bassLevel.setDegree(bassPercent * bassRotatView.scale
                    + bassRotatView.offset);

            // Same mapping as the bass knob, storing the player's level in virtualizerValue.
            float virtualizerPercent = (float) (virtualizerValue = MusicPlayer
                    .getVirtualizerLevel()) / 1000;
            virtualizerRotatView.setDegree(virtualizerRotatView.scale
                    * virtualizerPercent + virtualizerRotatView.offset);
            virtualizerLevel.setDegree(virtualizerPercent
                    * virtualizerRotatView.scale + virtualizerRotatView.offset);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored switch state, true when unset, to set the icon and the enabled state of the
     * controls; the player is not told here, only when the switch is clicked.
     */
    private void initSwitch() {
        boolean eqEnable = (boolean) SharePrefs.getShareData(AppUtils.getAppContext(),
                "enable_eq", true);
        if (eqEnable) {
            eqSwitchButton.setImageDrawable(getResources().getDrawable(R.drawable.eq_switch_on));
        } else {
            eqSwitchButton.setImageDrawable(getResources().getDrawable(R.drawable.eq_switch));
        }
        setControlsEnabled(eqEnable);
    }

    /**
     * Enables or disables every control and changes the knob arcs and the wheel colour; the
     * player's equalizer state is not changed here.
     */
    private void setControlsEnabled(boolean enabled) {
        bar1.setEnabled(enabled);
        bar2.setEnabled(enabled);
        bar3.setEnabled(enabled);
        bar4.setEnabled(enabled);
        bar5.setEnabled(enabled);
        presetText.setEnabled(enabled);
        roomText.setEnabled(enabled);
        bassRotatView.setEnabled(enabled);
        virtualizerRotatView.setEnabled(enabled);
        virtualizerLevel.setImageResource(enabled ? R.drawable.eq_rotate_bg_on : R.drawable.eq_rotate_bg);
        bassLevel.setImageResource(enabled ? R.drawable.eq_rotate_bg_on : R.drawable.eq_rotate_bg);

        wheelView.setWheelEnable(enabled);
        wheelView.setActiveColor(enabled ? getResources().getColor(R.color.seekbar_seekeq) : getResources().getColor(R.color.enable_no));
    }

    private void loadBandValues() {
        // The stored style also becomes presetIndex, so leaving the page without picking anything
        // writes the same style back.
        int styleId = presetIndex = settings.getEqStyle();
        // A negative style means the custom bars saved by saveState, and so does one past the
        // presets (a preset deleted since). Otherwise it indexes presets in database order.
        if (styleId < 0 || styleId >= presets.size()) {
            bandValues[0] = settings.getBar1();
            bandValues[1] = settings.getBar2();
            bandValues[2] = settings.getBar3();
            bandValues[3] = settings.getBar4();
            bandValues[4] = settings.getBar5();
        } else {
            // A stored preset index takes its band values from presets instead of the saved custom
            // bars; the bars themselves were already set from the player.
            bandValues = presets.get(styleId).getValues();
        }
        // Called after bandValues is filled so the label names the preset whose values match, or
        // shows "Custom".
        refreshPresetName();
    }

    private void bindSeekBarListeners() {
        final SeekBar[] bars = new SeekBar[]{bar1, bar2, bar3, bar4, bar5};
        final TextView[] bottomTexts = new TextView[]{bar1BottomText, bar2BottomText, bar3BottomText, bar4BottomText, bar5BottomText};

        for (int i = 0; i < bars.length; i++) {
            // Copied to a final local so each listener refers to its own band, 0 to 4.
            final int index = i;
            bars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Marks a manual drag, so the refreshPresetName calls that follow put the
                    // wheel back to zero.
                    userDragging = true;
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Stores progress minus 1500 for name matching and saving, while the player
                    // receives the raw progress.
                    int level = bandValues[index] = progress - 1500;
                    refreshPresetName();
                    MusicPlayer.setBandLevel(index, progress);
                    bottomTexts[index].setText(level / 100 + "");
                    // The vibration preference defaults to on; the pattern waits 0 ms, vibrates 5
                    // ms and does not repeat.
                    if ((Boolean) SharePrefs.getShareData(getActivity(), "enable_vb", true))
                        vibrator.vibrate(new long[]{0, 5L}, -1);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
    }

    /**
     * Shows the name of the first entry in presetsCopy whose five values equal bandValues, or
     * "Custom" when none match; with an empty or null list it returns early and neither the label
     * nor the wheel changes.
     */
    public void refreshPresetName() {
        if (presetsCopy == null || presetsCopy.size() <= 0)
            return;
        // Comparing the Arrays.toString texts is the same as comparing the arrays element by
        // element, since equal ints print the same.
        String bandValuesText = Arrays.toString(bandValues);
        Log.e("eq", "seekBarValStr:" + bandValuesText);
        boolean existSameValuePreset = false;
        int i;
        for (i = 0; i < presetsCopy.size(); i++) {
            int[] presetEqVal = presetsCopy.get(i).getValues();
            Log.e("eq", "Arrays.toString(presetEqVal)):" + Arrays.toString(presetEqVal));
            if (bandValuesText.equals(Arrays.toString(presetEqVal))) {
                existSameValuePreset = true;
                break;
            }
        }

        // After a break, i still holds the matching position, which the else branch reads; with
        // duplicate values the earlier preset's name wins.
        if (!existSameValuePreset) {
            presetText.setText("Custom");
        } else
            presetText.setText(presetsCopy.get(i).getName());

        if (userDragging)
            resetWheel();
    }

    /**
     * Sets the knob backgrounds to a full circle and gives both knobs an arc of 35, then turns
     * them to the saved degrees.
     */
    private void initKnobs() {
        bassLevelBg.setImageResource(R.drawable.eq_rotate_bg);
        virtualizerLevelBg.setImageResource(R.drawable.eq_rotate_bg);

        bassLevelBg.setDegree(360);
        virtualizerLevelBg.setDegree(360);
        bassRotatView.setArc(35);
        virtualizerRotatView.setArc(35);

        float bassDegree = settings.getBassDegree();
        // A negative saved degree is replaced by 35, the same value given to setArc above.
        if (bassDegree < 0)
            bassDegree = 35;
        float virtualizerDegree = settings.getVirtualDegree();
        if (virtualizerDegree < 0)
            virtualizerDegree = 35;
        bassRotatView.setDegree(bassDegree);
        virtualizerRotatView.setDegree(virtualizerDegree);
    }

    /**
     * Moves the bass arc with the knob and sends the knob's fraction to the player in thousandths:
     * a percent of 0.37 becomes 370, and the cast truncates, so 0.9995 gives 999.
     */
    private final RotatView.OnChangeListener bassChangeListener = new RotatView.OnChangeListener() {

        @Override
        public void onChange(float angle, float percent) {
            bassLevel.setDegree(angle);
            int level = (int) (percent * 1000);
            MusicPlayer.setBassLevel(level);
            // Kept so saveState can store the last level the user chose.
            bassValue = level;
            if ((Boolean) SharePrefs.getShareData(getActivity(), "enable_vb", true))
                vibrator.vibrate(new long[]{0, 5L}, -1);
        }
    };

    /**
     * Same handling as the bass knob, sending the level to the player's virtualizer and keeping it
     * in virtualizerValue.
     */
    private final RotatView.OnChangeListener virtualizerChangeListener = new RotatView.OnChangeListener() {

        @Override
        public void onChange(float angle, float percent) {
            Log.e("percent", percent + "");
            virtualizerLevel.setDegree(angle);
            int level = (int) (percent * 1000);
            MusicPlayer.setVirtualizerLevel(level);
            virtualizerValue = level;
            if ((Boolean) SharePrefs.getShareData(getActivity(), "enable_vb", true))
                vibrator.vibrate(new long[]{0, 5L}, -1);
        }
    };
    /**
     * Toggles the preset popup, building it on first use, when presetText already has its laid-out
     * width.
     */
    private final View.OnClickListener presetClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (presetPopup == null) {
                createPresetPopup();
            }
            if (presetPopup.isShowing()) {
                presetPopup.dismiss();
            } else {
                try {
                    // Opens the popup 3 dp to the right of the label; if that call throws, it
                    // opens with no offset.
                    presetPopup.showAsDropDown(v, MusicUtils.dpToPx(getActivity(), 3), 0);
                } catch (Exception e) {
                    presetPopup.showAsDropDown(v);
                }
                presetText.setBackgroundDrawable(getResources().getDrawable(R.drawable.eq_preset_select_bg_on));
                // The save row is shown only while the label reads "Custom", and the row positions
                // in the click handlers shift by one to match.
                if (presetText.getText().toString().equals("Custom")) {
                    presetAdapter.setShowSaveItem(true);
                } else {
                    presetAdapter.setShowSaveItem(false);
                }
                presetAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Seven room entries whose positions match the reverb indexes 0 to 6.
     */
    List<Preset> roomNames;
    /**
     * Last room row clicked, whether or not its reverb was applied.
     */
    private int roomIndex;
    /**
     * Index into presets of the chosen preset, or -1 for custom bars; saveState stores it as the
     * equalizer style, and loadBandValues reads it back.
     */
    private int presetIndex;

    /**
     * Toggles the room popup in the same way as the preset popup, building it on first click.
     */
    private final View.OnClickListener roomClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (roomPopup == null) {
                createRoomPopup();
            }
            if (roomPopup.isShowing()) {
                roomPopup.dismiss();
            } else {
                try {
                    roomPopup.showAsDropDown(v, MusicUtils.dpToPx(getActivity(), 3), 0);
                } catch (Exception e) {
                    roomPopup.showAsDropDown(v);
                }
                roomText.setBackgroundDrawable(getResources().getDrawable(R.drawable.eq_preset_select_bg_on));
            }
        }
    };

    /**
     * The stored preference, not the player, decides the current state: the click flips it, tells
     * the player, stores the new value and changes the icon.
     */
    private final View.OnClickListener switchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean isChecked = (boolean) SharePrefs.getShareData(AppUtils.getAppContext(),
                    "enable_eq", true);
            if (isChecked) {
                MusicPlayer.setEqEnabled(false);
                SharePrefs.putShareData(AppUtils.getAppContext(), "enable_eq", false);
                eqSwitchButton.setImageDrawable(getResources().getDrawable(R.drawable.eq_switch));
            } else {
                MusicPlayer.setEqEnabled(true);
                SharePrefs.putShareData(AppUtils.getAppContext(), "enable_eq", true);
                eqSwitchButton.setImageDrawable(getResources().getDrawable(R.drawable.eq_switch_on));
            }
            // The controls follow the new state, which is the opposite of the one read.
            setControlsEnabled(!isChecked);
        }
    };

    PresetAdapter roomAdapter = null;
    /**
     * List shown by the preset popup; it is refilled in place with clear and addAll so the adapter
     * keeps the same list object it was given.
     */
    List<Preset> presets = null;
    List<Preset> presetsCopy = null;
    PresetAdapter presetAdapter = null;

    /**
     * Builds the room popup once; its width is the label width minus 6 dp and its height is 250
     * scaled by BroadcastActions.density.
     */
    private void createRoomPopup() {
        if (roomPopup != null) {
            return;
        }

        View v = getActivity().getLayoutInflater().inflate(R.layout.eq_preset_list, null);

        roomPopup = new PopupWindow(v, roomText.getWidth() - MusicUtils.dpToPx(getActivity(), 6),
                (int) (BroadcastActions.density * 250.0F));
        roomPopup.setOutsideTouchable(true);
        // A background drawable lets the popup close on an outside touch, which
        // setOutsideTouchable needs on older Android versions.
        roomPopup.setBackgroundDrawable(new ColorDrawable());
        roomPopup.setFocusable(true);
        roomPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores the label colours however the popup is closed.
                roomText.setTextColor(Color.WHITE);
                roomText.setBackground(getResources().getDrawable(R.drawable.eq_preset_select_bg));
            }
        });

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(AppUtils.getAppContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(AppUtils.getAppContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setHasFixedSize(true);

        roomAdapter = new PresetAdapter(roomNames);
        roomAdapter.setClickListener(new OnPresetClickListener() {

            @Override
            public void onPresetClick(int position) {
                // The room label changes even when the equalizer is off, but the reverb is then
                // neither applied nor stored.
                roomIndex = position;
                roomText.setText(roomNames.get(position).getName());
                // Checks the player's enabled state, not the stored switch preference that
                // switchClickListener reads.
                if (!MusicPlayer.isEqEnabled()) {
                    return;
                } else {
                    // Each of the seven rows sends its PresetReverb constant to the player,
                    // vibrates for 20 ms if enabled and stores the row position under "reverb",
                    // which initData reads to label the room next time.
                    if (roomIndex == 0) {
                        reverbType = PresetReverb.PRESET_NONE;//0
                        try {
                            MusicPlayer.setReverbType(reverbType);
                            if ((Boolean) SharePrefs.getShareData(getActivity(), "enable_vb", true))
                                vibrator.vibrate(new long[]{0, 20L}, -1);
                            SharePrefs.putShareData(AppUtils.getAppContext(), "reverb", 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (roomIndex == 1) {
                        reverbType = PresetReverb.PRESET_SMALLROOM;//1
                        try {
                            MusicPlayer.setReverbType(reverbType);
                            if ((Boolean) SharePrefs.getShareData(getActivity(), "enable_vb", true))
                                vibrator.vibrate(new long[]{0, 20L}, -1);
                            SharePrefs.putShareData(AppUtils.getAppContext(), "reverb", 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (roomIndex == 2) {
                        reverbType = PresetReverb.PRESET_MEDIUMROOM;//2
                        try {
                            MusicPlayer.setReverbType(reverbType);
                            if ((Boolean) SharePrefs.getShareData(getActivity(), "enable_vb", true))
                                vibrator.vibrate(new long[]{0, 20L}, -1);
                            SharePrefs.putShareData(AppUtils.getAppContext(), "reverb", 2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (roomIndex == 3) {
                        reverbType = PresetReverb.PRESET_LARGEROOM;//3
                        try {
                            MusicPlayer.setReverbType(reverbType);
                            if ((Boolean) SharePrefs.getShareData(getActivity(), "enable_vb", true))
                                vibrator.vibrate(new long[]{0, 20L}, -1);
                            SharePrefs.putShareData(AppUtils.getAppContext(), "reverb", 3);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (roomIndex == 4) {
                        reverbType = PresetReverb.PRESET_MEDIUMHALL;//4
                        try {
                            MusicPlayer.setReverbType(reverbType);
                            if ((Boolean) SharePrefs.getShareData(getActivity(), "enable_vb", true))
                                vibrator.vibrate(new long[]{0, 20L}, -1);
                            SharePrefs.putShareData(AppUtils.getAppContext(), "reverb", 4);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (roomIndex == 5) {
                        reverbType = PresetReverb.PRESET_LARGEHALL;//5
                        try {
                            MusicPlayer.setReverbType(reverbType);
                            if ((Boolean) SharePrefs.getShareData(getActivity(), "enable_vb", true))
                                vibrator.vibrate(new long[]{0, 20L}, -1);
                            SharePrefs.putShareData(AppUtils.getAppContext(), "reverb", 5);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (roomIndex == 6) {
                        reverbType = PresetReverb.PRESET_PLATE;//6
                        try {
                            MusicPlayer.setReverbType(reverbType);
                            if ((Boolean) SharePrefs.getShareData(getActivity(), "enable_vb", true))
                                vibrator.vibrate(new long[]{0, 20L}, -1);
                            SharePrefs.putShareData(AppUtils.getAppContext(), "reverb", 6);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                roomPopup.dismiss();
                roomText.setTextColor(Color.WHITE);
                roomText.setBackground(getResources().getDrawable(R.drawable.eq_preset_select_bg));
            }
        });

        recyclerView.setAdapter(roomAdapter);
    }

    /**
     * Builds the preset popup once; its width is the label width minus 6 dp and its height is 280
     * scaled by BroadcastActions.density.
     */
    private void createPresetPopup() {
        if (presetPopup != null) {
            return;
        }

        View v = getActivity().getLayoutInflater().inflate(R.layout.eq_preset_list, null);

        int currentWidth = presetText.getWidth();
        int width = currentWidth - MusicUtils.dpToPx(getActivity(), 6);
        presetPopup = new PopupWindow(v, width,
                (int) (BroadcastActions.density * 280.0F));
        presetPopup.setOutsideTouchable(true);
        presetPopup.setTouchable(true);
        presetPopup.setBackgroundDrawable(new ColorDrawable());
        presetPopup.setFocusable(true);
        presetPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                presetText.setBackground(getResources().getDrawable(R.drawable.eq_preset_select_bg));
            }
        });

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(AppUtils.getAppContext(), DividerItemDecoration.VERTICAL));

        presetAdapter = new PresetAdapter(presets);
        presetAdapter.setClickListener(new OnPresetClickListener() {

            @Override
            public void onPresetClick(int position) {
                // with a custom setting the first row is the "save preset" item
                if (presetText.getText().toString().equals("Custom")) {
                    if (position == 0) {
                        showSavePresetDialog();
                        if ((Boolean) SharePrefs.getShareData(getActivity(), "enable_vb", true))
                            vibrator.vibrate(new long[]{0, 20L}, -1);
                        return;
                    } else
                        --position;
                }
                presetIndex = position;
                presetText.setText(presets.get(position).getName());
                // Set so the bar changes made by applyPreset end in resetWheel, leaving the wheel
                // at zero after a pick from the list.
                userDragging = true;
                applyPreset(position);
                presetPopup.dismiss();
                presetText.setTextColor(Color.WHITE);
                presetText.setBackground(getResources().getDrawable(R.drawable.eq_preset_select_bg));

                if ((Boolean) SharePrefs.getShareData(getActivity(), "enable_vb", true))
                    vibrator.vibrate(new long[]{0, 20L}, -1);
            }
        });
        // A long press opens the rename and delete dialog for the preset, mapping rows the same
        // way as the click handler and ignoring the save row.
        presetAdapter.setLongClickListener(new OnPresetDeleteListener() {
            @Override
            public void onPresetDelete(int position) {
                if (presetText.getText().toString().equals("Custom")) {
                    if (position == 0) {
                        return;
                    } else {
                        --position;
                    }
                }
                showRenameDialog(position);

            }
        });

        recyclerView.setAdapter(presetAdapter);
    }


    /**
     * Reloads presets from the database and moves the five bars to the values at index; an index
     * outside the list throws.
     */
    public void applyPreset(int index) {
        if (presets != null) {
            presets.clear();
            presets.addAll(presetDatabase.loadPresets());
        } else
            presets = presetDatabase.loadPresets();
        // Each bar change fires the seek bar listener, which updates bandValues, the player and
        // the label, so the name match is only complete after the fifth bar; a bar already at its
        // target does not report a change.
        int[] values = presets.get(index).getValues();
        // Stored values are centred on zero, so adding 1500 gives the progress: a value of -300
        // becomes 1200.
        bar1.setProgress(values[0] + 1500);
        bar2.setProgress(values[1] + 1500);
        bar3.setProgress(values[2] + 1500);
        bar4.setProgress(values[3] + 1500);
        bar5.setProgress(values[4] + 1500);
    }

    /**
     * Refuses to save when a stored preset already has the same five values, naming it in a toast;
     * otherwise opens a dialog that asks for a name.
     */
    public void showSavePresetDialog() {
        if (presets == null)
            return;

        String bandValuesText = Arrays.toString(bandValues);

        presets.clear();
        presets.addAll(presetDatabase.loadPresets());
        for (int i = 0; i < presets.size(); i++) {
            int[] presetEqs = presets.get(i).getValues();
            if (bandValuesText.equals(Arrays.toString(presetEqs))) {
                String repeatName = "The preset value has duplicate with $name.";
                repeatName = repeatName.replace("$name", presets.get(i).getName());
                Toast.makeText(getActivity(), repeatName, Toast.LENGTH_SHORT).show();
                return;
            }
        }


        // The dialog is shown before its content is set on the window.
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_save_preset, null);
        window.setContentView(dialogView);

        final EditText nameInput = (EditText) dialogView.findViewById(R.id.rename_etv);
        nameInput.requestFocus();
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        TextView save = (TextView) dialogView.findViewById(R.id.save);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString();
                // An empty name is rejected, and so is one of 80 or more characters, so the
                // longest accepted name has 79.
                if (name.isEmpty()) {
                    ToastUtils.showToast(AppUtils.getAppContext(), "The equalizer preset name can not be null.");
                    return;
                } else if (name.length() >= 80) {
                    ToastUtils.showToast(AppUtils.getAppContext(), "The equalizer preset name can not more then 80 words.");
                    return;
                }
                Preset preset = new Preset();
                preset.setName(name);
                // Copies bandValues into a new array so later bar moves do not change the saved
                // preset.
                int[] seekBarValues = new int[5];
                System.arraycopy(bandValues, 0, seekBarValues, 0, seekBarValues.length);
                preset.setValues(seekBarValues);
                int id = presetDatabase.insertPreset(preset);
                // A negative id from insertPreset means the insert failed, and no list or label
                // changes.
                if (id < 0) {
                    ToastUtils.showToast(AppUtils.getAppContext(), "Fail");
                } else {
                    preset.setId(id);
                    // Added to both lists so the popup, the name matching and the wheel all see
                    // the new preset.
                    presets.add(preset);
                    presetsCopy.add(preset);
                    // the new preset is the chosen one, which leaving saves
                    presetIndex = presets.size() - 1;
                    // The label now holds the new name, so the next opening of the popup hides the
                    // save row.
                    presetText.setText(name);
                    presetAdapter.notifyItemInserted(presets.size() - 1);
                    ToastUtils.showToast(AppUtils.getAppContext(), "Success");
                }
                dialog.dismiss();
                if (presetPopup.isShowing()) {
                    presetPopup.dismiss();
                    presetText.setTextColor(Color.WHITE);
                    presetText.setBackground(getResources().getDrawable(R.drawable.eq_preset_select_bg));
                }
            }
        });

    }

    /**
     * Opens the rename and delete dialog for a position in presets; the same position is used in
     * presetsCopy, which relies on both lists being in the same order.
     */
    public void showRenameDialog(final int position) {
        final RenameDialog dlg = new RenameDialog(getActivity(), presets.get(position).getName());
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.show();
        dlg.setRenameListener(new RenameDialog.RenameListener() {
            @Override
            public void onRename(String name, EditText nameET) {
                // An empty name is ignored and the dialog stays open; any exception in the rename
                // steps is swallowed.
                if (!name.equals("")) {
                    try {
                        // The label follows the rename only when it was showing the old name.
                        if (presetText.getText().toString().equals(presets.get(position).getName()))
                            presetText.setText(name);
                        presetDatabase.renamePreset(presets.get(position).getId(), name);

                        presets.get(position).setName(name);
                        presetsCopy.get(position).setName(name);
                        presetAdapter.notifyDataSetChanged();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(nameET.getWindowToken(), 0);
                        }
                        dlg.dismiss();
                        Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onDelete() {
                dlg.dismiss();
                // Deletion asks for confirmation in a second dialog that names the preset.
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.delete_preset_tip)
                        .content(getString(R.string.delete_preset_tips) + presets.get(position).getName() + " ?")
                        .positiveText(getResources().getString(R.string.delete))
                        .negativeText(getResources().getString(R.string.cancel))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Hands the removal to MusicUtils.removePreset, then fixes
                                // presetIndex and reloads both lists from the database.
                                MusicUtils.removePreset(getActivity(), presetText, presets, presetAdapter, position);
                                // Removing a preset before the chosen one moves it down by one, so
                                // presetIndex is decreased to keep pointing at the same preset;
                                // deleting the chosen preset itself leaves presetIndex unchanged.
                                if (position < presetIndex) {
                                    presetIndex--;
                                }
                                presets.clear();
                                presets.addAll(presetDatabase.loadPresets());
                                presetsCopy.clear();
                                presetsCopy.addAll(presetDatabase.loadPresets());
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
    }

    private final View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            goBack();
        }
    };

    /**
     * Slides the page away, clears the activity's back handler, and after 1000 ms reattaches the
     * visualizer if the layout it belongs in is visible.
     */
    private void goBack() {
        SlideAnimator.animate(((MainActivity) getActivity()).viewFlipper, SlideAnimator.Direction.RIGHT_LEFT);
        ((MainActivity) getActivity()).backHandledFragment = null;
        if (getActivity() != null) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Checked again inside the delayed task because the fragment may have been
                    // detached by then, and instanceof is false when getActivity returns null.
                    if (getActivity() instanceof MainActivity) {
                        MainActivity act = (MainActivity) getActivity();

                        // In full view the visualizer goes back only if the visualizer layout is
                        // visible; otherwise only if the bottom layout is visible.
                        if (act.visualizer.getCurrentFull()) {
                            if (act.visualizerLayout != null
                                    && act.visualizerLayout.getVisibility() == View.VISIBLE) {
                                act.attachVisualizer();
                            }
                        } else {
                            if (act.bottomLayout != null
                                    && act.bottomLayout.getVisibility() == View.VISIBLE) {
                                act.attachVisualizer();
                            }
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * Builds the seven room entries from the roomname string array, giving each the id of its
     * position; the array needs at least seven names.
     */
    private List<Preset> buildRoomList() {
        List<Preset> list = new ArrayList<>();
        String[] names = getResources().getStringArray(
                R.array.roomname);
        for (int i = 0; i < 7; i++) {
            Preset p = new Preset();
            p.setId(i);
            p.setName(names[i]);
            list.add(p);
        }
        return list;
    }

    @Override
    public void onMetaChanged() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onPlaylistChanged() {
    }

    /**
     * Persists the page state read back by loadBandValues and the player setup: under "Custom" the
     * bar levels are stored and the style becomes -1, otherwise the chosen preset index is stored.
     */
    private void saveState() {
        Log.e("back", "back");
        if (presetText.getText().toString().trim().equals("Custom")) {
            Log.e("back", "equals");
            presetIndex = -1;
            // Reads the bars themselves, minus the 1500 offset, rather than bandValues.
            settings.setBar1(bar1.getProgress() - 1500);
            settings.setBar2(bar2.getProgress() - 1500);
            settings.setBar3(bar3.getProgress() - 1500);
            settings.setBar4(bar4.getProgress() - 1500);
            settings.setBar5(bar5.getProgress() - 1500);
        }
        settings.setEqStyle(presetIndex);
        SharePrefs.putShareData(AppUtils.getAppContext(), "bass_level", bassValue);
        SharePrefs.putShareData(AppUtils.getAppContext(), "virtualizer_level", virtualizerValue);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView, while the bar and label views are still referenced by
        // the fields.
        saveState();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true after goBack so the back press is reported as handled.
        goBack();
        return true;
    }
}
