/*
 * A FrameLayout that stacks loading, error, empty and content views, and shows only the one that
 * matches state. Subclasses supply the content view and getPageState. reload calls getPageState on
 * a background pool after a 500 ms pause, then posts the result to the UI thread, where
 * updateViews switches visibility. The content view is built only when the first success arrives,
 * and the error view's button calls reload again.
 */
package com.pelnotra.bassbooster.loading;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.threading.TaskExecutor;
import com.pelnotra.bassbooster.util.AppUtils;

public abstract class LoadingPage extends FrameLayout {
    private static final int PAGE_STATE_NONE = 0;
    private static final int PAGE_STATE_LOADING = 1;
    private static final int PAGE_STATE_ERROR = 2;
    private static final int PAGE_STATE_EMPTY = 3;
    private static final int PAGE_STATE_SUCCESS = 4;

    /**
     * Starts at none, which updateViews treats like loading. Because the field is public, direct
     * writes change nothing on screen until updateViews next runs.
     */
    public int state = PAGE_STATE_NONE;

    private View contentView;
    private View errorView;
    private View emptyView;
    private View loadingView;

    public LoadingPage(Context context) {
        super(context);
        initViews();
    }

    public LoadingPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LoadingPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The three fixed views are added at full size in this order, so later ones draw over earlier
     * ones. updateViews then hides every view except the one for the current state.
     */
    private void initViews() {
        loadingView = createLoadingView();
        if (loadingView != null) {
            this.addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        errorView = createErrorView();
        if (errorView != null) {
            this.addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        emptyView = createEmptyView();
        if (emptyView != null) {
            this.addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        updateViews();
    }

    private void updateViews() {
        if (loadingView != null) {
            // Visible for both none and loading, so a new page shows the loading view before any
            // reload finishes.
            loadingView.setVisibility((state == PAGE_STATE_NONE || state == PAGE_STATE_LOADING) ? View.VISIBLE : View.INVISIBLE);
        }

        if (errorView != null) {
            errorView.setVisibility(state == PAGE_STATE_ERROR ? View.VISIBLE : View.INVISIBLE);
        }

        if (emptyView != null) {
            emptyView.setVisibility(state == PAGE_STATE_EMPTY ? View.VISIBLE : View.INVISIBLE);
        }

        // The content view is created lazily on the first successful load
        if (state == PAGE_STATE_SUCCESS) {
            if (contentView == null) {
                contentView = createContentView();
                this.addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            contentView.setVisibility(View.VISIBLE);
        } else {
            if (contentView != null) {
                // INVISIBLE rather than GONE keeps the content laid out while another state is
                // shown.
                contentView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void reload() {
        // Only error and empty switch back to loading first. From none or success, the current
        // view stays on screen while the background work runs.
        if (state == PAGE_STATE_ERROR || state == PAGE_STATE_EMPTY) {
            state = PAGE_STATE_LOADING;
            updateViews();
        }

        TaskExecutor.getInstance().getBackgroundPool().execute(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(500);
                // getPageState runs off the UI thread, so subclasses may load data there but must
                // not touch views.
                final PageState pageState = getPageState();
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result leaves state and all views unchanged.
                        if (pageState != null) {
                            state = pageState.getCode();
                            updateViews();
                        }
                    }
                });
            }
        });
    }

    private View createEmptyView() {
        return View.inflate(MusicPlayerApp.getInstance(), R.layout.empty, null);
    }

    private View createErrorView() {
        View errorLayout = View.inflate(MusicPlayerApp.getInstance(), R.layout.error, null);
        // The error layout must contain page_bt, otherwise the setOnClickListener call fails with
        // a NullPointerException.
        TextView reloadButton = (TextView) errorLayout.findViewById(R.id.page_bt);
        reloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        return errorLayout;
    }

    private View createLoadingView() {
        return View.inflate(MusicPlayerApp.getInstance(), R.layout.loading, null);
    }

    public abstract View createContentView();

    public abstract PageState getPageState();

    /**
     * Each constant carries the matching private code, so getCode can be stored straight into
     * state. No constant exists for none or loading.
     */
    public enum PageState {
        error(PAGE_STATE_ERROR),
        empty(PAGE_STATE_EMPTY),
        success(PAGE_STATE_SUCCESS);

        int code;

        PageState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
