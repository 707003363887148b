/*
 * Builds the settings screen from R.xml.preferences and makes its sleep-timer entry open the
 * sleep-timer dialog. The entry is published in a static field, set again on every onCreate, so
 * other classes can reach it.
 */
package com.pelnotra.bassbooster.pages.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.dialogs.SleepTimerDialog;

/**
 * 设置页: its sleep-timer entry opens SleepTimerDialog, which shows the countdown in the entry's summary.
 */
public class SettingsFragment extends PreferenceFragment {
    public static Preference sleepTimerPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // The key must match the one in R.xml.preferences. Otherwise findPreference returns null
        // and the next line throws.
        sleepTimerPreference = findPreference("sleep_timer");
        sleepTimerPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The dialog is added to the activity's support fragment manager, so the host
                // activity must be an AppCompatActivity or the cast fails. Returning true marks
                // the click as handled.
                SleepTimerDialog.newInstance().show(
                        ((AppCompatActivity) getActivity()).getSupportFragmentManager(), "sleep_timer");
                return true;
            }
        });
    }
}
