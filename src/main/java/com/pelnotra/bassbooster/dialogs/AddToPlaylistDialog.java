/*
 * Shows a list whose first entry opens CreatePlaylistDialog and whose remaining entries are the
 * existing playlists. The song IDs travel in the fragment arguments under "songs", so they survive
 * recreation of the fragment. Choosing a playlist adds only the songs it does not already contain,
 * or shows a toast when every song is already present. It then broadcasts PLAYLIST_CHANGED and
 * dismisses the list.
 */
package com.pelnotra.bassbooster.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.dataloaders.PlaylistSongLoader;
import com.pelnotra.bassbooster.dataloaders.PlaylistLoader;
import com.pelnotra.bassbooster.models.Playlist;
import com.pelnotra.bassbooster.models.Song;

import java.util.ArrayList;
import java.util.List;

import wetc.mylibrary.BroadcastActions;

/**
 * 
 *         Dialog used to add a song or group of songs to a Playlist
 * 
 */
public class AddToPlaylistDialog extends DialogFragment {

	/**
	 * Makes the dialog with the songs to add in its arguments
	 * 
	 * @param song
	 *            The song to add
	 * @return The dialog to show
	 */
	public static AddToPlaylistDialog forSong(Song song) {

		// A single song is passed on as a one-element ID array, so both factories share one
		// argument format.
		return forSongs(new long[] { song.id });
	}

	/**
	 * Makes the dialog with the songs to add in its arguments
	 * 
	 * @param songs
	 *            The songs to add
	 * @return The dialog to show
	 */
	public static AddToPlaylistDialog forSongs(long[] songs) {

		AddToPlaylistDialog dialog = new AddToPlaylistDialog();
		Bundle arguments = new Bundle();
		arguments.putLongArray("songs", songs);

		dialog.setArguments(arguments);

		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final List<Playlist> playlists = PlaylistLoader
				.getPlaylists(getActivity(), false);

		// The extra slot for the create entry shifts every playlist to index i + 1, so the
		// callback maps a choice back with playlists.get(which - 1).
		CharSequence[] items = new CharSequence[playlists.size() + 1];

		items[0] = "Create new playlist";

		for (int i = 0; i < playlists.size(); i++) {
			items[i + 1] = playlists.get(i).name;
		}

		return new MaterialDialog.Builder(getActivity())
				.title("Add to playlist")
				.items(items).itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog,
							View itemView, int which,
							CharSequence charTitle)  {
						final long[] songs = getArguments().getLongArray("songs");
						// The song IDs are handed to the create dialog, which adds them to the new
						// playlist itself.
						if (which == 0) {
							CreatePlaylistDialog createDialog = CreatePlaylistDialog.newInstance(songs);
							createDialog.show(getActivity().getSupportFragmentManager(),"CREATE_PLAYLIST");
						} else {
							List<Song> playlistSongs = PlaylistSongLoader.getSongs(
									getActivity(),playlists.get(which - 1).id);
							if (playlistSongs.size() > 0) {
								try {
									List<Long> newSongIds = new ArrayList<Long>();

									// Each requested ID is checked against the playlist by linear
									// scan; e.g. songs {4, 7} against a playlist holding 7 gives
									// needed {4}.
									for (long songId : songs) {
										boolean have = false;
										for (Song song : playlistSongs) {
											if (songId == song.id) {
												have = true;
												break;
											}
										}
										if (!have) {
											newSongIds.add(songId);
										}
									}

									long[] needed = new long[newSongIds.size()];

									for (int i = 0; i < newSongIds.size(); i++) {
										needed[i] = newSongIds.get(i);
									}
									if (needed.length > 0) {
										MusicPlayer.addToPlaylist(
												getActivity(), needed,
												playlists.get(which - 1).id);
									} else {
										Toast.makeText(getActivity(),
														getString(R.string.already_exists),
														Toast.LENGTH_SHORT)
												.show();
									}
								} catch (Exception e) {
									// If the filtering throws, every requested song is added
									// without the duplicate check.
									MusicPlayer.addToPlaylist(getActivity(),
											songs, playlists.get(which - 1).id);
								}

							} else {
								// An empty playlist cannot hold duplicates, so all songs are added
								// as given.
								MusicPlayer.addToPlaylist(getActivity(), songs,
										playlists.get(which - 1).id);
							}

							// Sent after an add and after the already-exists toast alike, so
							// listeners refresh either way.
							getActivity().sendBroadcast(
									new Intent(
											BroadcastActions.PLAYLIST_CHANGED));
							dialog.dismiss();
						}
					}
				}).build();
	}
}
