/*
 * Shows the songs of one album in a list. The album id and title arrive in the argument bundle.
 * The title is shown at once, and an AsyncTask loads the songs on a worker thread and hands them
 * to a new SongAdapter. An ACTION_REFRESH broadcast restarts the load while the view exists, and
 * onDestroyView unregisters that receiver. The FragmentCallback methods are left empty.
 */
package com.pelnotra.bassbooster.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.pelnotra.bassbooster.loaders.lists.SongListByIdLoader;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.util.AppUtils;
import com.pelnotra.bassbooster.util.ToastUtils;
import android.support.v7.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import wetc.mylibrary.BroadcastActions;

public class AlbumDetailFragment extends Fragment implements FragmentCallback {

    private View contentView;
    private RecyclerView recyclerView;
    private List<Song> tracks;
    private SongAdapter adapter;
    private LoadAlbumTracksTask loadTask;
    private MaterialProgressBar progressBar;
    private TextView titleView;
    private ImageView backButton;

    /**
     * The constructor sets this to -1. It is replaced only when an argument bundle exists, so with
     * no bundle the load runs with -1.
     */
    private long albumId;
    private String albumTitle;
    private AlbumDetailRefreshReceiver refreshReceiver;

    public AlbumDetailFragment() {
        this.albumId = -1;
    }

    /**
     * Stores the values in a Bundle through setArguments, under the keys readArguments reads back,
     * so they survive the system recreating the fragment.
     */
    public static AlbumDetailFragment newInstance(long albumId, String albumTitle, String transitionName) {
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        Bundle args = new Bundle();
        args.putLong("album_id", albumId);
        args.putString("album_title", albumTitle);
        args.putString("transition_name", transitionName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initViews(inflater);
        // Must follow initViews, because it sets the title and starts the first load, and both
        // need titleView, recyclerView and progressBar to be assigned.
        readArguments();
        setupBackButton();
        registerRefreshReceiver();

        return contentView;
    }

    private void initViews(LayoutInflater inflater) {
        // Inflated without a parent, so the container's layout params are not applied here. The
        // fragment system attaches the returned view.
        contentView = inflater.inflate(R.layout.fragmentalbumdetail, null);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        progressBar = (MaterialProgressBar) contentView.findViewById(R.id.loading_progress);
        titleView = (TextView) contentView.findViewById(R.id.title);
        backButton = (ImageView) contentView.findViewById(R.id.back);
    }

    private void readArguments() {
        // With no bundle, albumTitle stays null, and setText(null) leaves the title blank.
        if (getArguments() != null) {
            albumId = getArguments().getLong("album_id");
            albumTitle = getArguments().getString ("album_title");
        }
        titleView.setText(albumTitle);
        loadTracks();
    }

    private void setupBackButton() {
        backButton.setOnClickListener(backClickListener);
    }

    private void registerRefreshReceiver() {
        refreshReceiver = new AlbumDetailRefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.ACTION_REFRESH);
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    /**
     * Public, and also called by the refresh receiver. Without an app context it only shows a
     * try-again toast and starts nothing.
     */
    public void loadTracks() {
        if (AppUtils.getAppContext() == null) {
            ToastUtils.showToast(getActivity(), R.string.try_again);
        } else {
            // Cancel a load still in progress before starting a new one
            if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                // cancel(true) may interrupt the worker thread. A cancelled task gets onCancelled
                // instead of onPostExecute, so it cannot replace the list.
                loadTask.cancel(true);
                loadTask = null;
            }
            this.loadTask = new LoadAlbumTracksTask();
            this.loadTask.execute();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset stop a repeated onDestroyView from unregistering twice, which
        // would throw IllegalArgumentException.
        if (refreshReceiver != null) {
            getActivity().unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    /**
     * Pops the activity's back stack only when it has entries, so on a screen with an empty back
     * stack the click does nothing.
     */
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            if (manager.getBackStackEntryCount() > 0) {
                manager.popBackStack();
            }
        }
    };

    private class AlbumDetailRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only ACTION_REFRESH. Each matching broadcast restarts the load
            // through loadTracks.
            if(intent.getAction().equals(BroadcastActions.ACTION_REFRESH))
                loadTracks();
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

    /**
     * Shows the progress bar from onPreExecute until a result arrives. The query runs in
     * doInBackground and the list is built on the main thread.
     */
    private final class LoadAlbumTracksTask extends AsyncTask<Void, Void, List<Song>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Any exception from the loader becomes an empty list, so the screen shows no rows instead
         * of failing.
         */
        protected List<Song> loadTracksInBackground(Void... params) {
            try {
                return new SongListByIdLoader().loadSongsById(0, albumId);
            } catch (Exception e) {
                return new ArrayList<Song>();
            }
        }

        @Override
        protected List<Song> doInBackground(Void... voids) {
            return this.loadTracksInBackground(voids);
        }

        @Override
        protected void onPostExecute(List<Song> songs) {
            this.showTracks(songs);
        }

        /**
         * Each load builds a fresh SongAdapter around the new list instead of updating the old
         * one. A cancelled task leaves both the bar and the list as they were. A null result hides
         * the bar but keeps the previous list.
         */
        protected void showTracks(List<Song> tracks) {
            super.onPostExecute(tracks);
            if(!this.isCancelled()) {
                if(progressBar != null)
                    progressBar.setVisibility(View.GONE);
                if(tracks != null) {
                    AlbumDetailFragment.this.tracks = tracks;
                    adapter = new SongAdapter((AppCompatActivity) getActivity(), AlbumDetailFragment.this.tracks);
                    recyclerView.setAdapter(adapter);
                }
            }
        }
    }
}
