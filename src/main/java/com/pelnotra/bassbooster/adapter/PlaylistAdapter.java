/*
 * Shows playlists in a fast-scroll RecyclerView. Each row has a name, a track count, and art taken
 * from the album of the playlist's first song. Positions 0 to 2 are the built-in lists (last
 * added, recent, top tracks), each read by its own loader; other positions load songs by playlist
 * id. loadFirstSongArtUri runs on the UI thread during each bind. It writes the shared fields
 * firstSongId and songCount, which bindPlaylist reads right after it and copies into the holder. A
 * tap opens playlist detail with a navigation key, the position, the playlist id, that first song
 * id and the name.
 */
package com.pelnotra.bassbooster.adapter;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.dataloaders.LastAddedLoader;
import com.pelnotra.bassbooster.dataloaders.PlaylistSongLoader;
import com.pelnotra.bassbooster.dataloaders.SongListLoader;
import com.pelnotra.bassbooster.dataloaders.SongLoader;
import com.pelnotra.bassbooster.library.PlaylistDetailFragment;
import com.pelnotra.bassbooster.models.Playlist;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.popup.PlayDeletePopup;
import com.pelnotra.bassbooster.util.ActivityFinder;
import com.pelnotra.bassbooster.util.AppUtils;
import com.pelnotra.bassbooster.util.MusicUtils;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> implements FastScrollRecyclerView.SectionedAdapter, FastScrollRecyclerView.MeasurableAdapter {

    private List<Playlist> playlists;
    private Activity activity;
    /**
     * A playlist whose name equals this label gets the favorite icon instead of the playlist icon.
     */
    private String favoritesLabel;

    /**
     * firstSongId and songCount are scratch values shared by all binds. They are valid only from
     * the loadFirstSongArtUri call until the end of the same bindPlaylist.
     */
    private long firstSongId = -1;
    private int songCount;
    private boolean useSpecialLists;


    public PlaylistAdapter(Activity activity, List<Playlist> playlists) {
        this.playlists = playlists;
        this.activity = activity;
        // Always true here, so positions 0 to 2 are treated as the built-in lists in both
        // loadFirstSongArtUri and getNavigateKey.
        useSpecialLists = true;
        favoritesLabel = this.activity.getResources().getString(R.string.favorites);
    }

    public PlaylistAdapter.PlaylistViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = View.inflate(activity, R.layout.itemplaylist_list, null);
        return new PlaylistViewHolder(view);
    }

    public void onBindViewHolder(PlaylistAdapter.PlaylistViewHolder playlistViewHolder, int i) {
        bindPlaylist(playlistViewHolder, i);
    }

    private void bindPlaylist(final PlaylistViewHolder holder, int position) {
        final Playlist currentPlaylist = playlists.get(position);
        holder.titleView.setText(currentPlaylist.name);
        // Must run before the count text below, because it sets songCount and firstSongId for this
        // position as a side effect.
        String artUrl = loadFirstSongArtUri(position, currentPlaylist.id);
        // Copied into the holder because the adapter field is overwritten by the next bind.
        holder.firstSongId = firstSongId;
        // When the art URI cannot be loaded, as with "nosongs", Glide shows the error drawable,
        // which is the same icon as the placeholder.
        Glide.with(AppUtils.getAppContext()).load(artUrl).asBitmap()
                .placeholder(currentPlaylist.name.equals(favoritesLabel) ? R.drawable.favorite_icon : R.drawable.play_list_icon)
                .error(currentPlaylist.name.equals(favoritesLabel) ? R.drawable.favorite_icon : R.drawable.play_list_icon).into(holder.artView);
        // Uses the songCount just set by loadFirstSongArtUri; more than one song takes the plural
        // label.
        if (songCount > 1)
            holder.songCountView.setText(" " + songCount + " " + activity.getString(R.string.counttracks));
        else
            holder.songCountView.setText(" " + songCount + " " + activity.getString(R.string.counttrack));

        // Transition names need API 21 or later. The position suffix keeps each row's name
        // distinct.
        if (MusicUtils.isAtLeastLollipop())
            holder.artView.setTransitionName("transition_album_art" + position);

        attachPopupMenu(holder, position);
    }

    private void attachPopupMenu(final PlaylistViewHolder holder, final int position) {
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup receives the whole playlist list, the position captured at bind time,
                // and this adapter.
                PlayDeletePopup playDeletePopup = new PlayDeletePopup((AppCompatActivity) activity, playlists, position, PlaylistAdapter.this);
                playDeletePopup.showPopupWindow(holder.menuButton);
            }
        });
    }

    /**
     * Returns the album art URI of the first song at this position. Returns null without an
     * activity, or "nosongs" when the list is empty. Also sets songCount, and sets firstSongId to
     * that first song's id or -1.
     */
    private String loadFirstSongArtUri(final int position, final long playlistId) {
        if (activity == null) return null;

        // Reset first so that an empty list leaves -1 behind.
        firstSongId = -1;
        List<Song> songs;
        if (useSpecialLists) {

            // Cases 0 to 2 pick their songs by position and ignore playlistId. For example,
            // position 1 with three recent songs sets songCount to 3 and firstSongId to the first
            // song's id.
            switch (position) {
                case 0: // last added
                    songs = LastAddedLoader.getSongs(activity);
                    songCount = songs.size();
                    if (songCount != 0) {
                        firstSongId = songs.get(0).id;
                        return MusicUtils.getAlbumArtUri(firstSongId).toString();
                    }
                    break;
                case 1: // most recently listening
                    // SongListLoader loads the stored selection for the source type, and
                    // SongLoader turns it into Song objects.
                    songs = SongLoader.readSongs(new SongListLoader(activity, SongListLoader.SourceType.RecentSongs).loadSelected());
                    songCount = songs.size();
                    if (songCount != 0) {
                        firstSongId = songs.get(0).id;
                        return MusicUtils.getAlbumArtUri(firstSongId).toString();
                    }
                    break;
                case 2: // top tracks
                    songs = SongLoader.readSongs(new SongListLoader(activity, SongListLoader.SourceType.TopTracks).loadSelected());
                    songCount = songs.size();
                    if (songCount != 0) {
                        firstSongId = songs.get(0).id;
                        return MusicUtils.getAlbumArtUri(firstSongId).toString();
                    }
                    break;
                default:
                    // Any position from 3 onward loads the user playlist by its id.
                    songs = PlaylistSongLoader.getSongs(activity, playlistId);
                    songCount = songs.size();
                    if (songCount != 0) {
                        firstSongId = songs.get(0).id;
                        return MusicUtils.getAlbumArtUri(firstSongId).toString();
                    }
                    break;
            }
        } else {
            songs = PlaylistSongLoader.getSongs(activity, playlistId);
            songCount = songs.size();
            if (songCount != 0) {
                firstSongId = songs.get(0).id;
                return MusicUtils.getAlbumArtUri(firstSongId).toString();
            }
        }
        // Reached only when the chosen list is empty, after songCount has been set to 0.
        return "nosongs";
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return playlists != null ? playlists.size() : 0;
    }

    @Override
    public String getSectionName(int i) {
        if(playlists == null || playlists.size() == 0)
            return "";
        // The first character of the playlist name, taken as is.
        return Character.toString(playlists.get(i).name.charAt(0));
    }

    @Override
    public int getItemHeight(RecyclerView recyclerView, int i) {
        return recyclerView.getResources().getDimensionPixelSize(R.dimen.list_item_tall_height);
    }

    /**
     * Uses the same position-to-list mapping as loadFirstSongArtUri. The key tells the detail
     * fragment which list to open.
     */
    private String getNavigateKey(final int position) {
        if (useSpecialLists) {
            switch (position) {
                case 0:
                    return "navigate_playlist_lastadded";
                case 1:
                    return "navigate_playlist_recent";
                case 2:
                    return "navigate_playlist_toptracks";
                default:
                    return "navigate_playlist";
            }
        }
        return "navigate_playlist";
    }

    public class PlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView titleView;
        protected ImageView menuButton;
        protected ImageView artView;
        protected TextView songCountView;
        // the first song of this row's list, which its tap hands on
        protected long firstSongId = -1;

        public PlaylistViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.play_list_title);
            menuButton = (ImageView) view.findViewById(R.id.popup_menu);
            artView = (ImageView) view.findViewById(R.id.folder_art);
            songCountView = (TextView) view.findViewById(R.id.folder_songcount);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time. The firstSongId passed on is the holder's copy
            // from its last bind.
            PlaylistDetailFragment detailFragment = PlaylistDetailFragment.newInstance(getNavigateKey(getAdapterPosition()),
                    getAdapterPosition(), playlists.get(getAdapterPosition()).id, firstSongId, playlists.get(getAdapterPosition()).name);
            ((AppCompatActivity) ActivityFinder.getCurrentActivity())
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.main_fragment, detailFragment)
                    .addToBackStack("PlayListAdapter")
                    .commitAllowingStateLoss();
        }
    }
}
