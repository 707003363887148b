package com.pelnotra.bassbooster.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.ads.AdManager;

import wetc.mylibrary.BroadcastActions;
import wetc.mylibrary.ads.AdCallback;
import wetc.mylibrary.activity.PrivacyActivity;

/**
 * On first open, the privacy bar waits for the user to agree. On later opens the app moves on by
 * itself after 2.5 s, through an ad when one is shown.
 */
public class SplashActivity extends AppCompatActivity{

    private SharedPreferences preferences;

    private AppCompatCheckBox privacyCheckBox; // 条款条款
    private Button startButton; // 启动按钮
    private boolean isFirstOpen; // 是否为第一次打开
    private RelativeLayout bottomLayout; // 底部栏布局
    private TextView privacyPolicyText; // 隐私条款
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From API 28, lets the layout extend into the short-edge display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }

        // 初始化广告
        AdManager.getInstance().init(this);

        // Window flags are applied inside, before setContentView.
        initWindowAndViews();

        loadPreferences();

        setupBottomBar();

        setupListeners();

    }

    /**
     * 初始化窗口和控件
     */
    private void initWindowAndViews() {

        BroadcastActions.register(this);

        // 应用沉浸模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(0x4D212121);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        setContentView(R.layout.activity_splash);

        privacyCheckBox = (AppCompatCheckBox)findViewById(R.id.cb_privacy);
        startButton = (Button)findViewById(R.id.btn_start);
        bottomLayout = (RelativeLayout)findViewById(R.id.rl_bottom);
        privacyPolicyText = (TextView)findViewById(R.id.tv_privacy_policy);

    }

    /**
     * 读取配置项
     */
    private void loadPreferences() {

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key counts as the first open.
        isFirstOpen = preferences.getBoolean("is_first_open", true);

    }

    /**
     * 根据是否第一次打开设置底部栏的可见性
     */
    private void setupBottomBar() {

        // The bottom bar with the checkbox and start button shows only on first open.
        bottomLayout.setVisibility(isFirstOpen ? View.VISIBLE : View.GONE);
        scheduleAutoStart();

    }

    /**
     * 定时启动应用
     */
    private void scheduleAutoStart() {

        // On first open nothing moves on by itself. Only the start button leaves.
        if (isFirstOpen) {
            return;
        }
        // 2500 ms delay before the ad or the main screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // 如果不是第一次打开 启动广告插页面
                boolean adShown = AdManager.getInstance().showAd(SplashActivity.this, new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        goToMain();
                    }
                });
                // If showAd reports no ad, go now. Otherwise onAdClosed does it, so goToMain runs
                // once either way.
                if (!adShown) {
                    // 若广告未显示，直接进入主页面
                    goToMain();
                }
            }
        }, 2500);
    }

    /**
     * 设置点击事件
     */
    private void setupListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int id = view.getId();
                if (id == R.id.btn_start) {
                    startApp();
                } else if (id == R.id.tv_privacy_policy) {
                    openPrivacyPolicy();
                }
            }
        };

        privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The start button is usable only while the box is ticked. Its state before the
                // first tick comes from the layout.
                startButton.setEnabled(isChecked);
            }
        });
        startButton.setOnClickListener(clickListener);
        privacyPolicyText.setOnClickListener(clickListener);
    }


    /**
     * 进入隐私条款页面
     */
    private void openPrivacyPolicy() {

        Intent intent = new Intent(this, PrivacyActivity.class);
        intent.putExtra("privacy_url", "https://privacy-host.example/privacypolicy/PrivacyPolicy.txt");
        startActivity(intent);
    }

    private void startApp() {

        // Checked again here so the click only acts with the box ticked on a first open.
        if (privacyCheckBox.isChecked() && isFirstOpen) {

            // commit writes synchronously, so the flag is saved before the ad or the main screen
            // takes over.
            preferences.edit().putBoolean("is_first_open", false).commit();

            boolean adShown = AdManager.getInstance().showAd(this, new AdCallback() {
                @Override
                public void onAdClosed() {
                    goToMain();
                }
            });
            if (!adShown) {
               // 若广告未显示（未加载成功），直接进入主页面
                goToMain();
            }

        }
    }

    private void goToMain() {

        Intent intent = new Intent(this, MainActivity.class);
        // Lets MainActivity tell that it was opened from the splash screen.
        intent.putExtra("splash_to_main", true);
        startActivity(intent);
        // Finishing removes the splash from the back stack.
        finish();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // A splash left or recreated within the 2.5 s does not move on.
        handler.removeCallbacksAndMessages(null);
    }

}
