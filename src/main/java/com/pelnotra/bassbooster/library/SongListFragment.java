/*
 * Shows every song on the device in a fast-scroll list. loadState fills the songs field once,
 * through AllSongsLoader, and createContentView gives that same object to a SongAdapter. A
 * LIBRARY_CHANGED broadcast calls reloadSongs, which runs LoadSongsTask in the background; the
 * task clears and refills the songs field on the main thread, then notifies the adapter and
 * refreshes its song ids. The receiver is registered in createContentView and removed in
 * onDestroyView.
 */
package com.pelnotra.bassbooster.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.activities.MusicActivity;
import com.pelnotra.bassbooster.adapter.SongAdapter;
import com.pelnotra.bassbooster.dataloaders.SongLoader;
import com.pelnotra.bassbooster.pages.LoadingFragment;
import com.pelnotra.bassbooster.callbacks.FragmentCallback;
import com.pelnotra.bassbooster.loaders.lists.AllSongsLoader;
import com.pelnotra.bassbooster.loading.LoadingPage;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.util.AppUtils;
import com.pelnotra.bassbooster.util.ToastUtils;
import android.support.v7.widget.DividerItemDecoration;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

import wetc.mylibrary.BroadcastActions;

public class SongListFragment extends LoadingFragment implements FragmentCallback {

    private FastScrollRecyclerView recyclerView;
    private SongAdapter adapter;
    private List<Song> songs;
    private LoadSongsTask loadTask;
    private View rootView;
    private SongsChangedReceiver receiver;

    /**
     * initViews must run first so that setupRecyclerView has a recyclerView, and the receiver is
     * registered only once the adapter exists for a reload to notify.
     */
    @Override
    public View createContentView() {
        initViews();
        setupRecyclerView();
        registerSongsChangedReceiver();
        return rootView;
    }
    private void initViews() {
        // Inflates with the application context rather than the activity.
        rootView = View.inflate(AppUtils.getAppContext(), R.layout.fragmentsong_list, null);
        recyclerView = (FastScrollRecyclerView) rootView.findViewById(R.id.recyclerview);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Unlike the recent songs list, this adapter gets no source name.
        adapter = new SongAdapter((AppCompatActivity) getActivity(), songs);
        recyclerView.setAdapter(adapter);
        ((MusicActivity) getActivity()).addListener(this);
        recyclerView.addOnScrollListener(scrollListener);
    }
    private void registerSongsChangedReceiver() {
        receiver = new SongsChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.LIBRARY_CHANGED);
        getActivity().registerReceiver(receiver, filter);
    }
    @Override
    public LoadingPage.PageState loadState() {
        // AllSongsLoader is queried only while songs is still null; later calls reuse the cached
        // list.
        if (songs == null) {
            songs = new AllSongsLoader().loadAllSongs(0);
        }
        return resolveState(songs);
    }

    @Override
    public void onMetaChanged() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    public void reloadSongs() {
        // Without an app context the background query cannot run, so the user is told to try again
        // instead.
        if (AppUtils.getAppContext() == null) {
            ToastUtils.showToast(getActivity(), R.string.try_again);
            return;
        }
        // A RUNNING task is cancelled and dropped before a new one is started and stored.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadSongsTask();
        loadTask.execute();
    }

    @Override
    public void onRefresh() {

    }

    private final class LoadSongsTask extends AsyncTask<Void, Void, List<Song>> {

        @Override
        protected List<Song> doInBackground(Void... voids) {
            List<Song> asyncSongs;
            try {
                // An exception from the query becomes an empty list, so the list is cleared rather
                // than kept stale.
                asyncSongs = SongLoader.getAllSongs(AppUtils.getAppContext());
            } catch (Exception ignored) {
                asyncSongs = new ArrayList<>();
            }
            return asyncSongs;
        }

        @Override
        protected void onPostExecute(List<Song> songs) {
            onSongsLoaded(songs);
        }

        /**
         * Runs on the main thread and ignores cancelled tasks and null results. The existing list
         * is cleared and refilled in place, so the object the adapter was given is the one
         * updated.
         */
        protected void onSongsLoaded(List<Song> result) {
            super.onPostExecute(result);
            if (isCancelled() || result == null) return;

            if (songs != null) {
                songs.clear();
            } else {
                songs = new ArrayList<>();
            }
            songs.addAll(result);
            adapter.notifyDataSetChanged();
            // result and songs hold the same elements here, so either gives refreshSongIds the
            // same ids.
            adapter.refreshSongIds(result);
        }
    }

    private class SongsChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only LIBRARY_CHANGED, so this check passes for every broadcast
            // delivered here.
            if (intent.getAction().equals(BroadcastActions.LIBRARY_CHANGED)) {
                reloadSongs();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The null check stops a second unregister of the same receiver, which would throw
        // IllegalArgumentException.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }



}
