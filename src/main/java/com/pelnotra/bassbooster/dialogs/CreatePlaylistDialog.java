/*
 * Asks for a playlist name, creates the playlist and adds the song IDs passed in its arguments.
 * The IDs come from newInstance under "songs" and may be null or empty, in which case only a
 * confirmation toast is shown. On success both PLAYLIST_CHANGED and PLAYLIST_CREATED are broadcast
 * through the application context. A returned ID of -1 is taken as failure and shows an error
 * toast instead.
 */
package com.pelnotra.bassbooster.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.util.AppUtils;

import wetc.mylibrary.BroadcastActions;

public class CreatePlaylistDialog  extends DialogFragment {
	
	public static CreatePlaylistDialog newInstance(long[] songIds) {
		CreatePlaylistDialog dialog = new CreatePlaylistDialog();
		Bundle args = new Bundle();
		args.putLongArray("songs", songIds);
		dialog.setArguments(args);
		
		return dialog;
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialDialog.Builder(getActivity())
                .positiveText("Create")
                .negativeText("Cancel")
                .negativeColor(getResources().getColor(R.color.seekbar_seekeq))
                .positiveColor(getResources().getColor(R.color.seekbar_seekeq))
                .input("Enter playlist name", "", false, new MaterialDialog.InputCallback() {

                    @Override
                    public void onInput(MaterialDialog dialog,
                                                         CharSequence input) {
                        long[] songs = getArguments().getLongArray("songs");//要添加的歌曲列表
                        long id = MusicPlayer.createPlaylist(getActivity(), input.toString());//创建播放列表
						// Only a valid ID is used for adding songs, so nothing is added when the
						// playlist could not be created.
						if(id!=-1) {
							if (songs != null && songs.length != 0) {
								MusicPlayer.addToPlaylist(getActivity(), songs, id);
							} else {
								Toast.makeText(getActivity(), "Created playlist", Toast.LENGTH_SHORT).show();
							}
							// Both broadcasts go out whether or not songs were added, so listeners
							// learn of an empty new playlist too.
							AppUtils.getAppContext().sendBroadcast(new Intent(BroadcastActions.PLAYLIST_CHANGED));
							AppUtils.getAppContext().sendBroadcast(new Intent(BroadcastActions.PLAYLIST_CREATED));//发个消息

						}else {
							Toast.makeText(getActivity(), "Unable to create playlist", Toast.LENGTH_SHORT).show();
						}
                    }
                }).build();
    }
}
