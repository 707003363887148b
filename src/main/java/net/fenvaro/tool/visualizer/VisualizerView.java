/*
 * Hosts one audio visualizer at a time inside an inflated layout, with a control panel and left
 * and right arrows laid over it. Callers run initView first, which inflates the layout and binds
 * the child views, then startVisualizer, which picks a preset from the wrapped
 * VisualizerUi.visualizerIndex, attaches the visualizer and starts a VisualizerEffect on the
 * stored audio session. Taps on the content area or the arrows go through switchVisualizer, which
 * rebuilds both objects behind a cover view. A Handler shows the controls and hides them 4 s after
 * activity, and release cancels pending work before freeing both objects.
 */
package net.fenvaro.tool.visualizer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.com.carlosrafaelgn.fplay.visualizer.OpenGLVisualizerJni;
import br.com.carlosrafaelgn.fplay.visualizer.SimpleVisualizerJni;

import net.fenvaro.tool.visualizer.core.Bootstrap;
import net.fenvaro.tool.visualizer.ui.BgButton;
import net.fenvaro.tool.visualizer.ui.ContextMenuHelper;
import net.fenvaro.tool.visualizer.ui.TextColorList;
import net.fenvaro.tool.visualizer.ui.TextIconDrawable;
import net.fenvaro.tool.visualizer.ui.VisualizerUi;

