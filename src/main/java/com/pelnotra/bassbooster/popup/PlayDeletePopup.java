/*
 * Shows a two-item menu for a playlist row that plays all of that playlist's songs or deletes the
 * playlist. The row index position is used both on the caller's playlists list and on freshly
 * queried playlist data, so both must share one order. Delete queries and deletes on a background
 * AsyncTask, then removes the row from the adapter's list on the main thread. Play resolves the
 * songs synchronously and starts playback after a 200 ms delay. Each action dismisses the popup
 * right after starting its work.
 */
package com.pelnotra.bassbooster.popup;

import android.animation.Animator;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.dataloaders.PlaylistSongLoader;
import com.pelnotra.bassbooster.dataloaders.LastAddedLoader;
import com.pelnotra.bassbooster.dataloaders.PlaylistLoader;
import com.pelnotra.bassbooster.dataloaders.SongListLoader;
import com.pelnotra.bassbooster.dataloaders.SongLoader;
import com.pelnotra.bassbooster.models.Playlist;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.util.MusicUtils;

import java.util.List;

public class PlayDeletePopup extends BasePopup implements View.OnClickListener {
    private AppCompatActivity activity;
    private List<Playlist> playlists;
    /**
     * Index of the tapped row. In the play action, values 0 to 2 select built-in lists and higher
     * values select real playlists.
     */
    private int position ;
    private RecyclerView.Adapter adapter;
    public PlayDeletePopup(AppCompatActivity activity, List<Playlist> playlists, int position, RecyclerView.Adapter adapter) {
        super(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.playAll).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
        this.activity = activity;
        this.playlists = playlists;
        this.position = position;
        this.adapter= adapter;
    }

    @Override
    protected Animation createAnimation() {
        AnimationSet set = new AnimationSet( true );
        set.setInterpolator(new DecelerateInterpolator());
        // Grows from nothing to full size around the popup's top-right corner (pivot x 1.0, y 0.0
        // of its own size), which matches the right-edge placement in showPopupWindow.
        Animation scaleAnimation = getScaleAnimation( 0.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F );
        set.addAnimation(scaleAnimation);
        set.addAnimation(getFadeAnimation());
        return set;
    }

    @Override
    public void showPopupWindow(View anchor) {
        // Shifts the popup left by its width minus half the anchor width, so its right edge lands
        // on the anchor's horizontal centre; for example, a 300 px popup on a 40 px anchor gives
        // an offset of -280.
        setOffsetX(-(getPopupWidth() - anchor.getWidth()/2));
        // Raises the popup by half the anchor height, for example -24 for a 48 px anchor.
        setOffsetY(-anchor.getHeight() / 2);

        super.showPopupWindow(anchor);
    }

    @Override
    public View createContentView() {
        return createPopupById(R.layout.ppmenu);
    }

    @Override
    public View getContainerView() {
        return getPopupWindowView().findViewById(R.id.popup_contianer);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.delete:
                new AsyncTask<Void, List<Playlist>, List<Playlist>>() {
                    // Runs off the main thread. position indexes this freshly queried list, so it
                    // must follow the same order as playlists.
                    @Override
                    protected List<Playlist> doInBackground(Void... voids) {
                        // query playlist
                        List<Playlist> playlistList = PlaylistLoader.getPlaylists(activity, true);
                        // delete selected playlist
                        MusicPlayer.deletePlaylist(activity, playlistList.get(position).name);
                        return playlistList;
                    }

                    @Override
                    protected void onPostExecute(List<Playlist> result) {
                        // Runs back on the main thread. playlists must be the adapter's backing
                        // list for notifyDataSetChanged to show the removal.
                        playlists.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                }.execute();
                // Dismisses at once; the task still holds activity, playlists and adapter and
                // finishes after the popup is gone.
                dismissPopup();
                break;
            case R.id.playAll:
                List<Song> trackList;
                // Positions 0, 1 and 2 map to the last-added, recent and top-track song lists. Any
                // other position indexes a new PlaylistLoader query made with the same flag as the
                // delete path.
                if (position == 0) {
                    trackList = LastAddedLoader.getSongs(activity);
                }
                else if(position == 1) {
                    trackList = SongLoader.readSongs(new SongListLoader(activity, SongListLoader.SourceType.RecentSongs).loadSelected());
                }
                else if (position == 2) {
                    trackList = SongLoader.readSongs(new SongListLoader(activity, SongListLoader.SourceType.TopTracks).loadSelected());
                }
                else {
                    // This query runs on the main thread, and get(position) throws if the list has
                    // position or fewer entries.
                    Playlist playlist = PlaylistLoader.getPlaylists(activity, true).get(position);
                    trackList= PlaylistSongLoader.getSongs(activity, playlist.id);
                }

                // The try covers only scheduling the Runnable; playAll itself runs 200 ms later,
                // outside this block.
                try {
                    final List<Song> finalTrackList = trackList;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Playback starts at index 0 of the resolved track list.
                            MusicPlayer.playAll(activity,
                                    MusicUtils.getSongIds(finalTrackList), 0, -1, MusicUtils.ListType.NA, false);
                        }
                    }, 200);
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.error_playing_track, Toast.LENGTH_SHORT).show();
                }
                dismissPopup();
                break;
        }
    }


    @Override
    public Animator getExitAnimator() {
        // This popup supplies no exit animator and no arrow view.
        return null;
    }

    @Override
    public View getArrowView() {
        return null;
    }

}
