/*
 * Fills an album list by two paths. loadState, the LoadingFragment override, loads albums once and
 * returns resolveState of them. reload runs LoadAlbumsTask for later refreshes. createContentView
 * gives the adapter the albums field as it stands at that moment. The task copies its result into
 * that same list object, or creates one when the field is null, and then notifies the adapter.
 */
package com.pelnotra.bassbooster.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.activities.MusicActivity;
import com.pelnotra.bassbooster.adapter.AlbumAdapter;
import com.pelnotra.bassbooster.pages.LoadingFragment;
import com.pelnotra.bassbooster.callbacks.FragmentCallback;
import com.pelnotra.bassbooster.loaders.lists.AlbumListLoader;
import com.pelnotra.bassbooster.loading.LoadingPage;
import com.pelnotra.bassbooster.models.Album;
import com.pelnotra.bassbooster.util.AppUtils;
import com.pelnotra.bassbooster.util.ToastUtils;
import android.support.v7.widget.DividerItemDecoration;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

import wetc.mylibrary.BroadcastActions;

/**
 * Library tab listing the result of AlbumListLoader.loadAlbums(0) as albums. It reloads on
 * ACTION_REFRESH broadcasts while its view exists.
 */
public class AlbumsListFragment extends LoadingFragment implements FragmentCallback {

    private View rootView;
    private FastScrollRecyclerView recyclerView;
    private AlbumAdapter albumsAdapter;
    private List<Album> albums;
    private LoadAlbumsTask loadTask;
    private AlbumsRefreshReceiver refreshReceiver;

    public AlbumsListFragment() {
    }

    @Override
    public View createContentView() {
        initView();
        setupRecyclerView();
        registerRefreshReceiver();

        return rootView;
    }

    private void initView() {
        rootView = View.inflate(getActivity(), R.layout.fragmentalbums_list, null);
        recyclerView = (FastScrollRecyclerView) rootView.findViewById(R.id.recyclerview);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter receives the albums field itself, which is still null unless loadState ran
        // before this.
        albumsAdapter = new AlbumAdapter(getActivity(), albums);
        recyclerView.setAdapter(albumsAdapter);

        ((MusicActivity) getActivity()).addListener(this);
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void registerRefreshReceiver() {
        refreshReceiver = new AlbumsRefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.ACTION_REFRESH);
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    @Override
    public LoadingPage.PageState loadState() {
        // Loads only while the field is null, so after the first result later calls just re-check
        // the cached list. It runs synchronously on whatever thread calls loadState.
        if (albums == null) {
            albums = (new AlbumListLoader()).loadAlbums(0);
        }
        return resolveState(albums);
    }

    /**
     * Without an app context, only a try-again toast is shown. Otherwise any RUNNING task is
     * cancelled and a new LoadAlbumsTask is started.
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
            this.loadTask = new LoadAlbumsTask();
            this.loadTask.execute();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting the field keeps a repeated onDestroyView from unregistering twice, which would
        // throw IllegalArgumentException.
        if (refreshReceiver != null) {
            getActivity().unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    private class AlbumsRefreshReceiver extends BroadcastReceiver {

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

    private final class LoadAlbumsTask extends AsyncTask<Void, Void, List<Album>> {

        /**
         * A failing query yields an empty list, and showAlbums then empties the shown list. For
         * example, 12 albums on screen become 0.
         */
        protected List<Album> loadAlbumsInBackground(Void... params) {
            try {
                return new AlbumListLoader().loadAlbums(0);
            } catch (Exception e) {
                return new ArrayList<Album>();
            }
        }

        @Override
        protected List<Album> doInBackground(Void... voids) {
            return this.loadAlbumsInBackground(voids);
        }

        @Override
        protected void onPostExecute(List<Album> albums) {
            this.showAlbums(albums);
        }

        /**
         * Reuses the existing list object when there is one, clearing it and adding the new albums
         * so the adapter holding it sees them. For example, 10 stored and 8 loaded leave the same
         * list with 8. A cancelled task or a null result changes nothing.
         */
        protected void showAlbums(List<Album> albums) {
            super.onPostExecute(albums);
            if (!this.isCancelled() && albums != null) {
                if (AlbumsListFragment.this.albums != null) {
                    AlbumsListFragment.this.albums.clear();
                } else {
                    AlbumsListFragment.this.albums = new ArrayList<Album>();
                }
                AlbumsListFragment.this.albums.addAll(albums);
                albumsAdapter.notifyDataSetChanged();
                albumsAdapter.setAlbums(AlbumsListFragment.this.albums);
            }

        }
    }
}
