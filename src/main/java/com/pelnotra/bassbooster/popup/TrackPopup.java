/*
 * Context menu for one track in a song list, offering play from this track, play next, add to
 * queue, add to playlist, share, details and delete. songs and position pick the tapped song,
 * while trackIds holds the ids the play action hands to the player, so position must index both
 * the same way. Play and play next are deferred 200 ms through a main-thread Handler, and each
 * action dismisses the popup right after. Details and tag editing run the chain SongInfoDialog,
 * then EditSongDialog, then validation and tag writing in updateSongInfo.
 */
package com.pelnotra.bassbooster.popup;

import android.animation.Animator;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.helpers.SongTagWriter;
import com.pelnotra.bassbooster.dialogs.AddToPlaylistDialog;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.util.MusicUtils;
import com.pelnotra.bassbooster.view.EditSongDialog;
import com.pelnotra.bassbooster.view.SongInfoDialog;

import java.util.List;

import wetc.mylibrary.BroadcastActions;

public class TrackPopup extends BasePopup implements View.OnClickListener {
    private AppCompatActivity activity;
    private List<Song> songs;
    private int position ;
    private RecyclerView.Adapter adapter;
    /**
     * Ids of the whole list; play starts this whole array at index position.
     */
    private long[] trackIds;
    public TrackPopup(AppCompatActivity activity, List<Song> songs, int position, RecyclerView.Adapter adapter, long[] trackIds) {
        super(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.play_next).setOnClickListener(this);
        findViewById(R.id.addToQueue).setOnClickListener(this);
        findViewById(R.id.addToPlaylist).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.detail).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
        this.activity = activity;
        this.songs = songs;
        this.position = position;
        this.adapter= adapter;
        this.trackIds = trackIds;
    }


    @Override
    protected Animation createAnimation() {
        AnimationSet set = new AnimationSet( true );
        set.setInterpolator(new DecelerateInterpolator());
        Animation scaleAnimation = getScaleAnimation( 0.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F );
        set.addAnimation(scaleAnimation);
        set.addAnimation(getFadeAnimation());
        return set;
    }


    @Override
    public void showPopupWindow(View anchor) {
        setOffsetX(-(getPopupWidth() - anchor.getWidth()/2));
        setOffsetY(-anchor.getHeight() / 2);

        super.showPopupWindow(anchor);
    }

    @Override
    public View createContentView() {
        return createPopupById(R.layout.ptmenu);
    }

    @Override
    public View getContainerView() {
        return getPopupWindowView().findViewById(R.id.popup_contianer);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play:
                try {
                    // The try covers only posting the Runnable; playAll runs 200 ms later, outside
                    // this block.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MusicPlayer.playAll(activity, trackIds, position, -1, MusicUtils.ListType.NA, false);
                        }
                    }, 200);
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.error_playing_track, Toast.LENGTH_SHORT).show();
                }
                dismissPopup();
                break;
            case R.id.delete:
                // Delete only passes the id, title, adapter and position to
                // MusicUtils.showDeleteSongDialog; this popup does not change songs itself.
                long[] songIds = {songs.get(position).id};
                MusicUtils.showDeleteSongDialog(activity, songs.get(position).title, songIds, adapter, position);
                dismissPopup();
                break;
            case R.id.detail:
                showDetail(position);
                dismissPopup();
                break;
            case R.id.play_next:
                final long[] playlist = {songs.get(position).id};
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.playNext(activity, playlist, -1, MusicUtils.ListType.NA);
                    }
                }, 200);
                dismissPopup();
                break;
            case R.id.addToQueue:
                long[] queue = {songs.get(position).id};
                // Added straight away, unlike play and play next, which wait 200 ms.
                MusicPlayer.addToQueue(activity, queue, -1, MusicUtils.ListType.NA);
                dismissPopup();
                break;
            case R.id.addToPlaylist:
                // The dialog is shown through the activity's support fragment manager under the
                // tag ADD_PLAYLIST, then the popup closes.
                AddToPlaylistDialog.forSong(songs.get(position)).show(activity.getSupportFragmentManager(), "ADD_PLAYLIST");
                dismissPopup();
                break;
            case R.id.share:
                MusicUtils.shareSong(activity, songs.get(position).id);
                dismissPopup();
                break;
        }
    }

    /**
     * songs.get throws for an out-of-range position, so showSongDetail's null check only catches a
     * null element.
     */
    private void showDetail(int position)
    {
        Song s = songs.get(position);
        showSongDetail(s);
    }

    private void showSongDetail(final  Song song) {
        if(song == null) {
            Toast.makeText(activity, activity.getResources().getString(R.string.please_add_song), Toast.LENGTH_SHORT).show();
            return;
        }
        final SongInfoDialog songInfoDialog = new SongInfoDialog(activity, song);
        songInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        songInfoDialog.show();
        // onEdit closes the info dialog before opening the editor; onSave leaves the editor open
        // until validation passes.
        songInfoDialog.setListener(new SongInfoDialog.SongInfoDialogListener() {
            @Override
            public void onEdit() {
                songInfoDialog.dismiss();
                // show edit dialog
                final EditSongDialog editDialog = new EditSongDialog(activity, song);
                editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                editDialog.show();
                editDialog.setListener(new EditSongDialog.EditSongListener() {
                    @Override
                    public void onSave(Song song, String title, String album, String artist) {

                        updateSongInfo(editDialog, song, title, album, artist);
                    }

                    @Override
                    public void onCancel() {
                        editDialog.dismiss();
                    }
                });
            }

            @Override
            public void onClose() {
                songInfoDialog.dismiss();
            }

        });
    }

    /**
     * Checks stop at the first failure: empty title, album or artist, then artist, album or title
     * of 60 or more characters. Example: a 60-character title with a valid album and artist shows
     * name_limit, while 59 characters would be saved.
     */
    private void updateSongInfo(EditSongDialog editDialog, Song song, String title, String album, String artist) {
        if (title.isEmpty()) {
            Toast.makeText(activity, R.string.music_name_not_null, Toast.LENGTH_SHORT).show();
        } else if (album.isEmpty()) {
            Toast.makeText(activity, R.string.music_name_not_null, Toast.LENGTH_SHORT).show();
        } else if (artist.isEmpty()) {
            Toast.makeText(activity, R.string.music_name_not_null, Toast.LENGTH_SHORT).show();
        } else if(artist.length() >= 60) {
            Toast.makeText(activity, R.string.name_limit, Toast.LENGTH_SHORT).show();
        }
        else if(album.length() >= 60) {
            Toast.makeText(activity, R.string.name_limit, Toast.LENGTH_SHORT).show();
        }
        else if(title.length() >= 60) {
            Toast.makeText(activity, R.string.name_limit, Toast.LENGTH_SHORT).show();
        }
        else {
            SongTagWriter tagWriter = new SongTagWriter(activity);
            // The song id is narrowed to int for the writer, so an id above Integer.MAX_VALUE
            // would wrap.
            tagWriter.updateSong((int) song.id, title, album, artist, song.path);
            activity.sendBroadcast(new Intent("update_curor"));
            Toast.makeText(activity, activity.getString(R.string.success_update_name), Toast.LENGTH_SHORT).show();
            editDialog.dismiss();

            // The second broadcast carries the new title and artist as extras; the album is not
            // included.
            Intent changes = new Intent(BroadcastActions.ACTION_UPDATE);
            changes.putExtra("title", title);
            changes.putExtra("artist",artist);
            activity.sendBroadcast(changes);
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
