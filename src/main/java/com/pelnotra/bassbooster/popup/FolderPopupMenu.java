/*
 * Shows the pgmenu layout next to an anchor, grown from its top-right corner with a fade, runs the
 * chosen action on all the song ids it was given, then closes. The window is placed so its right
 * edge lies on the anchor's horizontal middle and its top on the anchor's vertical middle.
 * Subclasses only decide which ids go in.
 */
package com.pelnotra.bassbooster.popup;

import android.animation.Animator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;

import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.dialogs.AddToPlaylistDialog;
import com.pelnotra.bassbooster.util.MusicUtils;

/**
 * Popup menu for a group of songs (a folder's, and through its subclasses an album's or an
 * artist's): play them, play them next, add them to the queue or to a playlist.
 */
public class FolderPopupMenu extends BasePopup implements View.OnClickListener {
    private AppCompatActivity activity;
    private long[] songIds;

    public FolderPopupMenu(AppCompatActivity activity, long[] songIds) {
        // super builds the view through createContentView, so the buttons can be looked up right
        // after it. activity and songIds are set afterwards, and they are first read by a click.
        super(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.play_next).setOnClickListener(this);
        findViewById(R.id.addToQueue).setOnClickListener(this);
        findViewById(R.id.addToPlaylist).setOnClickListener(this);
        this.activity = activity;
        this.songIds = songIds;
    }

    @Override
    protected Animation createAnimation() {
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new DecelerateInterpolator());
        // The pivot is at x 1.0 and y 0.0 of the menu itself, so it grows from its top-right
        // corner, which lies at the anchor's centre.
        set.addAnimation(getScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F));
        set.addAnimation(getFadeAnimation());
        return set;
    }

    @Override
    public void showPopupWindow(View anchor) {
        // Example: a menu 200 wide and an anchor 48 wide give offsetX = -(200 - 24) = -176, so the
        // menu ends 24 px into the anchor. An anchor 48 high gives offsetY -24, so the menu's top
        // sits at the anchor's middle.
        setOffsetX(-(getPopupWidth() - anchor.getWidth() / 2));
        setOffsetY(-anchor.getHeight() / 2);

        super.showPopupWindow(anchor);
    }

    @Override
    public View createContentView() {
        return createPopupById(R.layout.pgmenu);
    }

    @Override
    public View getContainerView() {
        return getPopupWindowView().findViewById(R.id.popup_contianer);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play:
                // Plays the group starting with its first song.
                MusicPlayer.playAll(activity, songIds, 0, -1, MusicUtils.ListType.NA, false);
                break;
            case R.id.play_next:
                MusicPlayer.playNext(activity, songIds, -1, MusicUtils.ListType.NA);
                break;
            case R.id.addToQueue:
                MusicPlayer.addToQueue(activity, songIds, -1, MusicUtils.ListType.NA);
                break;
            case R.id.addToPlaylist:
                AddToPlaylistDialog.forSongs(songIds).show(activity.getSupportFragmentManager(), "ADD_PLAYLIST");
                break;
        }
        // Every choice closes the menu, addToPlaylist too. Its dialog belongs to the activity's
        // fragment manager, so it stays open after the menu is gone.
        dismissPopup();
    }

    @Override
    public Animator getExitAnimator() {
        // With no exit animator, confirmDismiss lets the window close at once.
        return null;
    }

    @Override
    public View getArrowView() {
        return null;
    }
}
