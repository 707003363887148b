package com.pelnotra.bassbooster.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.pages.settings.SettingsFragment;

import wetc.mylibrary.BroadcastActions;

/**
 * 设置参数页面
 */
public class SettingActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        // Records the display size and finishes this screen on the exit_app broadcast.
        BroadcastActions.register(this);

        initToolbar();

        setupToolbar();

        setupBackNavigation();

        showSettingsFragment();

    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    private void setupToolbar() {
        toolbar.setTitle(R.string.bass_music);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // Safe to call only because setSupportActionBar ran on the line before. Before that it
        // returns null.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void setupBackNavigation() {
        // Set after setSupportActionBar, so this listener replaces the one the action bar
        // installs. Tapping up simply finishes.
        toolbar.setNavigationOnClickListener(backClickListener);
    }

    /**
     * Uses the framework fragment manager, so SettingsFragment must be an android.app.Fragment.
     */
    private void showSettingsFragment() {
        SettingsFragment settingsFragment = new SettingsFragment();
        // Does not throw if state is already saved, but the change may then be lost. Replacing
        // drops the page a recreated activity restores, so only one shows.
        getFragmentManager().beginTransaction()
                .replace(R.id.settting_fragment, settingsFragment)
                .commitAllowingStateLoss();
    }

    // 返回键点击监听
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

}
