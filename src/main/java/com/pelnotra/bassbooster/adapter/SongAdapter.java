package com.pelnotra.bassbooster.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.library.RecentSongsFragment;
import com.pelnotra.bassbooster.popup.TrackPopup;
import com.pelnotra.bassbooster.util.AppUtils;
import com.pelnotra.bassbooster.util.MusicUtils;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

/**
 * Song list adapter. It also gives the fast scroller a section letter and a fixed height for each
 * row.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongHolder> implements FastScrollRecyclerView.SectionedAdapter, FastScrollRecyclerView.MeasurableAdapter{

    private List<Song> songs;
    private long[] songIds;
    private Context context;
    /**
     * Compared with the simple name of RecentSongsFragment to choose the placeholder icon.
     */
    public String sourceName = "";

    public SongAdapter(AppCompatActivity context, List<Song> songs){

        this.songs = songs;
        this.context = context;
        this.songIds = buildSongIds();
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = View.inflate(context, R.layout.item_song, null);
        return new SongHolder(view);
    }

    @Override
    public void onBindViewHolder(final SongHolder holder, int position) {

        final Song song = songs.get(position);
        holder.titleView.setText(song.title);
        holder.artistView.setText(song.artist);

        if(holder.durationView != null){
            // Integer division drops the remainder: 215999 becomes 215.
            holder.durationView.setText(MusicUtils.formatDuration(context, song.duration / 1000));
        }

        // Concatenating turns a null tag into the text "null", so the comparison below needs no
        // null check.
        String currentAlbumArtTag = "" + holder.albumArtView.getTag();
        final boolean changed = !MusicUtils.getAlbumArtUri(song.albumId).toString().equals(currentAlbumArtTag);
        // The placeholder is set only when the row last showed a different album's art. Rebinding
        // the same song does not flash the placeholder.
        if (changed) {
            holder.albumArtView.setImageResource(sourceName.equals(RecentSongsFragment.class.getSimpleName()) ?
                    R.drawable.recent_icon : R.drawable.song_icon);
        }
        Glide.with(AppUtils.getAppContext())
                .load(MusicUtils.getAlbumArtUri(song.albumId).toString())
                .asBitmap()
                .error(sourceName.equals(RecentSongsFragment.class.getSimpleName()) ? R.drawable.recent_icon : R.drawable.song_icon)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                        // The tag is set only once the bitmap arrives, so it always names the art
                        // actually shown.
                        holder.albumArtView.setTag("" + MusicUtils.getAlbumArtUri(song.albumId));
                        holder.albumArtView.setImageBitmap(resource);
                    }

                });

        bindPopupMenu(holder, position);
    }

    @Override
    public int getItemCount() {
        return songs != null ? songs.size() : 0;
    }

    private void bindPopupMenu(final SongHolder holder, final int position) {
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time. songIds is whatever was last built, so
                // keep it in step with songs.
                new TrackPopup((AppCompatActivity) context, songs, position, SongAdapter.this, songIds).showPopupWindow(holder.menuButton);
            }
        });
    }

    public long[] buildSongIds() {
        long[] ids = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ids[i] = songs.get(i).id;
        }
        return ids;
    }

    /**
     * Call this with the new list after the data changes, so rows, clicks and popups show and pass
     * its songs and ids.
     */
    public void refreshSongIds(List<Song> songs) {
        this.songs = songs;
        songIds = buildSongIds();
    }




    public class SongHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView titleView;
        protected TextView artistView;
        protected ImageView albumArtView;
        protected ImageView menuButton;
        protected TextView durationView;

        public SongHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.song_title);
            artistView = (TextView) view.findViewById(R.id.song_artist);
            albumArtView = (ImageView) view.findViewById(R.id.albumArt);
            menuButton = (ImageView) view.findViewById(R.id.popup_menu);
            durationView = view.findViewById(R.id.song_time);

            view.setOnClickListener(this);

        }

        @Override
        public void onClick(final View v) {

            // Does nothing when getAdapterPosition() is negative, or when the tapped song is already the current
            // one, so a tap does not restart it.
            if(getAdapterPosition() >= 0 && MusicPlayer.getCurrentSongId() != songs.get(getAdapterPosition()).id){
                // Plays the adapter's whole id list, starting at the tapped row.
                MusicPlayer.playAll(context, songIds, getAdapterPosition(), -1, MusicUtils.ListType.NA, false);
            }

        }
    }



    /*
     * Side index stuff
     */

    @Override
    public String getSectionName(int position) {

        // An empty or null list gives an empty section name.
        if(songs == null || songs.size() == 0)
            return "";

        char ch = songs.get(position).title.charAt(0);
        // Titles starting with a digit share the "#" section. Any other first character is used
        // unchanged, case included.
        if (Character.isDigit(ch)) {
            return "#";
        }


        return Character.toString(ch);

    }

    @Override
    public int getItemHeight(RecyclerView rv, int pos) {

        // Every row reports the same height, whatever pos is.
        return rv.getResources().getDimensionPixelSize(R.dimen.list_item_tall_height);

    }



}
