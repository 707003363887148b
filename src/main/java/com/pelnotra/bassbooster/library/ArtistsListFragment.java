/*
 * Shows artists as expandable entries, each carrying its albums as sub-items. loadState loads the
 * artist list once, turns it into adapter items with buildArtistItems and returns resolveState of
 * those items. reload runs LoadArtistsTask, which reloads the artists on a worker thread, refills
 * the artists field and rebuilds the items. On that path, showArtists clears and refills an
 * existing artistItems list in place rather than replacing it, then notifies the adapter.
 */
package com.pelnotra.bassbooster.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.activities.MusicActivity;
import com.pelnotra.bassbooster.adapter.ExpandableArtistAdapter;
import com.pelnotra.bassbooster.data.ArtistAlbumLoader;
import com.pelnotra.bassbooster.pages.LoadingFragment;
import com.pelnotra.bassbooster.callbacks.FragmentCallback;
import com.pelnotra.bassbooster.loaders.lists.ArtistListLoader;
import com.pelnotra.bassbooster.loading.LoadingPage;
import com.pelnotra.bassbooster.models.Album;
import com.pelnotra.bassbooster.models.Artist;
import com.pelnotra.bassbooster.util.ActivityFinder;
import com.pelnotra.bassbooster.util.AppUtils;
import com.pelnotra.bassbooster.util.ToastUtils;
import android.support.v7.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import wetc.mylibrary.BroadcastActions;

/**
 * Library tab built from ArtistListLoader.loadArtists(0). Each Artist entry carries the albums
 * ArtistAlbumLoader finds for its id, shown as full-width rows of a three-span grid.
 */
public class ArtistsListFragment extends LoadingFragment implements FragmentCallback {

    private View rootView;
    private RecyclerView recyclerView;
    private ExpandableArtistAdapter artistsAdapter;
    private List<Artist> artists;
    private ArrayList<MultiItemEntity> artistItems;
    private LoadArtistsTask loadTask;
    private ArtistsRefreshReceiver refreshReceiver;

    public ArtistsListFragment() {
    }

    @Override
    public View createContentView() {
        initView();
        setupRecyclerView();
        registerRefreshReceiver();
        return this.rootView;
    }

    private void initView() {
        rootView = View.inflate(ActivityFinder.getCurrentActivity(), R.layout.fragmentartists_list, null);
        recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recyclerview);
    }

    private void setupRecyclerView() {
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // artistItems is still null here unless loadState ran first.
        artistsAdapter = new ExpandableArtistAdapter(getActivity(), artistItems, this.artists);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        // Items of view type 2 take a single cell; all others span the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 3, an item of type 2 fills one third of a row, so three
                // such items share a row. Any other type fills the whole row.
                return artistsAdapter.getItemViewType(position) == 2 ? 1 : layoutManager.getSpanCount();
            }
        });
        recyclerView.setAdapter(artistsAdapter);
        recyclerView.setLayoutManager(layoutManager);
        ((MusicActivity) getActivity()).addListener(this);
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void registerRefreshReceiver() {
        refreshReceiver = new ArtistsRefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.ACTION_REFRESH);
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    @Override
    public LoadingPage.PageState loadState() {
        // Artists load only while the field is null, but the items are rebuilt on every call. That
        // means one album query per artist each time loadState runs.
        if (artists == null) {
            artists = new ArtistListLoader().loadArtists(0);
        }

        // If building fails, the stack trace is printed and artistItems keeps its earlier value,
        // possibly null, which resolveState then judges.
        try {
            artistItems = this.buildArtistItems(artists);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resolveState(artistItems);
    }

    /**
     * Builds a new Artist per entry instead of changing the loaded ones, then adds each album for
     * that id in loader order. One album query runs per entry. Example: three entries with 2, 0
     * and 5 albums give three items carrying 2, 0 and 5 albums.
     */
    private ArrayList<MultiItemEntity> buildArtistItems(List<Artist> artistList) {
        ArrayList<MultiItemEntity> items = new ArrayList<>();
        for (int artistIndex = 0; artistIndex < artistList.size(); artistIndex++) {
            Artist item = new Artist(artistList.get(artistIndex).id, artistList.get(artistIndex).name, artistList.get(artistIndex).albumCount, artistList.get(artistIndex).songCount);
            // Uses getActivity() as the context. The query runs on the calling thread, which is
            // the worker thread when LoadArtistsTask calls this.
            ArrayList<Album> albums = ArtistAlbumLoader.getAlbumsForArtist(getActivity(), artistList.get(artistIndex).id);
            for (int i = 0; i < albums.size(); ++i) {
                item.addSubItem(albums.get(i));
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Without an app context, only a try-again toast is shown. Otherwise any RUNNING task is
     * cancelled and a fresh LoadArtistsTask is started.
     */
    public void reload() {
        if (AppUtils.getAppContext() == null) {
            ToastUtils.showToast(getActivity(), R.string.try_again);
        } else {
            // Cancel a load still in progress before starting a new one
            if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
                loadTask = null;
            }
            this.loadTask = new LoadArtistsTask();
            this.loadTask.execute();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting the field keeps a repeated onDestroyView from unregistering twice, which would
        // throw IllegalArgumentException.
        if (this.refreshReceiver != null) {
            getActivity().unregisterReceiver(this.refreshReceiver);
            refreshReceiver = null;
        }
    }

    private class ArtistsRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastActions.ACTION_REFRESH))
                reload();
        }
    }

    @Override
    public void onMetaChanged() {
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void onRefresh() {

    }

    private final class LoadArtistsTask extends AsyncTask<Void, Void, List<MultiItemEntity>> {

        /**
         * The two failure paths end differently. An error while loading artists returns an empty
         * list, which showArtists uses to empty the items. An error while building items is
         * printed and returns null, which showArtists ignores, so the old items stay.
         */
        protected List<MultiItemEntity> loadArtistsInBackground(Void... params) {
            try {
                List<Artist> artistList = new ArtistListLoader().loadArtists(0);
                // The existing list is refilled in place, so anything holding that list object
                // sees the new artists. For example, 4 stored and 6 loaded leave the same list
                // with 6. The adapter then gets it through setArtists before the items are built.
                if (artists != null) {
                    artists.clear();
                    artists.addAll(artistList);
                } else {
                    artists = artistList;
                }
                artistsAdapter.setArtists(artists);
                List items = null;
                try {
                    items = buildArtistItems(artistList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return items;
            } catch (Exception e) {
                return new ArrayList<MultiItemEntity>();
            }
        }

        @Override
        protected List<MultiItemEntity> doInBackground(Void... params) {
            return this.loadArtistsInBackground(params);
        }

        @Override
        protected void onPostExecute(List<MultiItemEntity> artistItems) {
            this.showArtists(artistItems);
        }

        /**
         * Clears and refills artistItems in place, so the adapter built around that list object
         * sees the new items on notifyDataSetChanged. A cancelled task or a null result changes
         * nothing.
         */
        protected void showArtists(List<MultiItemEntity> artistItems) {
            super.onPostExecute(artistItems);
            if (!this.isCancelled() && artistItems != null) {
                if (ArtistsListFragment.this.artistItems != null) {
                    ArtistsListFragment.this.artistItems.clear();
                } else {
                    ArtistsListFragment.this.artistItems = new ArrayList<MultiItemEntity>();
                }

                ArtistsListFragment.this.artistItems.addAll(artistItems);
                artistsAdapter.notifyDataSetChanged();
            }

        }
    }
}
