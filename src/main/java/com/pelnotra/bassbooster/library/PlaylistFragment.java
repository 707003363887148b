/*
 * Shows the device's playlists in a vertical, divided list. The first load happens synchronously
 * in loadState through PlaylistListLoader, and createContentView then hands that same playlists
 * object to PlaylistAdapter. Later reloads run in LoadPlaylistsTask, started by reloadPlaylists
 * whenever a LIBRARY_CHANGED broadcast arrives; the task clears and refills the playlists field
 * and notifies the adapter. The broadcast receiver is registered in createContentView and
 * unregistered in onDestroyView.
 */
package com.pelnotra.bassbooster.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.activities.MusicActivity;
import com.pelnotra.bassbooster.adapter.PlaylistAdapter;
import com.pelnotra.bassbooster.dataloaders.PlaylistLoader;
import com.pelnotra.bassbooster.pages.LoadingFragment;
import com.pelnotra.bassbooster.callbacks.FragmentCallback;
import com.pelnotra.bassbooster.loaders.lists.PlaylistListLoader;
import com.pelnotra.bassbooster.loading.LoadingPage;
import com.pelnotra.bassbooster.models.Playlist;
import com.pelnotra.bassbooster.util.AppUtils;
import com.pelnotra.bassbooster.util.ToastUtils;
import android.support.v7.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import wetc.mylibrary.BroadcastActions;

public class PlaylistFragment extends LoadingFragment implements FragmentCallback {

    private RecyclerView recyclerView;
    private PlaylistAdapter adapter;
    private List<Playlist> playlists;
    private LoadPlaylistsTask loadTask;
    private View rootView;
    private PlaylistsChangedReceiver receiver;

    /**
     * The order matters: initViews must set rootView and recyclerView before setupRecyclerView
     * uses them, and the receiver is registered only after the adapter exists, since a reload
     * calls adapter.notifyDataSetChanged.
     */
    @Override
    public View createContentView() {
        initViews();
        setupRecyclerView();
        registerPlaylistsChangedReceiver();
        return rootView;
    }

    private void initViews() {
        rootView = View.inflate(getActivity(), R.layout.fragmentplaylist_list, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new PlaylistAdapter(getActivity(), playlists);
        recyclerView.setAdapter(adapter);
        ((MusicActivity) getActivity()).addListener(this);
        recyclerView.addOnScrollListener(scrollListener);
    }



    /**
     * The receiver is registered on the activity, so onDestroyView must unregister it from that
     * same activity.
     */
    private void registerPlaylistsChangedReceiver() {
        receiver = new PlaylistsChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.LIBRARY_CHANGED);
        getActivity().registerReceiver(receiver, filter);
    }
    @Override
    public LoadingPage.PageState loadState() {
        // Only the first call queries PlaylistListLoader; later calls reuse the cached list,
        // including any contents a reload has put there.
        if (playlists == null) {
            playlists = new PlaylistListLoader().loadPlaylists(0);
        }
        return resolveState(playlists);
    }

    @Override
    public void onMetaChanged() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    /**
     * Refuses to start when the app context is missing, because the background task needs that
     * context to query playlists.
     */
    public void reloadPlaylists() {
        if (AppUtils.getAppContext() == null) {
            ToastUtils.showToast(getActivity(), R.string.try_again);
            return;
        }
        // Only a task in the RUNNING state is cancelled; the field is then replaced by a fresh
        // task, so at most one task is referenced at a time.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadPlaylistsTask();
        loadTask.execute();
    }

    @Override
    public void onRefresh() {

    }

    private class LoadPlaylistsTask extends AsyncTask<Void, Void, List<Playlist>> {

        @Override
        protected List<Playlist> doInBackground(Void... voids) {
            List<Playlist> asyncPlaylists;
            // Any exception yields an empty list, so a failed reload clears the shown playlists
            // rather than leaving the old ones.
            try {
                asyncPlaylists = PlaylistLoader.getPlaylists(AppUtils.getAppContext(),true);
            } catch (Exception ignored) {
                asyncPlaylists = new ArrayList<>();
            }
            return asyncPlaylists;
        }

        @Override
        protected void onPostExecute(List<Playlist> playlists) {
            onPlaylistsLoaded(playlists);
        }

        /**
         * Runs on the main thread. A cancelled task or a null result leaves the list untouched;
         * otherwise the existing list object is cleared and refilled, so the object passed to the
         * adapter in setupRecyclerView is the one updated.
         */
        protected void onPlaylistsLoaded(List<Playlist> result) {
            super.onPostExecute(result);
            if (isCancelled() || result == null) return;

            if (playlists != null) {
                playlists.clear();
            } else {
                playlists = new ArrayList<>();
            }
            playlists.addAll(result);
            adapter.notifyDataSetChanged();
        }
    }

    private class PlaylistsChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only LIBRARY_CHANGED can arrive here, since it is the only action in the filter.
            if (intent.getAction().equals(BroadcastActions.LIBRARY_CHANGED)) {
                reloadPlaylists();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The null check keeps a second onDestroyView from unregistering twice, which would throw
        // IllegalArgumentException.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
