/*
 * Shows the art of the album MusicPlayer reports as current, loaded through LoadingFragment's page
 * and drawn with Glide. loadState() stores the art URI's text in albumArtUrl, and
 * createContentView() reads it.
 */
package com.pelnotra.bassbooster.pages.behind;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.loading.LoadingPage;
import com.pelnotra.bassbooster.pages.LoadingFragment;
import com.pelnotra.bassbooster.util.AppUtils;
import com.pelnotra.bassbooster.util.MusicUtils;

/**
 * Page at position 0 of the player pager: the current song's album art.
 */
public class AlbumFragment extends LoadingFragment {

    private String albumArtUrl;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load starts only once the activity exists. Before that, LoadingFragment's page would
        // hand back a bare View instead of this page's content.
        reloadPage();
    }

    @Override
    public View createContentView() {
        View albumView = View.inflate(AppUtils.getAppContext(), R.layout.fragment_album, null);
        ImageView albumArt = (ImageView) albumView.findViewById(R.id.album_art);
        // The placeholder shows while the art loads, and the same icon stays if the art cannot be
        // loaded.
        Glide.with(AppUtils.getAppContext())
                .load(albumArtUrl)
                .placeholder(R.drawable.recent_icon)
                .error(R.drawable.recent_icon)
                .into(albumArt);
        return albumView;
    }

    @Override
    public LoadingPage.PageState loadState() {
        // The URI is turned into its string form, and that string is what resolveState judges.
        albumArtUrl = MusicUtils.getAlbumArtUri(MusicPlayer.getAlbumId()).toString();
        return resolveState(albumArtUrl);
    }
}
