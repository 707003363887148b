/*
 * Adds nothing to the library's FastScrollRecyclerView beyond three pass-through constructors, so
 * layouts and code name this package's type while all scrolling comes from the library.
 * SectionedAdapter only extends the library's interface under this name, so an adapter
 * implementing it is also of the library's type. MeasurableAdapter stands alone and extends
 * nothing.
 */
package com.pelnotra.bassbooster.view.recyclerview_fastscroll.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The lists' RecyclerView with a fast scroller; the RecyclerView-FastScroll library does
 * the scrolling and shows each adapter's section name while dragging.
 */
public class FastScrollRecyclerView extends com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView {

    public FastScrollRecyclerView(Context context) {
        super(context);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Gives the section name shown beside the scroller thumb for a position.
     */
    public interface SectionedAdapter extends com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView.SectionedAdapter {
    }

    /**
     * Gives the height of each row, in pixels.
     */
    public interface MeasurableAdapter {
        int getItemHeight(RecyclerView recyclerView, int position);
    }
}
