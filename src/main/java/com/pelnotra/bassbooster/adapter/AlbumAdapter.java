/*
 * Shows a list of Album objects in a fast-scroll RecyclerView, one row each with title, artist,
 * track count and cover art loaded through Glide. Tapping a row adds an album detail fragment over
 * main_fragment and puts it on the back stack. The row's menu button opens a popup for that album.
 * The scroller calls getSectionName for each row's first title letter and getItemHeight for a
 * fixed row height. setAlbums only swaps the list reference, so the caller decides when the view
 * refreshes.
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
import com.pelnotra.bassbooster.library.AlbumDetailFragment;
import com.pelnotra.bassbooster.models.Album;
import com.pelnotra.bassbooster.popup.AlbumPopupMenu;
import com.pelnotra.bassbooster.util.ActivityFinder;
import com.pelnotra.bassbooster.util.AppUtils;
import com.pelnotra.bassbooster.util.MusicUtils;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> implements FastScrollRecyclerView.SectionedAdapter, FastScrollRecyclerView.MeasurableAdapter {

    private List<Album> albums;
    private Activity activity;
    /**
     * Back stack entry name given to every detail transaction started from this adapter.
     */
    private final static String BACK_STACK_NAME = "a";

    public AlbumAdapter(Activity activity, List<Album> albums) {
        this.albums = albums;
        this.activity = activity;
    }

    public AlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = View.inflate(activity, R.layout.itemalbum_list, null);
        return new AlbumViewHolder(view);
    }

    public void onBindViewHolder(AlbumViewHolder albumViewHolder, int i) {
        bindAlbum(albumViewHolder, i);
    }

    private void bindAlbum(final AlbumViewHolder holder, final int position) {
        final Album album = albums.get(position);
        holder.albumTitle.setText(album.title);
        holder.albumArtist.setText(album.artist);
        // Only counts above one take the plural label, so 0 and 1 both read as the singular, for
        // example "1 " plus counttrack.
        if (album.songCount > 1) {
            holder.songsCount.setText(album.songCount + " " + activity.getString(R.string.counttracks));
        } else {
            holder.songsCount.setText(album.songCount + " " + activity.getString(R.string.counttrack));
        }
        // Concatenating with an empty string turns a null tag into the text "null" rather than
        // throwing.
        String cover = "" + holder.albumArt.getTag();
        // The row's art goes back to the default icon unless the tag matches this album's art URI.
        // Glide then loads the cover, using the same icon as placeholder and on error.
        if (!MusicUtils.getAlbumArtUri(album.id).equals(cover))
            holder.albumArt.setImageResource(R.drawable.album_icon);
        Glide.with(AppUtils.getAppContext()).load(MusicUtils.getAlbumArtUri(album.id).toString()).asBitmap().error(R.drawable.album_icon).placeholder(R.drawable.album_icon).into(holder.albumArt);

        // Transition names need API 21 or later. The position suffix keeps each row's name
        // distinct within the list.
        if (MusicUtils.isAtLeastLollipop())
            holder.albumArt.setTransitionName("transition_album_art" + position);
        attachPopupMenu(holder, position);
    }

    private void attachPopupMenu(final AlbumViewHolder holder, final int position) {
        holder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album comes from the position captured when the row was bound, and the popup
                // also receives this adapter.
                AlbumPopupMenu albumPopupMenu = new AlbumPopupMenu((AppCompatActivity) activity, albums.get(position), position, AlbumAdapter.this);
                albumPopupMenu.showPopupWindow(holder.popupMenu);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return albums != null ? albums.size() : 0;
    }

    public void setAlbums(List<Album> albumList) {
        this.albums = albumList;
    }

    @Override
    public String getSectionName(int i) {
        if(albums == null || albums.size() == 0)
            return "";
        // The first character of the title is taken as is, with its case unchanged.
        return Character.toString(albums.get(i).title.charAt(0));
    }

    @Override
    public int getItemHeight(RecyclerView recyclerView, int i) {
        // Every row reports the same height, read from a dimension resource, so the scroller can
        // work out offsets without measuring.
        return recyclerView.getResources().getDimensionPixelSize(R.dimen.list_item_tall_height);
    }


    /**
     * Finds each child view once per inflated row and acts as the click listener for the whole
     * row.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView albumTitle;
        protected TextView albumArtist;
        protected ImageView albumArt;
        protected ImageView popupMenu;
        private TextView songsCount;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            albumTitle = (TextView) itemView.findViewById(R.id.album_title);
            albumArtist = (TextView) itemView.findViewById(R.id.album_artist);
            albumArt = (ImageView) itemView.findViewById(R.id.albumArt);
            popupMenu = (ImageView) itemView.findViewById(R.id.popup_menu);
            songsCount = (TextView) itemView.findViewById(R.id.album_songs_count);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at click time, so the album matches the row's current
            // place in the list. The fragment manager comes from ActivityFinder's current
            // activity. commitAllowingStateLoss still commits after the activity's state has been
            // saved, but the change may be lost on restore.
            AlbumDetailFragment albumDetailFragment = AlbumDetailFragment.newInstance(albums.get(getAdapterPosition()).id, albums.get(getAdapterPosition()).title, null);
            ((AppCompatActivity) ActivityFinder.getCurrentActivity()).getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.main_fragment, albumDetailFragment)
                    .addToBackStack(BACK_STACK_NAME)
                    .commitAllowingStateLoss();
        }

    }
}
