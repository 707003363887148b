/*
 * Lists recently played songs and, when there are none yet, moves the front page's pager to its
 * second tab. The song list is shared between loadState, the SongAdapter and LoadRecentSongsTask:
 * the task clears and refills that same list, then notifies the adapter and refreshes its song
 * ids. Track changes reported through onMetaChanged send an update_curor broadcast and start a
 * reload, unless MusicUtils flags the event as a repeated click. The receiver lives from
 * createContentView until onDestroyView.
 */
package com.pelnotra.bassbooster.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.activities.MusicActivity;
import com.pelnotra.bassbooster.adapter.SongAdapter;
import com.pelnotra.bassbooster.dataloaders.SongListLoader;
import com.pelnotra.bassbooster.dataloaders.SongLoader;
import com.pelnotra.bassbooster.pages.LoadingFragment;
import com.pelnotra.bassbooster.callbacks.FragmentCallback;
import com.pelnotra.bassbooster.loaders.lists.RecentSongsLoader;
import com.pelnotra.bassbooster.loading.LoadingPage;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.util.AppUtils;
import com.pelnotra.bassbooster.util.MusicUtils;
import com.pelnotra.bassbooster.util.ToastUtils;
import android.support.v7.widget.DividerItemDecoration;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

import wetc.mylibrary.BroadcastActions;

/**
 * Tab listing recent songs. The first load goes through loadState; reloads run in
 * LoadRecentSongsTask on a LIBRARY_CHANGED broadcast or on onMetaChanged().
 */
public class RecentSongsFragment extends LoadingFragment implements FragmentCallback {
    public boolean needsRefresh = false;
    private FastScrollRecyclerView recyclerView;
    private SongAdapter adapter;
    private List<Song> songs;
    private LoadRecentSongsTask loadTask;
    private View rootView;
    private RecentSongsChangedReceiver receiver;

    /**
     * Calls the inherited reloadPage once the host activity has been created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reloadPage();
    }

    @Override
    public View createContentView() {
        initViews();
        setupRecyclerView();
        registerRecentSongsChangedReceiver();
        return rootView;
    }

    private void initViews() {
        // The layout is inflated with the application context, not the activity, unlike the
        // dividers and layout manager below.
        rootView = View.inflate(AppUtils.getAppContext(), R.layout.fragmentrecent_list, null);
        recyclerView = (FastScrollRecyclerView) rootView.findViewById(R.id.recyclerview);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new SongAdapter((AppCompatActivity) getActivity(), songs);
        // Tags the adapter with the simple class name, here "RecentSongsFragment".
        adapter.setSourceName(RecentSongsFragment.class.getSimpleName());
        recyclerView.setAdapter(adapter);
        ((MusicActivity) getActivity()).addListener(this);
        recyclerView.addOnScrollListener(scrollListener);
        // no recent songs yet: switch the front page to the next tab
        if (songs.size() == 0) {
            try {
                FrontPageFragment frontPage = (FrontPageFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.main_fragment);
                frontPage.viewPager.setCurrentItem(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void registerRecentSongsChangedReceiver() {
        receiver = new RecentSongsChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.LIBRARY_CHANGED);
        // Both actions reach onReceive, but it reloads only for LIBRARY_CHANGED, so a
        // RECENT_CHANGED broadcast alone causes no reload.
        filter.addAction(BroadcastActions.RECENT_CHANGED);
        getActivity().registerReceiver(receiver, filter);
    }
    @Override
    public LoadingPage.PageState loadState() {
        if (songs == null) {
            songs = new RecentSongsLoader().loadRecentSongs(0);
        }
        return resolveState(songs);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onMetaChanged() {
        // When MusicUtils reports a repeated click, the broadcast and the reload are both skipped.
        if(!MusicUtils.isRepeatedClick()) {
            AppUtils.getAppContext().sendBroadcast(new Intent("update_curor"));
            reloadRecentSongs();
        }
    }

    public void reloadRecentSongs() {
        if (AppUtils.getAppContext() == null) {
            ToastUtils.showToast(getActivity(), R.string.try_again);
            return;
        }
        // Only a RUNNING task is cancelled before a new one replaces it in loadTask.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadRecentSongsTask();
        loadTask.execute();
    }

    @Override
    public void onPlaylistChanged() {

    }

    private final class LoadRecentSongsTask extends AsyncTask<Void, Void, List<Song>> {

        @Override
        protected List<Song> doInBackground(Void... voids) {
            List<Song> asyncSongs;
            try {

                // The SongListLoader instance is not kept; it is built for the RecentSongs source
                // just before the static loadSelected call, whose result SongLoader.readSongs
                // turns into songs.
                new SongListLoader(AppUtils.getAppContext(), SongListLoader.SourceType.RecentSongs);
                asyncSongs = SongLoader.readSongs(SongListLoader.loadSelected());
            } catch (Exception ignored) {
                asyncSongs = new ArrayList<>();
            }
            return asyncSongs;
        }

        @Override
        protected void onPostExecute(List<Song> songs) {
            onRecentSongsLoaded(songs);
        }

        /**
         * Skips cancelled tasks and null results; otherwise refills the existing songs object in
         * place, then notifies the adapter and passes the refreshed list to refreshSongIds.
         */
        protected void onRecentSongsLoaded(List<Song> result) {
            super.onPostExecute(result);
            if (isCancelled() || result == null) return;

            if (songs != null) {
                songs.clear();
            } else {
                songs = new ArrayList<>();
            }
            songs.addAll(result);
            adapter.notifyDataSetChanged();
            adapter.refreshSongIds(songs);
        }
    }

    private class RecentSongsChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastActions.LIBRARY_CHANGED)) {
                reloadRecentSongs();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregisters from the same activity used at registration; the null check prevents a
        // second unregister, which would throw.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
