/*
 * Builds the folder list view and reports its page state. loadState loads the folder names once
 * and passes them to resolveState. createContentView wires a FolderAdapter to the same folderNames
 * field, which is null unless loadState ran first.
 */
package com.pelnotra.bassbooster.library;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.activities.MusicActivity;
import com.pelnotra.bassbooster.adapter.FolderAdapter;
import com.pelnotra.bassbooster.pages.LoadingFragment;
import com.pelnotra.bassbooster.callbacks.FragmentCallback;
import com.pelnotra.bassbooster.loaders.lists.FolderListLoader;
import com.pelnotra.bassbooster.loading.LoadingPage;
import com.pelnotra.bassbooster.util.AppUtils;
import android.support.v7.widget.DividerItemDecoration;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

/**
 * Library tab listing the strings from FolderListLoader.loadFolders(0) through FolderAdapter. It has
 * no refresh receiver or reload path, so the list stays as first loaded.
 */
public class FoldersListFragment extends LoadingFragment implements FragmentCallback {

    private View rootView;
    private FastScrollRecyclerView recyclerView;
    private FolderAdapter adapter;
    /**
     * Package-private, unlike the other fields, so other classes in this package can read or set
     * it.
     */
    List<String> folderNames;

    public FoldersListFragment() {
    }

    @Override
    public View createContentView() {
        initView();
        setupRecyclerView();
        return rootView;
    }

    private void initView() {
        // Inflated with the application context, so the views take the application's theme rather
        // than one set on the activity.
        rootView = View.inflate(AppUtils.getAppContext(), R.layout.fragmentfolder_list, null);
        recyclerView = (FastScrollRecyclerView) rootView.findViewById(R.id.recyclerview);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // The host must be an AppCompatActivity for this cast, and a MusicActivity for the one
        // below, or a ClassCastException is thrown.
        adapter = new FolderAdapter((AppCompatActivity) getActivity(), folderNames);
        recyclerView.setAdapter(adapter);

        ((MusicActivity) getActivity()).addListener(this);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public LoadingPage.PageState loadState() {
        // Loads only while the list is null. Later calls return the state of the cached names
        // without querying again.
        if (folderNames == null) {
            folderNames = new FolderListLoader().loadFolders(0);
        }
        return resolveState(folderNames);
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
}