public class VisualizerView extends RelativeLayout implements MenuItem.OnMenuItemClickListener, View.OnClickListener,
        View.OnCreateContextMenuListener {

    private Activity activity;
    private RelativeLayout contentLayout, panelLayout, coverLayout;
    private ImageView closeBtn, fullBtn;
    private ImageView leftBtn, rightBtn;
    private BgButton moreBtn, backBtn;
    /**
     * Preset numbers read at the wrapped visualizerIndex; startVisualizer replaces them with the
     * caller's viewStyle or the five defaults, and the array must not be empty because the index
     * is taken modulo its length.
     */
    private int[] presets = new int[5];
    private Visualizer visualizer;
    private VisualizerEffect visualizerEffect;
    /**
     * Kept by bindViews and handed to every VisualizerEffect built in startVisualizer and
     * switchVisualizer.
     */
    private int audioSessionId;
    // orientation required by the current visualizer
    int orientation;
    // whether the current visualizer wants the controls hidden
    boolean hiddenControls;
    boolean paused;
    public boolean initialized = false;
    private CloseListener closeListener;
    /**
     * When true, setCurrentFull hides the full-screen button.
     */
    private boolean currentFull = false;

    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VisualizerView(Context context) {
        super(context);
    }

    public boolean getCurrentFull() {
        return this.currentFull;
    }

    public void setCurrentFull(boolean isFull) {
        this.currentFull = isFull;
        if (fullBtn != null) {
            fullBtn.setVisibility(this.currentFull ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Global setup comes first; the layout must be inflated into this view before bindViews, which
     * looks each child up by id beneath it. Of the bindViews arguments, only sessionId is kept.
     */
    public void initView(Activity activity, int layout, int sessionId, int[] viewStyle) {
        Bootstrap.init();
        VisualizerUi.setup(getContext());
        VisualizerUi.setupDefaults();

        View.inflate(this.getContext(), layout, this);

        bindViews(activity, sessionId, viewStyle);

        // this is needed when the View handles the onCreateContextMenu
        this.activity = activity;

        this.initialized = true;
    }

    public void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    /**
     * Acts on the close button (closeBtn), not on backBtn; before initView has bound it, nothing
     * happens.
     */
    public void setBackBtnNeverShow(boolean neverShow) {
        if (closeBtn != null) {
            closeBtn.setVisibility(neverShow ? View.GONE : View.VISIBLE);
        }
    }

    public void setFullNeverShow(boolean neverShow) {
        if (fullBtn != null) {
            fullBtn.setVisibility(neverShow ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Click listeners go only on the content area and the arrows here; backBtn and moreBtn get
     * theirs in startVisualizer, and moreBtn is not looked up until then.
     */
    private void bindViews(Activity activity, int sessionId, int[] viewStyle) {
        contentLayout = (RelativeLayout) this.findViewById(R.id.contentLayout);
        closeBtn = (ImageView) this.findViewById(R.id.visualizer_close);
        fullBtn = (ImageView) this.findViewById(R.id.visualizer_full);
        coverLayout = (RelativeLayout) this.findViewById(R.id.cover);
        contentLayout.setOnClickListener(this);
        leftBtn = (ImageView) this.findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(this);
        rightBtn = (ImageView) this.findViewById(R.id.rightBtn);
        rightBtn.setOnClickListener(this);

        panelLayout = (RelativeLayout) this.findViewById(R.id.panelLayout);
        backBtn = (BgButton) this.findViewById(R.id.backBtn);
        this.audioSessionId = sessionId;
    }

    /**
     * Needs initView to have run, since it uses the views bound there and the stored session id.
     */
    public void startVisualizer(Activity activity, int[] viewStyle) {
        TextColorList color = new TextColorList(VisualizerUi.colorText, VisualizerUi.colorTextHighlight);

        backBtn.setIcon("_");
        backBtn.setTextColor(color);
        backBtn.setOnClickListener(this);

        moreBtn = (BgButton) this.findViewById(R.id.moreBtn);
        moreBtn.setOnClickListener(this);
        moreBtn.setIcon("N");
        moreBtn.setTextColor(color);

        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (viewStyle != null) {
            presets = viewStyle;
        } else {
            setDefaultPresets();
        }

        // Java's % keeps the sign of the dividend, so with five presets index -1 gives -1,
        // corrected to 4, and index 7 gives 2.
        int currentPosition = VisualizerUi.visualizerIndex % presets.length;
        if (currentPosition < 0)
            currentPosition += presets.length;

        final int preset = presets[(currentPosition >= presets.length || currentPosition < 0) ? 0 : currentPosition];

        // Preset 7 selects SimpleVisualizerJni and any other value goes to OpenGLVisualizerJni as
        // its third argument; 7 is not among the defaults, so it only comes from a caller's
        // viewStyle. With the defaults and index 0, preset 1 picks the OpenGL one.
        if (preset == 7) {
            visualizer = new SimpleVisualizerJni(activity);
        } else {
            visualizer = new OpenGLVisualizerJni(activity, true, preset);
        }

        // read what the visualizer requires
        if (visualizer != null) {
            this.orientation = visualizer.requiredOrientation();
            this.hiddenControls = visualizer.requiresHiddenControls();
            visualizer.requiredDataType();
        } else {
            this.orientation = 0;
            this.hiddenControls = false;
        }

        if (visualizer != null) {
            // Inserted at child index 0 so it sits under the other children; the panel and arrows
            // are then raised so they stay visible and receive taps.
            contentLayout.addView((View) visualizer, 0);
            panelLayout.bringToFront();
            leftBtn.bringToFront();
            rightBtn.bringToFront();
        }

        // make sure to start the visualizer
        if (visualizer != null) {
            // The visualizer is resumed before its effect is built from it and started.
            paused = false;
            visualizer.onActivityResume();
            visualizerEffect = new VisualizerEffect(activity.getApplication(), visualizer, audioSessionId);
            visualizerEffect.start();
        }

        // Close and full-screen taps only forward to closeListener; with no listener set they do
        // nothing.
        closeBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });

        fullBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onFull();
                }
            }
        });

        // The visualizer picks its own size from the available width and height and is centred in
        // the content area.
        Point p = visualizer.getDesiredSize(VisualizerUi.availableWidth, VisualizerUi.availableHeight);
        LayoutParams lp = new LayoutParams(p.x, p.y);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        ((View) visualizer).setLayoutParams(lp);

        // Any pending hide is cleared first so only one is queued; the controls vanish 4000 ms
        // after the start.
        handler.removeMessages(8);
        handler.sendEmptyMessageDelayed(8, 4000);
    }

    private void setDefaultPresets() {
        presets = new int[5];
        presets[0] = 1;
        presets[1] = 4;
        presets[2] = 3;
        presets[3] = 2;
        presets[4] = 0;
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {

        } else if (v == moreBtn) {
            if (moreBtn != null)
                prepareMenu(null);
            handler.removeMessages(8);
            handler.sendEmptyMessage(7);
        } else if (v == contentLayout) {
            // First tap on a hidden panel only reveals the controls for 4 s; a tap while they are
            // shown moves to the next visualizer.
            if (panelLayout.getVisibility() == View.GONE) {
                handler.removeMessages(8);
                handler.sendEmptyMessage(7);
                handler.sendEmptyMessageDelayed(8, 4000);
            } else {
                switchVisualizer(1);
            }
        } else if (v == leftBtn) {
            switchVisualizer(-1);
        } else if (v == rightBtn) {
            switchVisualizer(1);
        }

    }

    /**
     * Cleared while a switch is in progress and set again by the 300 ms runnable, so bursts of
     * taps move the index by one step at a time.
     */
    private boolean canSwitch = true;

    /**
     * Moves the index by step and swaps the visualizer. Taps are ignored, the index left as it is,
     * until the cover hides at 300 ms. The swap runs at 200 ms, while the cover still hides the
     * empty content area.
     */
    private void switchVisualizer(int step) {
        if (!canSwitch) {
            return;
        }
        canSwitch = false;
        VisualizerUi.visualizerIndex += step;
        coverLayout.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {

            public void run() {
                coverLayout.setVisibility(View.GONE);
                canSwitch = true;
            }
        }, 300);

        handler.postDelayed(new Runnable() {

            public void run() {
                // The old pair is torn down here without cancelLoading, unlike in stopVisualizer.
                if (visualizerEffect != null) {
                    visualizerEffect.release();
                    visualizerEffect = null;
                }
                if (visualizer != null) {
                    contentLayout.removeView((View) visualizer);
                    visualizer.release();
                    visualizer = null;
                }
                // Same wrapping as in startVisualizer, applied to the index already moved by step.
                int currentPosition = VisualizerUi.visualizerIndex % presets.length;
                if (currentPosition < 0)
                    currentPosition += presets.length;

                final int preset = presets[currentPosition >= presets.length || currentPosition < 0 ? 0 : currentPosition];
                if (preset == 7) {
                    // The simple visualizer is built from this view's context, the OpenGL one from
                    // the stored activity.
                    visualizer = new SimpleVisualizerJni(getContext());
                } else {
                    visualizer = new OpenGLVisualizerJni(activity, true, preset);
                }
                Point p = visualizer.getDesiredSize(VisualizerUi.availableWidth, VisualizerUi.availableHeight);
                LayoutParams lp = new LayoutParams(p.x, p.y);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                ((View) visualizer).setLayoutParams(lp);

                contentLayout.addView((View) visualizer, 0);
                panelLayout.bringToFront();
                leftBtn.bringToFront();
                rightBtn.bringToFront();
                // A fresh effect on the same audio session is bound to the new visualizer, and the
                // controls hide 4 s after the swap.
                visualizerEffect = new VisualizerEffect(activity.getApplication(), visualizer, audioSessionId);
                visualizerEffect.start();

                handler.removeMessages(8);
                handler.sendEmptyMessageDelayed(8, 4000);
            }
        }, 200);
    }

    // ///////////////////////////
    // /// options menu
    // ///////////////////////////
    public boolean prepareMenu(Menu menu) {
        // The menu argument is not used and the result is always false; the menu opens from
        // moreBtn with this view, which implements OnCreateContextMenuListener, passed along.
        if (moreBtn != null) {
            ContextMenuHelper.open(moreBtn, this);
        }
        return false;
    }

    private void stopVisualizer() {
        // The effect was built on the visualizer, so it is released first; then the visualizer is
        // cancelled, taken out of the layout and released.
        if (visualizerEffect != null) {
            visualizerEffect.release();
            visualizerEffect = null;
        }
        if (visualizer != null) {
            visualizer.cancelLoading();
            contentLayout.removeView((View) visualizer);
            visualizer.release();
            visualizer = null;
        }
    }

    /**
     * Only the visualizer is told to pause; visualizerEffect is left running as it is.
     */
    public void pauseVisualizer() {
        if (visualizer != null) {
            visualizer.onActivityPause();
        }
    }

    public void release() {
        // A switch still pending would build a new visualizer and effect after this.
        handler.removeCallbacksAndMessages(null);
        stopVisualizer();
    }

    // context menu opened from the more button; adds the orientation item
    // and the current visualizer's own items
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Outstanding VisualizerUi changes are applied before the menu is built from its state.
        if (VisualizerUi.pendingChanges != 0) {
            VisualizerUi.applyChanges(this.activity.getApplication());
        }

        VisualizerUi.prepareContextMenu(menu);
        // Item 100 is handled in onMenuItemClick; its label names the orientation a click will
        // switch to.
        menu.add(Menu.NONE, 100, Menu.NONE, VisualizerUi.landscape ? "PORTRAIT" : "LANDSCAPE").setOnMenuItemClickListener(this).setIcon(new TextIconDrawable("@"));

        if (visualizer != null) {
            visualizer.onCreateContextMenu(menu);
        }
    }

    // toggles the screen orientation when its context menu item is clicked
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only item 100 does anything; returning true reports every click as handled.
        switch (item.getItemId()) {
        case 100:
            VisualizerUi.landscape = !VisualizerUi.landscape;
            activity.setRequestedOrientation(VisualizerUi.landscape ?
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            break;
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Regaining focus queues a hide 4 s later; losing focus leaves the controls as they are.
        if (hasWindowFocus) {
            handler.removeMessages(8);
            handler.sendEmptyMessageDelayed(8, 4000);
        }
    }

    // 7 shows the control panel, 8 hides it
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 8:
                panelLayout.setVisibility(View.GONE);
                leftBtn.setVisibility(View.GONE);
                rightBtn.setVisibility(View.GONE);
                break;
            case 7:
                panelLayout.setVisibility(View.VISIBLE);
                leftBtn.setVisibility(View.VISIBLE);
                rightBtn.setVisibility(View.VISIBLE);
                break;
            default:

                break;
            }
        }
    };

    /**
     * onClose is called from the close button and onFull from the full-screen button.
     */
    public interface CloseListener {

        public void onClose();

        public void onFull();
    }
}
