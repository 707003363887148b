/*
 * Runs the main player screen. onCreate binds every view and then gates setup on the storage
 * permission; once that is granted, initMainViews sets up the ads, the queue panel, the click
 * listeners and the front page fragment. Playback state is read from MusicPlayer's static calls:
 * onMetaChanged refreshes the album art, play icon, title and progress loop, and onPlaylistChanged
 * reloads the open queue panel through LoadPlaylistTask. The visualizer view moves between the
 * bottom bar and a full-screen host. The equalizer slides in through the view flipper, sometimes
 * after an interstitial whose close handler reads pendingAction. The back key goes to the
 * registered BackHandledFragment first.
 */
package com.pelnotra.bassbooster.activities;

import android.Manifest;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.MusicService;
import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.adapter.QueueAdapter;
import com.pelnotra.bassbooster.animation.SlideAnimator;
import com.pelnotra.bassbooster.callback.BackHandledInterface;
import com.pelnotra.bassbooster.pages.BackHandledFragment;
import com.pelnotra.bassbooster.pages.behind.BehindPageFragment;
import com.pelnotra.bassbooster.pages.behind.FragmentFactory;
import com.pelnotra.bassbooster.equalizer.EqualizerFragment;
import com.pelnotra.bassbooster.library.FragmentRegistry;
import com.pelnotra.bassbooster.library.FrontPageFragment;
import com.pelnotra.bassbooster.dataloaders.PlaylistSongQuery;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.permission.PermissionCallback;
import com.pelnotra.bassbooster.permission.PermissionUtils;
import com.pelnotra.bassbooster.util.AppUtils;
import com.pelnotra.bassbooster.util.MusicUtils;
import com.pelnotra.bassbooster.util.ToastUtils;
import com.pelnotra.bassbooster.view.DragHelper;
import com.pelnotra.bassbooster.view.FocusTextView;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import net.fenvaro.tool.visualizer.VisualizerView;

import wetc.mylibrary.ActivityCallback;
import wetc.mylibrary.AppDialogs;
import wetc.mylibrary.BroadcastActions;

/**
 * Menu item clicks are handed to the visualizer. VisualizerView.CloseListener supplies onClose and
 * onFull, and ActivityCallback supplies onExit.
 */
