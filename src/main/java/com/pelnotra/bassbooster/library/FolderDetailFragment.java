/*
 * Lists the songs found for one folder path. The path and title come from the argument bundle. The
 * title is shown at once, and an AsyncTask queries SongListByKeyLoader on a worker thread, then
 * hands the result to a new SongAdapter. While the view exists, an ACTION_REFRESH broadcast
 * restarts the query, and onDestroyView unregisters that receiver.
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
import com.pelnotra.bassbooster.loaders.lists.SongListByKeyLoader;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.util.AppUtils;
import com.pelnotra.bassbooster.util.ToastUtils;
import android.support.v7.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import wetc.mylibrary.BroadcastActions;

public class FolderDetailFragment extends Fragment {

    private View rootView;
    private String folderPath;
    private String folderTitle;
    private List<Song> tracks;
    private LoadFolderTracksTask loadTask;
    private RecyclerView recyclerView;
    private SongAdapter adapter;
    private MaterialProgressBar progressBar;
    private TextView titleView;
    private ImageView backButton;
    private FolderDetailRefreshReceiver refreshReceiver;

    public FolderDetailFragment() {
    }

    /**
     * Stores both values through setArguments, under the keys readArguments reads back, so they
     * survive the system recreating the fragment.
     */
    public static FolderDetailFragment newInstance(String folderPath, String folderTitle) {
        FolderDetailFragment fragment = new FolderDetailFragment();
        Bundle args = new Bundle();
        args.putString("folder_detail_path", folderPath);
        args.putString("folder_detail_title", folderTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initViews(inflater);
        // Must come after initViews: it sets the title and starts the first load, both of which
        // use the views assigned there.
        readArguments();
        setupBackButton();
        registerRefreshReceiver();

        return rootView;
    }

    private void initViews(LayoutInflater inflater) {
        // Inflated without a parent, so the container's layout params are not applied. The
        // fragment system attaches the returned view.
        rootView = inflater.inflate(R.layout.fragmentfolder_detail, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        progressBar = (MaterialProgressBar) rootView.findViewById(R.id.loading_progress);
        titleView = (TextView) rootView.findViewById(R.id.title);
        backButton = (ImageView) rootView.findViewById(R.id.back);
    }

    private void readArguments() {
        // With no bundle, folderPath stays null and is passed to the loader as it is. The title
        // stays blank.
        if (getArguments() != null) {
            folderPath = getArguments().getString("folder_detail_path");
            folderTitle = getArguments().getString("folder_detail_title");
        }
        titleView.setText(folderTitle);
        loadTracks();
    }

    private void setupBackButton() {
        backButton.setOnClickListener(backClickListener);
    }

    private void registerRefreshReceiver() {
        refreshReceiver = new FolderDetailRefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.ACTION_REFRESH);
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    /**
     * Also called by the refresh receiver. Without an app context it only shows a try-again toast.
     */
    public void loadTracks() {
        if (AppUtils.getAppContext() == null) {
            ToastUtils.showToast(getActivity(), R.string.try_again);
        } else {
            // Cancel a load still in progress before starting a new one
            if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                // A cancelled task gets onCancelled instead of onPostExecute, so its result never
                // reaches the list.
                loadTask.cancel(true);
                loadTask = null;
            }
            this.loadTask = new LoadFolderTracksTask();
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

    /**
     * Pops the back stack only when it has entries. Otherwise the click has no effect.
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

    private class FolderDetailRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastActions.ACTION_REFRESH))
                loadTracks();
        }
    }

    private final class LoadFolderTracksTask extends AsyncTask<Void, Void, List<Song>> {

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
                return new SongListByKeyLoader().loadSongsByKey(0, folderPath);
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
         * Builds a new SongAdapter for each result instead of updating the old one. If cancelled,
         * nothing changes. A null result hides the bar but keeps the previous list.
         */
        protected void showTracks(List<Song> tracks) {
            super.onPostExecute(tracks);
            if(!this.isCancelled()) {
                if(progressBar != null)
                    progressBar.setVisibility(View.GONE);

                if(tracks != null) {
                    FolderDetailFragment.this.tracks = tracks;
                    adapter = new SongAdapter((AppCompatActivity) getActivity(), FolderDetailFragment.this.tracks);
                    recyclerView.setAdapter(adapter);
                }
            }
        }
    }
}
