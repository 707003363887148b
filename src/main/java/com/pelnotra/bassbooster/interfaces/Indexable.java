package com.pelnotra.bassbooster.interfaces;

import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.FastScrollRecyclerView;

/**
 * An adapter that names the index section of each position: the fast scroller shows it.
 */
public interface Indexable extends FastScrollRecyclerView.SectionedAdapter {
}