public class MainActivity extends MusicActivity implements
        MenuItem.OnMenuItemClickListener, BackHandledInterface, VisualizerView.CloseListener, ActivityCallback {
    /**
     * Set through setBackHandledFragment, for example by showEqualizer, and asked first in
     * onBackPressed; null means back falls straight to the back stack and the exit dialog.
     */
    public BackHandledFragment backHandledFragment = null;
    public RelativeLayout mainLayout;
    public RelativeLayout audioLayout;
    public RelativeLayout equalizerLayout;
    /**
     * SlideAnimator moves this flipper right to left in showEqualizer to bring the equalizer host
     * into view.
     */
    public ViewAnimator viewFlipper;
    public VisualizerView visualizer;
    public RelativeLayout visualizerLayout;
    /**
     * Created in initAds, so it stays null until the storage permission path reaches
     * initMainViews; each caller checks for null before use.
     */
    public InterstitialAd interstitialAd;
    /**
     * Set to true on ACTION_DOWN and false on ACTION_UP or ACTION_CANCEL of the up-volume button;
     * a background thread keeps seeking while this flag is true.
     */
    boolean seekingForward;
    /**
     * The same as seekingForward, but for the down-volume button and the backward seek thread.
     */
    boolean seekingBackward;
    // What to do once the interstitial is closed: 0 = exit, 1 = open the equalizer
    private int pendingAction = 0;
    public RelativeLayout bottomLayout;
    /**
     * Both values are filled in initPlaylist; maxVolume holds the highest index of STREAM_MUSIC.
     */
    private AudioManager audioManager;
    private int maxVolume;
    // Playlist
    private RelativeLayout playListLayout;
    private MaterialProgressBar loadingProgress;
    private TextView playlistTitle;
    private ImageView playlistBackButton;
    private RecyclerView recyclerView;
    private QueueAdapter playlistAdapter;
    /**
     * The same list instance is handed to playlistAdapter. LoadPlaylistTask clears and refills it
     * in place, so the adapter sees new rows without being recreated.
     */
    private List<Song> songList;
    public ImageView playButton;
    private ImageView nextButton,previousButton;
    private ImageView upVolumeButton, downVolumeButton;
    private ImageView equalizerButton;
    private ImageView closeButton, settingsButton, adButton, listButton, loopModeButton,
            shuffleModeButton;
    private ImageView albumArtButton;
    private TextView logoText;
    private FocusTextView titleText;
    private SeekBar songProgress;
    private ImageView shadowImage;
    /**
     * Set by showPlaylist and hidePlaylist; read by the list-button toggle and by
     * onPlaylistChanged to decide whether to reload.
     */
    public boolean playlistShown;
    /**
     * Created on the first showEqualizer call and reused after that, so the fragment is committed
     * only once.
     */
    private Fragment equalizerFragment;
    private Vibrator vibrator;
    private ImageView centerCircle;
    /**
     * Loaded in setClickListeners; onMetaChanged starts it on the album art while playing and
     * clears it otherwise.
     */
    private Animation albumRotateAnim;
    /**
     * Attached to the shadow image, so a tap on the dimmed area outside the panel closes the
     * queue.
     */
    private final View.OnClickListener closePlaylistListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hidePlaylist();
        }
    };
    private final View.OnClickListener playlistBackListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hidePlaylist();
        }
    };
    /**
     * Opens or closes the queue panel depending on playlistShown.
     */
    private final View.OnClickListener playlistToggleListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playlistShown) {
                hidePlaylist();
            } else {
                showPlaylist();
            }
        }
    };
    private final View.OnClickListener settingsClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(MainActivity.this, SettingActivity.class));
        }
    };
    private final View.OnClickListener adClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppDialogs.open(MainActivity.this, AppDialogs.MORE_APPS);
        }
    };
    /**
     * The close button behaves exactly like the back key, so it follows the order that
     * onBackPressed lays out.
     */
    private final View.OnClickListener closeClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    /**
     * A long press on the close button skips the exit dialog and ends the process through exitApp.
     */
    private final View.OnLongClickListener exitLongClickListener
            = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            exitApp();
            return false;
        }
    };
    private final View.OnClickListener equalizerClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // pendingAction has to be set before show() is called, because the interstitial
            // listener's onAdClosed() reads it to choose between opening the equalizer and exiting. When
            // isLoaded() returns false the equalizer opens at once.
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                pendingAction = 1;
                interstitialAd.show();
            } else {
                showEqualizer();
            }
        }
    };


    /**
     * The bundle is emptied after super has written to it, so a recreated activity receives no
     * saved view or fragment state, and onCreate rebuilds the screen from scratch.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    /**
     * The default menu is built first, and then the visualizer adds its own entries.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (visualizer != null) {
            visualizer.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    /**
     * The item goes to the visualizer, and false is returned either way.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (visualizer != null) {
            visualizer.onMenuItemClick(item);
        }
        return false;
    }

    /**
     * The visualizer is told about focus changes as well.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (visualizer != null) {
            visualizer.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * The visualizer adjusts the menu before the default preparation runs.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (visualizer != null) {
            visualizer.prepareMenu(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * bindViews must run before checkPermissionsAndInit, because initMainViews and the permission
     * snackbar (anchored on settingsButton) use the bound fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bindViews();
        checkPermissionsAndInit();
    }

    /**
     * On Android M and later the storage permission is checked at runtime. On older versions it is
     * granted at install, so setup starts at once.
     */
    private void checkPermissionsAndInit() {
        if (MusicUtils.isAtLeastM()) {
            requestStoragePermission();
        } else {
            initMainViews();
        }
    }

    /**
     * The order matters: initPlaylist creates the adapter and vibrator, setClickListeners loads
     * albumRotateAnim and needs the views from bindViews, and the front page is shown last.
     */
    private void initMainViews() {
        initAds();
        initPlaylist();
        updatePlayButton();
        setClickListeners();
        showMainFragment();
    }

    private void initAds() {
        // The banner is only added to adLayout in onAdLoaded. removeAllViews runs first, so a
        // repeated load never leaves two banners in the layout.
        final FrameLayout adLayout = (FrameLayout) findViewById(R.id.adLayout);
        final AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adLayout.removeAllViews();
                adLayout.addView(adView);
                super.onAdLoaded();
            }
        });
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Every caller of show() sets pendingAction first, and the value stays until the next caller
        // changes it. With 0, a new interstitial is requested before the exit dialog shows, so a
        // later exit attempt can show one again.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (pendingAction == 0) {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    AppDialogs.exit(MainActivity.this);
                } else if (pendingAction == 1) {
                    showEqualizer();
                }
            }
        });
    }


    /**
     * Pauses playback if needed and gives a single 20 ms vibration (pattern of 0 ms delay and 20
     * ms on; repeat index -1 means no repeat). It then sends the "exit_app" broadcast for any
     * receiver that listens for it, and kills this process.
     */
    private void exitApp() {
        if (MusicPlayer.isPlaying()) {
            MusicPlayer.pause();
        }
        if (vibrator != null) {
            vibrator.vibrate(new long[]{0, 20}, -1);
        }
        sendBroadcast(new Intent("exit_app"));
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    /**
     * BroadcastActions is registered before any view lookup. The visualizer is initialised with
     * its own layout here, before the permission check, so later attach and detach calls find it
     * ready.
     */
    private void bindViews() {
        BroadcastActions.register(this);
        playButton = (ImageView) findViewById(R.id.playBtn);
        nextButton = (ImageView) findViewById(R.id.next);
        previousButton = (ImageView) findViewById(R.id.previous);
        upVolumeButton = (ImageView) findViewById(R.id.upVolume);
        downVolumeButton = (ImageView) findViewById(R.id.downVolume);
        equalizerButton = (ImageView) findViewById(R.id.eq_btn);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        audioLayout = (RelativeLayout) findViewById(R.id.audio_layout);
        equalizerLayout = (RelativeLayout) findViewById(R.id.equalizer_layout);
        viewFlipper = (ViewAnimator) findViewById(R.id.viewFlipper);
        closeButton = (ImageView) findViewById(R.id.close_btn);
        settingsButton = (ImageView) findViewById(R.id.settings_btn);
        adButton = (ImageView) findViewById(R.id.ad_btn);
        titleText = (FocusTextView) findViewById(R.id.title);
        logoText = (TextView) findViewById(R.id.logo);
        songProgress = (SeekBar) findViewById(R.id.song_progress);
        listButton = (ImageView) findViewById(R.id.list);
        loopModeButton = (ImageView) findViewById(R.id.ivLoopBackMode);
        shuffleModeButton = (ImageView) findViewById(R.id.ivForwardMode);
        albumArtButton = (ImageView) findViewById(R.id.albume_art_btn);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        visualizerLayout = (RelativeLayout) findViewById(R.id.rl_visualizerView);
        centerCircle = (ImageView) findViewById(R.id.center_circle);
        visualizer = (VisualizerView) findViewById(R.id.visualizerView);
        visualizer.initView(this, R.layout.myvisualizer_layout, 0, null);
        bindPlaylistViews();
    }

    /**
     * Looks up the views of the queue panel; initPlaylist and setClickListeners rely on these
     * fields.
     */
    private void bindPlaylistViews() {
        playListLayout = (RelativeLayout) findViewById(R.id.playListLayout);
        shadowImage = (ImageView) findViewById(R.id.shadowIma);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        loadingProgress = (MaterialProgressBar) findViewById(R.id.loading_progress);
        playlistTitle = (TextView) findViewById(R.id.palylist_title);
        playlistBackButton = (ImageView) findViewById(R.id.playlist_back);
    }

    /**
     * Sets up the queue RecyclerView with the shared songList and a drag helper for reordering.
     * The item animator is removed, so notifyDataSetChanged redraws rows without animation.
     */
    private void initPlaylist() {
        loadFavorites();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        songList = new ArrayList<Song>();
        playlistAdapter = new QueueAdapter(this, songList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(null);
        DragHelper dragHelper = new DragHelper();
        dragHelper.setDragHandleId(R.id.drag);
        dragHelper.setOnItemMoveListener(dragListener);
        // The same DragHelper is added three times: as item decoration, as touch listener and
        // through its scroll listener.
        recyclerView.addItemDecoration(dragHelper);
        recyclerView.addOnItemTouchListener(dragHelper);
        recyclerView.addOnScrollListener(dragHelper.getScrollListener());
        recyclerView.setAdapter(playlistAdapter);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * The favorites playlist is created on a plain background thread so the query does not block
     * onCreate. Any exception is printed and swallowed, so a failure does not stop startup.
     */
    private void loadFavorites() {
        Thread createFavorites = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MusicPlayer.createPlaylist(getApplicationContext(),
                            getResources().getString(R.string.favorites));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        createFavorites.start();
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise, so the first frame matches a
     * service that is already playing.
     */
    private void updatePlayButton() {
        if (playButton != null) {
            if (MusicPlayer.isPlaying()) {
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_circle));
            } else {
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.play_circle));
            }
        }
    }

    /**
     * The two volume buttons get both a touch listener and a click listener. The touch listeners
     * return false, so the framework still delivers the click after the touch.
     */
    private void setClickListeners() {
        playButton.setOnClickListener(playClickListener);
        nextButton.setOnClickListener(nextClickListener);
        previousButton.setOnClickListener(previousClickListener);
        upVolumeButton.setOnTouchListener(forwardTouchListener);
        upVolumeButton.setOnClickListener(upVolumeClickListener);
        downVolumeButton.setOnTouchListener(backwardTouchListener);
        downVolumeButton.setOnClickListener(downVolumeClickListener);
        equalizerButton.setOnClickListener(equalizerClickListener);
        closeButton.setOnClickListener(closeClickListener);
        closeButton.setOnLongClickListener(exitLongClickListener);
        settingsButton.setOnClickListener(settingsClickListener);
        adButton.setOnClickListener(adClickListener);
        listButton.setOnClickListener(playlistToggleListener);
        titleText.setOnClickListener(behindFragmentListener);
        playlistBackButton.setOnClickListener(playlistBackListener);
        shadowImage.setOnClickListener(closePlaylistListener);
        loopModeButton.setOnClickListener(loopModeClickListener);
        shuffleModeButton.setOnClickListener(shuffleModeClickListener);
        bottomLayout.setOnClickListener(bottomClickListener);
        albumArtButton.setOnClickListener(albumArtClickListener);
        visualizerLayout.setOnClickListener(visualizerClickListener);
        albumRotateAnim = AnimationUtils.loadAnimation(this, R.anim.album_art_anim);
        albumRotateAnim.setInterpolator(new LinearInterpolator());
    }

    /**
     * replace swaps out whatever sits in main_fragment. commitAllowingStateLoss lets the commit go
     * through even when it runs after the state was saved, for example from a permission callback.
     */
    private void showMainFragment() {
        Fragment fragment = new FrontPageFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * The equalizer fragment is created and committed only once; each call gives it the back key, detaches the
     * visualizer and slides the flipper. The visualizer leaves its host before the slide starts.
     */
    private void showEqualizer() {
        if (equalizerFragment == null) {
            equalizerFragment = EqualizerFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.equalizer_layout, equalizerFragment)
                    .commitAllowingStateLoss();
        }
        setBackHandledFragment((BackHandledFragment) equalizerFragment);
        detachVisualizer();
        SlideAnimator
                .animate(viewFlipper, SlideAnimator.Direction.RIGHT_LEFT);
    }

    /**
     * The visualizer is only taken out of its host when the host for the current mode (full-screen
     * or bottom bar) is visible; otherwise nothing changes.
     */
    public void detachVisualizer() {
        if (visualizer.getCurrentFull()) {
            if (visualizerLayout != null
                    && visualizerLayout.getVisibility() == View.VISIBLE) {
                removeVisualizerFromParent();
            }
        } else {
            if (bottomLayout != null
                    && bottomLayout.getVisibility() == View.VISIBLE) {
                removeVisualizerFromParent();
            }
        }
    }

    /**
     * removeAllViews clears every child of the visualizer's current parent, not just the
     * visualizer itself.
     */
    private void removeVisualizerFromParent() {
        if (visualizer != null && visualizer.getParent() != null) {
            ((ViewGroup) visualizer.getParent()).removeAllViews();
        }
    }

    /**
     * Re-inserts the visualizer into the host that matches its current full-screen flag; nothing
     * happens if any of the three views is missing.
     */
    public void attachVisualizer() {
        if (bottomLayout != null && visualizer != null
                && visualizerLayout != null) {
            attachVisualizerTo(visualizer.getCurrentFull());
        }
    }

    /**
     * The chosen host is emptied before the visualizer is added, so the visualizer is its only
     * child, and the host is then made visible.
     */
    private void attachVisualizerTo(boolean isFull) {
        if (isFull) {
            visualizerLayout.removeAllViews();
            visualizerLayout.addView(visualizer);
            visualizerLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.removeAllViews();
            bottomLayout.addView(visualizer);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * There are three branches. If the permission is already held, setup runs. If the system asks
     * for a rationale, an indefinite snackbar explains it and its OK action sends the request.
     * Otherwise the request is sent straight away.
     */
    private void requestStoragePermission() {
        if (PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            initMainViews();
        } else if (PermissionUtils.shouldShowRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(settingsButton,
                    "Music Player will need to read external storage to display songs on your device.",
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PermissionUtils.requestPermission(MainActivity.this,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionCallback);
                                }
                            }).show();
        } else {
            PermissionUtils.requestPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    permissionCallback);
        }
    }

    /**
     * On grant, setup runs. On denial, a dialog that cannot be cancelled either opens this app's
     * system settings page or finishes the activity.
     */
    final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onGranted() {
            initMainViews();
        }

        @Override
        public void onDenied() {
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle(R.string.requet_permission)
                    .setMessage(R.string.request_rwfile_permission)
                    .setCancelable(false)
                    .setPositiveButton(R.string.comfirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // A "package" URI with this app's package name points the
                                    // settings screen at this app's own details page.
                                    final Uri uri = Uri.fromParts("package",
                                            getPackageName(), null);
                                    intent.setData(uri);
                                    // Returns to onActivityResult with this request code
                                    startActivityForResult(intent, 12306);
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).show();
        }
    };

    /**
     * Refreshes the screen whenever the current track or play state changes. Glide loads the album
     * art URI for the current album id into the button, with recent_icon as both placeholder and
     * error image.
     */
    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
        if (albumArtButton != null && MusicPlayer.getCurrentSong() != null) {
            String albumArtUrl = MusicUtils.getAlbumArtUri(MusicPlayer.getAlbumId()).toString();
            Glide.with(AppUtils.getAppContext())
                    .load(albumArtUrl)
                    .asBitmap()
                    .placeholder(R.drawable.recent_icon)
                    .error(R.drawable.recent_icon)
                    .centerCrop()
                    .into(albumArtButton);
        }
        // The play state drives three things together: the play or pause icon, the center circle
        // image, and whether the album art rotates.
        if (MusicPlayer.isPlaying()) {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_circle));
            centerCircle.setImageDrawable(getResources().getDrawable(R.drawable.center_circle_on));
            albumArtButton.startAnimation(albumRotateAnim);
        } else {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.play_circle));
            centerCircle.setImageDrawable(getResources().getDrawable(R.drawable.center_circle));
            albumArtButton.clearAnimation();
        }
        // A positive song id shows the scrolling title and hides the logo. Zero or a negative id
        // shows the logo instead.
        if (MusicPlayer.getCurrentSongId() > 0) {
            if (titleText != null) {
                titleText.setText(MusicPlayer.getTitle());
                titleText.setVisibility(View.VISIBLE);
                // Requesting focus here lets the FocusTextView scroll a long title.
                titleText.requestFocus();
            }
            if (logoText != null) {
                logoText.setVisibility(View.GONE);
            }
        } else {
            if (titleText != null) {
                titleText.setVisibility(View.GONE);
            }
            if (logoText != null) {
                logoText.setVisibility(View.VISIBLE);
            }
        }
        // Called last, so the seek bar's maximum reflects the track just loaded.
        updateSeekBar();
    }

    /**
     * The visualizer is paused together with the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (visualizer != null) {
            visualizer.pauseVisualizer();
        }
    }

    /**
     * The seek bar's maximum is the duration in milliseconds; for example, 180000 for a
     * three-minute track. Any pending progressUpdater is removed before a new one is posted 10 ms
     * later, so repeated meta changes never run two update loops at once.
     */
    private void updateSeekBar() {
        updateModeIcons();
        if (songProgress != null) {
            songProgress.setMax((int) MusicPlayer.getDuration());
            if (progressUpdater != null) {
                songProgress.removeCallbacks(progressUpdater);
            }
            songProgress.postDelayed(progressUpdater, 10);
        }
    }

    /**
     * The visibility is only written when it differs from the current value.
     */
    private void setSettingsVisibility(int visibility) {
        if (settingsButton != null) {
            if (settingsButton.getVisibility() != visibility) {
                settingsButton.setVisibility(visibility);
            }
        }
    }

    /**
     * Empty hook, called by behindFragmentListener after the behind page is added.
     */
    public void onFragmentShown() {

    }

    /**
     * Empty hook, called by onBackPressed when the behind page is popped.
     */
    public void onFragmentHidden() {

    }

    /**
     * The static FragmentFactory.fragments and FragmentRegistry.fragments are emptied so the next
     * activity instance starts without this one's pages, which listen to this one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (FragmentFactory.fragments != null) {
            FragmentFactory.fragments.clear();
        }
        FragmentRegistry.fragments.clear();
        if (visualizer != null) {
            visualizer.release();
        }
    }

    /**
     * Registers the fragment that onBackPressed asks first; passing null clears the handler.
     */
    @Override
    public void setBackHandledFragment(BackHandledFragment fragment) {
        this.backHandledFragment = fragment;
    }

    /**
     * Back is handled in this order. The registered BackHandledFragment is asked first. If it
     * reports handled and the back stack is empty, it has closed its page and is dropped. If the stack has entries
     * and the behind page's playlist is open, the playlist closes and the page stays. Otherwise
     * the handler is dropped, the settings button is shown again and the top entry is popped. With
     * no handler, or when the handler returns false, an empty stack brings up the exit dialog and
     * a non-empty one is popped.
     */
    @Override
    public void onBackPressed() {
        if (backHandledFragment != null && backHandledFragment.onBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                backHandledFragment = null;
            } else {
                if (BehindPageFragment.isPlaylistVisible) {
                    ((BehindPageFragment) backHandledFragment).hidePlaylist();
                } else {
                    backHandledFragment = null;
                    onFragmentHidden();
                    setSettingsVisibility(View.VISIBLE);
                    getSupportFragmentManager().popBackStack();
                }
            }
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                try {
                    AppDialogs.showExitDialog(this, true);
                } catch (Exception e) {
                    finish();
                }
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Coming back from the app settings page opened by the denial dialog, the permission is
     * checked again on M and later, and setup runs directly on older versions.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12306) {
            if (MusicUtils.isAtLeastM()) {
                requestStoragePermission();
            } else {
                initMainViews();
            }
        }
    }

    /**
     * The result goes to PermissionUtils together with the request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        PermissionUtils.onRequestResult(requestCode, permissions, grantResults);
    }

    /**
     * pendingAction 0 makes the closed interstitial lead to the exit dialog. When isLoaded() returns
     * false the activity finishes straight away.
     */
    @Override
    public void onExit() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            pendingAction = 0;
            interstitialAd.show();
        } else {
            finish();
        }
    }

    /**
     * Called by the visualizer through CloseListener, and hides it from its current host.
     */
    @Override
    public void onClose() {
        hideVisualizer();
    }

    /**
     * Called by the visualizer through CloseListener, and moves it into the full-screen host.
     */
    @Override
    public void onFull() {
        showVisualizerFullScreen();
    }

    /**
     * The shadow hides at once while the layout slides. Each animated value from 0 up to
     * BroadcastActions.PLAYLIST_HEIGHT goes to ViewHelper.setTranslationY with playListLayout over 400 ms. The
     * layout stays VISIBLE, and playlistShown turns false as the animation starts, not when it
     * ends.
     */
    public void hidePlaylist() {
        if (playListLayout != null) {
            shadowImage.setVisibility(View.GONE);
            ValueAnimator slideAnim = ValueAnimator.ofInt(0, BroadcastActions.PLAYLIST_HEIGHT);
            slideAnim
                    .addUpdateListener(new AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (Integer) animation.getAnimatedValue();
                            com.nineoldandroids.view.ViewHelper.setTranslationY(playListLayout, value);
                        }
                    });
            slideAnim.setDuration(400);
            slideAnim.start();
            playlistShown = false;
        }
    }

    /**
     * Opens the queue panel. Both the panel and the shadow become visible, and the songs reload on
     * every opening. The panel then slides from its current Y position to a translation of 0 over
     * 400 ms. For example, after hidePlaylist has left it at PLAYLIST_HEIGHT inside a parent whose
     * top is 0, the slide starts at PLAYLIST_HEIGHT.
     */
    public void showPlaylist() {
        if (playListLayout != null && shadowImage != null) {
            playListLayout.setVisibility(View.VISIBLE);
            shadowImage.setVisibility(View.VISIBLE);
            loadPlaylistSongs();
            ValueAnimator slideAnim = ValueAnimator.ofInt((int) playListLayout.getY(), 0);
            slideAnim
                    .addUpdateListener(new AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (Integer) animation.getAnimatedValue();
                            com.nineoldandroids.view.ViewHelper.setTranslationY(playListLayout, value);
                        }
                    });
            slideAnim.setDuration(400);
            slideAnim.start();
            playlistShown = true;
        }
    }

    /**
     * The open queue panel reloads on each queue change, so its rows and count stay those of the
     * queue.
     */
    @Override
    public void onPlaylistChanged() {
        super.onPlaylistChanged();
        if (playlistShown) {
            loadPlaylistSongs();
        }
    }

    /**
     * Every call starts a new LoadPlaylistTask. Its onPreExecute shows the spinner, and its
     * onPostExecute refills songList.
     */
    public void loadPlaylistSongs() {
        new LoadPlaylistTask().execute();
    }

    /**
     * Makes the full-screen host visible, takes the visualizer out of its old parent, adds it here
     * and records full-screen mode, so later detach and attach calls use this host.
     */
    private void showVisualizerFullScreen() {
        visualizerLayout.setVisibility(View.VISIBLE);
        removeVisualizerFromParent();
        visualizerLayout.addView(visualizer);
        visualizer.setCurrentFull(true);
    }

    /**
     * Sets fragmentShown and toggles playback. The icons change later, when the player reports
     * back through onMetaChanged.
     */
    private final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fragmentShown = true;
            MusicPlayer.playOrPause();
        }
    };
    public boolean fragmentShown = false;
    /**
     * Adds the behind page on top of the main fragment with a back stack entry tagged with
     * BehindPageFragment.TAG, so the back key pops it.
     */
    private final View.OnClickListener behindFragmentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Fragment fragment = new BehindPageFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_fragment, fragment)
                    .addToBackStack(BehindPageFragment.TAG)
                    .commitAllowingStateLoss();
            onFragmentShown();
        }
    };
    private final View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MusicPlayer.next();
        }
    };

    private final View.OnClickListener previousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MusicPlayer.previous(MainActivity.this, true);
        }
    };
    /**
     * The up-volume button does nothing on click; its press-and-hold seeking is handled by
     * forwardTouchListener.
     */
    private final View.OnClickListener upVolumeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    private final View.OnClickListener downVolumeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * The visualizer needs RECORD_AUDIO. On M and later it is requested when missing, and a denial
     * leaves the visualizer hidden. Older versions attach it straight away.
     */
    private void checkRecordPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.requestPermission(
                        this,
                        Manifest.permission.RECORD_AUDIO,
                        new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                attachVisualizerToBottom();
                            }

                            @Override
                            public void onDenied() {
                            }
                        });
            } else {
                attachVisualizerToBottom();
            }
        } else {
            attachVisualizerToBottom();
        }
    }

    /**
     * Only acts while the bottom bar is hidden. If the visualizer's initialized flag is set, it is
     * started and this activity becomes its close listener. The flag is then cleared, so a later
     * attach does not start it again, and it is placed in the bottom bar.
     */
    private void attachVisualizerToBottom() {
        if (bottomLayout != null && bottomLayout.getVisibility() == View.GONE) {
            if (visualizer != null && visualizer.initialized) {
                visualizer.startVisualizer(this, null);
                visualizer.setCloseListener(this);
            }
            visualizer.initialized = false;
            visualizer.setCurrentFull(false);
            attachVisualizer();
        }
    }

    /**
     * When the visualizer is full-screen, the full host is hidden and the visualizer moves back
     * into the bottom bar, which attachVisualizerTo makes visible. Otherwise the bottom bar is
     * hidden. Either way, the mode ends as not full.
     */
    private void hideVisualizer() {
        detachVisualizer();
        boolean isFull = visualizer.getCurrentFull();
        if (isFull) {
            if (visualizerLayout != null) {
                visualizerLayout.setVisibility(View.GONE);
            }
            attachVisualizerTo(false);
        } else {
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.GONE);
            }
        }
        visualizer.setCurrentFull(false);
    }

    // Seeks forward in 500 ms steps while the button is held down
    private final View.OnTouchListener forwardTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                seekingForward = true;
                Thread seekingMusic = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // Each pass seeks 500 ms past the current position. For example, at
                        // position 179800 in a 180000 ms track the target is 180300, which is past
                        // the end, so the thread stops even while the button is still held.
                        while (seekingForward) {
                            int targetPosition = (int) MusicPlayer.getPosition();
                            targetPosition += 500;
                            if (targetPosition > (int) MusicPlayer.getDuration()) {
                                return;
                            }
                            MusicPlayer.seekTo(targetPosition);
                            songProgress.setProgress(targetPosition);
                        }
                    }
                };
                seekingMusic.start();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                seekingForward = false;
            }
            return false;
        }
    };
    // Seeks backward in 500 ms steps while the button is held down
    private final View.OnTouchListener backwardTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                seekingBackward = true;
                Thread seekingMusic = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        while (seekingBackward) {
                            int targetPosition = (int) MusicPlayer.getPosition();
                            targetPosition -= 500;
                            // For example, at position 300 the target would be -200, so the thread
                            // stops before seeking below 0.
                            if (targetPosition < 0) {
                                return;
                            }
                            MusicPlayer.seekTo(targetPosition);
                            songProgress.setProgress(targetPosition);
                        }
                    }
                };
                seekingMusic.start();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                seekingBackward = false;
            }
            return false;
        }
    };

    /**
     * Copies the player position into the seek bar and posts itself again every 50 ms while
     * playing. Once playback pauses the loop ends, and updateSeekBar restarts it on the next meta
     * change.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (songProgress != null) {
                songProgress.setProgress((int) MusicPlayer.getPosition());
            }
            if (MusicPlayer.isPlaying() && songProgress != null) {
                songProgress.postDelayed(progressUpdater, 50);
            }
        }
    };

    /**
     * The row is moved in the adapter and then in the player queue using the same two indices, so
     * the list and the queue stay in the same order.
     */
    DragHelper.OnItemMoveListener dragListener = new DragHelper.OnItemMoveListener() {
        @Override
        public void onItemMove(int fromIndex, int toIndex) {
            Song song = playlistAdapter.getSong(fromIndex);
            playlistAdapter.removeSong(fromIndex);
            playlistAdapter.addSong(toIndex, song);
            playlistAdapter.notifyDataSetChanged();
            MusicPlayer.moveQueueItem(fromIndex, toIndex);
        }
    };

    /**
     * Advances the repeat mode, then updates the icons and shows a toast for the new combination
     * of repeat and shuffle.
     */
    private View.OnClickListener loopModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MusicPlayer.toggleRepeat();
            updateModeIcons();
            showModeToast();
        }
    };

    private View.OnClickListener visualizerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    private View.OnClickListener bottomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    /**
     * Tapping the album art brings up the visualizer in the bottom bar, once the record permission
     * is held.
     */
    private View.OnClickListener albumArtClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkRecordPermission();
        }
    };

    /**
     * Advances the shuffle mode, then updates the icons and shows a toast, as the loop button
     * does.
     */
    private View.OnClickListener shuffleModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MusicPlayer.toggleShuffle();
            updateModeIcons();
            showModeToast();
        }
    };

    /**
     * The repeat and shuffle modes select the icons. REPEAT_CURRENT with SHUFFLE_NORMAL, or any
     * other value, falls to the last branch and shows the same icons as REPEAT_NONE with
     * SHUFFLE_NONE.
     */
    private void updateModeIcons() {
        if (loopModeButton != null && shuffleModeButton != null) {
            if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_NONE && MusicPlayer.getShuffleMode() == MusicService.SHUFFLE_NONE) {
                loopModeButton.setImageDrawable(AppUtils.getDrawable(R.drawable.paly_mode_no_loop_selector));
                shuffleModeButton.setImageDrawable(AppUtils.getDrawable(R.drawable.paly_mode_go_selector));
            } else if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_NONE && MusicPlayer.getShuffleMode() == MusicService.SHUFFLE_NORMAL) {
                loopModeButton.setImageDrawable(AppUtils.getDrawable(R.drawable.paly_mode_no_loop_selector));
                shuffleModeButton.setImageDrawable(AppUtils.getDrawable(R.drawable.paly_mode_shuffle_selector));
            } else if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_ALL && MusicPlayer.getShuffleMode() == MusicService.SHUFFLE_NONE) {
                loopModeButton.setImageDrawable(AppUtils.getDrawable(R.drawable.paly_mode_loop_selector));
                shuffleModeButton.setImageDrawable(AppUtils.getDrawable(R.drawable.paly_mode_go_selector));
            } else if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_CURRENT && MusicPlayer.getShuffleMode() == MusicService.SHUFFLE_NONE) {
                loopModeButton.setImageDrawable(AppUtils.getDrawable(R.drawable.paly_mode_single_one_selector));
                shuffleModeButton.setImageDrawable(AppUtils.getDrawable(R.drawable.paly_mode_go_selector));
            } else if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_ALL && MusicPlayer.getShuffleMode() == MusicService.SHUFFLE_NORMAL) {
                loopModeButton.setImageDrawable(AppUtils.getDrawable(R.drawable.paly_mode_loop_selector));
                shuffleModeButton.setImageDrawable(AppUtils.getDrawable(R.drawable.paly_mode_shuffle_selector));
            } else {
                loopModeButton.setImageDrawable(AppUtils.getDrawable(R.drawable.paly_mode_no_loop_selector));
                shuffleModeButton.setImageDrawable(AppUtils.getDrawable(R.drawable.paly_mode_go_selector));
            }
        }
    }

    /**
     * Uses the same cases as updateModeIcons, except that REPEAT_CURRENT with SHUFFLE_NORMAL, or
     * any other value, shows no toast.
     */
    private void showModeToast() {
        if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_NONE && MusicPlayer.getShuffleMode() == MusicService.SHUFFLE_NONE) {
            ToastUtils.showToast(AppUtils.getAppContext(), R.string.nomalMode);
        } else if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_NONE && MusicPlayer.getShuffleMode() == MusicService.SHUFFLE_NORMAL) {
            ToastUtils.showToast(AppUtils.getAppContext(), R.string.playlist_shuffle);
        } else if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_ALL && MusicPlayer.getShuffleMode() == MusicService.SHUFFLE_NONE) {
            ToastUtils.showToast(AppUtils.getAppContext(), R.string.list_romdom_playback_Mode);
        } else if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_CURRENT && MusicPlayer.getShuffleMode() == MusicService.SHUFFLE_NONE) {
            ToastUtils.showToast(AppUtils.getAppContext(), R.string.single_cycle_play_Mode);
        } else if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_ALL && MusicPlayer.getShuffleMode() == MusicService.SHUFFLE_NORMAL) {
            ToastUtils.showToast(AppUtils.getAppContext(), R.string.Loop_random_play);
        }
    }

    /**
     * Loads the current queue off the main thread and hands the result to the panel on the main
     * thread.
     */
    private class LoadPlaylistTask extends AsyncTask<String, Void, List<Song>> {

        @Override
        protected List<Song> doInBackground(String... params) {
            List<Song> songs = null;
            try {
                // An exception here leaves songs as null. The spinner is still hidden afterwards,
                // but the list keeps its old rows.
                songs = PlaylistSongQuery.queryPlaylist(MainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return songs;
        }

        @Override
        protected void onPostExecute(List<Song> songs) {
            updateSongList(songs);
        }

        /**
         * The rows are only replaced when the query returned a list and both songList and the
         * adapter exist.
         */
        protected void updateSongList(List<Song> songs) {
            if (loadingProgress != null) {
                loadingProgress.setVisibility(View.GONE);
            }
            if (songs != null && songList != null && playlistAdapter != null) {
                songList.clear();
                songList.addAll(songs);
                // The returned list is emptied after its items have been copied into songList;
                // songList keeps its own references.
                songs.clear();
                playlistAdapter.notifyDataSetChanged();
                if (playlistTitle != null) {
                    // The title is the playlist_text string followed by the count in parentheses;
                    // for example, 12 songs give that text and then "(12)".
                    playlistTitle.setText(AppUtils.getAppContext().getString(R.string.playlist_text) + "(" + songList.size() + ")");
                }
            }
        }

        @Override
        protected void onPreExecute() {
            if (loadingProgress != null) {
                loadingProgress.setVisibility(View.VISIBLE);
            }
        }

    }
}
