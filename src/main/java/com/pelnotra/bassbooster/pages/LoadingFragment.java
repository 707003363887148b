/*
 * Makes a LoadingPage the fragment's whole view and keeps that page when the view is rebuilt. The
 * page calls back into the subclass through two hooks: getPageState() calls loadState(), and
 * createContentView() calls the subclass's createContentView(). loadState() usually ends with
 * resolveState() to turn what it loaded into a PageState. A subclass stores in its own fields
 * whatever createContentView() needs, and loadState() fills those fields.
 */
package com.pelnotra.bassbooster.pages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.pelnotra.bassbooster.loading.LoadingPage;
import com.pelnotra.bassbooster.util.AppUtils;

/**
 * A page whose view is a LoadingPage: reloadPage() runs loadState() off the main thread and shows
 * loading, error, empty or the content view that createContentView() makes.
 */
public abstract class LoadingFragment extends Fragment {

    /**
     * Made in the first onCreateView and reused after that, so a loaded page survives the
     * fragment's view being destroyed and created again.
     */
    private LoadingPage loadingPage;

    /**
     * Holds back image loads while a list is flung, and lets them go when it settles.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // SETTLING is the fling after the finger lifts. IDLE and DRAGGING both resume, so
            // images still load while the finger holds the list.
            if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                Glide.with(AppUtils.getAppContext()).pauseRequests();
            } else {
                Glide.with(AppUtils.getAppContext()).resumeRequests();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the page may still be attached to the parent of the previous view. It is
        // detached first because a view can have only one parent, and returning it while it is
        // still attached would fail when the fragment adds it again.
        if (loadingPage == null) {
            loadingPage = new LoadingPage(getActivity()) {
                @Override
                public View createContentView() {
                    // A load that ends after the page left its activity (closed or turned) has no
                    // activity to build the page's content with.
                    return getActivity() != null ? LoadingFragment.this.createContentView() : new View(getContext());
                }

                @Override
                public PageState getPageState() {
                    return loadState();
                }
            };
        } else if (loadingPage.getParent() != null) {
            ((ViewGroup) loadingPage.getParent()).removeView(loadingPage);
        }
        return loadingPage;
    }

    public void reloadPage() {
        // Before the first onCreateView there is no page yet, so the call does nothing.
        if (loadingPage != null) {
            loadingPage.reload();
        }
    }

    /**
     * null is an error, empty text is empty, anything else is content: an empty list too, whose
     * page makes its content view and fills it when its items come.
     */
    public LoadingPage.PageState resolveState(Object data) {
        if (data == null) {
            return LoadingPage.PageState.error;
        }
        // For example "" gives empty and "x" gives success. A non-text object gives success, even
        // Integer 0.
        if (data instanceof CharSequence && ((CharSequence) data).length() == 0) {
            return LoadingPage.PageState.empty;
        }
        return LoadingPage.PageState.success;
    }

    public abstract View createContentView();

    /**
     * Runs off the main thread.
     */
    public abstract LoadingPage.PageState loadState();
}
