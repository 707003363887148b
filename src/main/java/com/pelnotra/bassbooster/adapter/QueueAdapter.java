package com.pelnotra.bassbooster.adapter;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.popup.PlaylistItemPopup;

import java.util.List;

/**
 * Adapter for the play queue. songs is the caller's list and is changed in place by addSong and
 * removeSong.
 */
public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.QueueHolder> {

    public int queuePosition;
    long[] songIds;
    private List<Song> songs;
    private Activity activity;

    public QueueAdapter(Activity activity, List<Song> songs){
        this.songs = songs;
        this.activity = activity;
        // Read once when the adapter is built. Nothing in this class updates it later.
        this.queuePosition = MusicPlayer.getQueuePosition();
        // Ids as they were at construction. addSong and removeSong change only songs, not this
        // array.
        this.songIds = buildSongIds();

    }

    @Override
    public QueueHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemqueue_list, parent, false);
        return new QueueHolder(view);
    }

    @Override
    public void onBindViewHolder(QueueHolder holder, int position){

        final Song song = songs.get(position);
        holder.titleView.setText(song.title);
        holder.artistView.setText(song.artist);

        bindMoreButton(holder, position);
    }



    /*
    * Binds the popup menu when you click on the more options button
    */
    private void bindMoreButton(final QueueHolder holder, int position) {

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The popup gets the adapter's own list and this adapter rather than copies, so any
               // change it makes is to the same list shown here.
               PlaylistItemPopup popup = new PlaylistItemPopup((AppCompatActivity) activity, songs, holder.getAdapterPosition(), QueueAdapter.this);
                popup.showPopupWindow(holder.moreButton);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return songs != null ? songs.size() : 0;
    }

    /*
     * Builds an array of song ids
     */
    public long[] buildSongIds() {
        // The length comes from getItemCount, so a null list gives an empty array instead of
        // throwing.
        long[] ids = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ids[i] = songs.get(i).id;
        }
        return ids;
    }

    public Song getSong(int i) {
        return songs.get(i);
    }


    /**
     * Only the list changes here. The caller must notify the adapter so the rows match.
     */
    public void addSong(int i, Song song) {
        songs.add(i, song);
    }

    public void removeSong(int i) {
        songs.remove(i);
    }


    public class QueueHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView titleView;
        protected TextView artistView;
        protected ImageView albumArtView;
        protected ImageView moreButton;
        protected ImageView dragHandle;

        public QueueHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.song_title);
            artistView = (TextView) view.findViewById(R.id.song_artist);
            albumArtView = (ImageView) view.findViewById(R.id.albumArt);
            moreButton = (ImageView) view.findViewById(R.id.moreBtn);
            dragHandle = (ImageView) view.findViewById(R.id.drag);


            view.setOnClickListener(this);

        }

        @Override
        public void onClick(final View v) {
            // Playback is posted 100 ms later on this thread's looper, so it runs after the click
            // has returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    MusicPlayer.playQueueItem(getAdapterPosition());
                }
            }, 100);

        }
    }
}
