/*
 * Shows the songs of one list in a RecyclerView. newInstance packs the list's key, id, name and
 * other values into the arguments. onCreateView builds the views, reads those arguments, sets the
 * title and starts an AsyncTask that loads the songs through PlaylistNavigator off the main
 * thread. The task shows the progress bar while it runs, then hides it and either attaches a fresh
 * SongAdapter or shows the empty view. The back button pops the fragment back stack.
 */
package com.pelnotra.bassbooster.library;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.adapter.SongAdapter;
import com.pelnotra.bassbooster.callbacks.FragmentCallback;
import com.pelnotra.bassbooster.loaders.lists.PlaylistNavigator;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.util.AppUtils;
import com.pelnotra.bassbooster.util.SharedStrings;
import com.pelnotra.bassbooster.util.ToastUtils;
import android.support.v7.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Detail page showing the songs of one list chosen by its arguments. Unlike the tab fragments, it
 * manages its own progress bar and empty view and builds a new adapter for each successful load.
 */
public class PlaylistDetailFragment extends Fragment implements FragmentCallback {
    private RecyclerView recyclerView;
    /**
     * Replaced on every non-empty load, never updated in place.
     */
    private SongAdapter adapter;
    private List<Song> songs;
    /**
     * The most recent load task; loadPlaylistSongs cancels it if it is still running before
     * starting another.
     */
    private LoadPlaylistSongsTask loadTask;
    private MaterialProgressBar progressBar;
    private TextView titleView;
    private View rootView;
    private ImageView backButton;
    private TextView emptyView;
    /**
     * sourceKey tells PlaylistNavigator which kind of list to load; playlistName is only shown as
     * the title.
     */
    private String sourceKey,playlistName;
    private int playlistIndex;
    /**
     * Read back from the "album_id" argument key, the key newInstance writes it under.
     */
    private long firstSongId;
    private long playlistId;

    /**
     * The values go into the arguments bundle so they survive fragment recreation, and the keys
     * must match those read in loadArguments. playlistName is stored under "playlist_name" and
     * becomes the page title.
     */
    public static PlaylistDetailFragment newInstance(String sourceKey,int index,long playlistId,long firstSongId,String playlistName) {
        PlaylistDetailFragment fragment = new PlaylistDetailFragment();
        Bundle bundle = new Bundle();
        // SharedStrings.text is the key for sourceKey, and loadArguments reads the same constant.
        bundle.putString(SharedStrings.text, sourceKey);
        bundle.putInt("playlist_index",index);
        bundle.putLong("playlist_id",playlistId);
        bundle.putLong("album_id",firstSongId);
        bundle.putString("playlist_name",playlistName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run first. loadArguments sets the title and starts a load whose callbacks
        // touch progressBar, emptyView and recyclerView.
        initViews(inflater);
        loadArguments();
        bindListeners();
        return rootView;
    }

    private void initViews(LayoutInflater inflater) {
        // Inflated without a parent; onCreateView returns this view for the fragment to attach.
        rootView = inflater.inflate(R.layout.fragmentalbumdetail, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        progressBar = (MaterialProgressBar) rootView.findViewById(R.id.loading_progress);
        titleView = (TextView) rootView.findViewById(R.id.title);
        backButton = (ImageView) rootView.findViewById(R.id.back);
        emptyView = (TextView) rootView.findViewById(R.id.none);
    }

    /**
     * Without arguments the fields keep their defaults (null sourceKey, playlistId 0), and the
     * load still starts.
     */
    private void loadArguments() {
        if(getArguments() != null) {
            sourceKey = getArguments().getString(SharedStrings.text);
            playlistIndex = getArguments().getInt("playlist_index");
            playlistId = getArguments().getLong("playlist_id");
            firstSongId = getArguments().getLong("album_id");
            playlistName = getArguments().getString("playlist_name");
        }
        // A null name, as when there are no arguments, leaves the title empty.
        titleView.setText(playlistName);
        loadPlaylistSongs();
    }

    private void bindListeners() {
        backButton.setOnClickListener(backClickListener);
    }

    /**
     * The playback callbacks do nothing here; the list changes only through loadPlaylistSongs.
     */
    @Override
    public void onMetaChanged() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    public void loadPlaylistSongs() {
        // Without an application context nothing loads: a toast asks the user to try again, and
        // the progress bar and list keep their state.
        if (AppUtils.getAppContext() == null) {
            ToastUtils.showToast(getActivity(), R.string.try_again);
            return;
        }
        // Only a RUNNING task is cancelled. AsyncTask then skips its onPostExecute, so a stale
        // result never replaces a newer one.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // A new task on every call, since an AsyncTask instance can run only once.
        loadTask = new LoadPlaylistSongsTask();
        loadTask.execute();
    }

    @Override
    public void onRefresh() {

    }

    private final class LoadPlaylistSongsTask extends AsyncTask<Void, Void, List<Song>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground starts.
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Song> doInBackground(Void... voids) {
            List<Song> asyncSongs;
            try {

                PlaylistNavigator navigator = new PlaylistNavigator();
                // The songs are selected by sourceKey and playlistId.
                asyncSongs = navigator.loadList(0,sourceKey,playlistId);
            } catch (Exception ignored) {
                // Any failure becomes an empty list, so the page shows its empty view instead of
                // crashing.
                asyncSongs = new ArrayList<>();
            }
            return asyncSongs;
        }

        @Override
        protected void onPostExecute(List<Song> songs) {
            showPlaylistSongs(songs);
        }

        protected void showPlaylistSongs(List<Song> result) {
            // AsyncTask.onPostExecute does nothing by default, so this call leaves the result
            // untouched.
            super.onPostExecute(result);

            // A cancelled task returns before hiding the progress bar; the task that replaced it
            // hides the bar when it finishes.
            if (isCancelled()) return;

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // An empty or null result shows the empty view and keeps whatever adapter was attached
            // before.
            if (result != null && result.size() > 0) {
                emptyView.setVisibility(View.GONE);
                songs = result;
                // The cast needs the host to be an AppCompatActivity; any other activity throws
                // ClassCastException here.
                adapter = new SongAdapter((AppCompatActivity) getActivity(), songs);
                recyclerView.setAdapter(adapter);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

        }
    }

    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Uses the host's support fragment manager, so the pop acts on the activity's back
            // stack, not on a child fragment's.
            FragmentManager fm = getActivity().getSupportFragmentManager();

            // Pops only when an entry exists. With an empty back stack, the click does nothing.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            }
        }
    };


}
