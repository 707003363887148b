/*
 * Static helpers for the player screens: SDK checks, MediaStore queries and deletions, playlist
 * edits, song sharing, preset removal, text formatting and click debouncing. Song deletion first
 * drops each found track from the player queue and from the top-tracks and recent-songs databases.
 * It then deletes the MediaStore rows and the files, and ends with a content change notification
 * and a player refresh. Playlist removal and the delete dialog's confirm button also send a
 * refresh broadcast. The two click checks keep their last accepted times in static fields shared
 * by all callers.
 */
package com.pelnotra.bassbooster.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.adapter.PresetAdapter;
import com.pelnotra.bassbooster.database.PresetDatabase;
import com.pelnotra.bassbooster.models.Preset;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.provider.RecentSongsDatabase;
import com.pelnotra.bassbooster.provider.TopTracksDatabase;

import java.io.File;
import java.util.List;

import wetc.mylibrary.BroadcastActions;

public class MusicUtils {
    /**
     * Time in milliseconds of the last accepted click; it starts at 0, so the first check always
     * passes.
     */
    private static long lastClickTime = 0;
    private static long lastLongClickTime = 0;

    /**
     * Built-in playlists, each with a fixed negative id and a string resource for its display
     * name.
     */
    public enum SmartPlaylist {

        LastAdded(-1, R.string.playlist_last_added),

        RecentlyPlayed(-2, R.string.playlist_recently_played),

        TopTracks(-3, R.string.playlist_top_tracks);

        public long id;
        public int nameResId;

        private SmartPlaylist(long id, int nameResId) {
            this.id = id;
            this.nameResId = nameResId;
        }
    }

    public enum ListType {
        NA(0),
        Artist(1),
        Album(2),
        Playlist(3);
        public final int id;

        ListType(int id) {
            this.id = id;
        }

        /**
         * Linear search over the constants; an id with no match, such as 4, throws
         * IllegalArgumentException.
         */
        public static ListType fromId(int id) {
            for (ListType type : values()) {
                if (type.id == id) return type;
            }
            throw new IllegalArgumentException("Unrecognized id: " + id);
        }
    }

    public static boolean isAtLeastM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAtLeastJellyBeanMr2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static Uri getAlbumArtUri(long albumId) {
        // The album id becomes the last path segment, so album 12 maps to the album art URI ending
        // in /12.
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    public static final String combineStrings(Context context, String first, String second) {
        return String.format(context.getResources().getString(R.string.combine_two_strings),
                first, second);
    }

    public static final String getPluralString(Context context, int stringid, int n) {
        Resources res = context.getResources();
        // n is passed twice: once to pick the plural form and once as the format argument.
        return res.getQuantityString(stringid, n, n);
    }

    public static final String formatDuration(Context context, long seconds) {
        // Splits the total: 3725 s gives 1 hour, leaving 125 s, which gives 2 minutes and 5
        // seconds.
        long hours = seconds / 3600;
        seconds %= 3600;
        long minutes = seconds / 60;
        seconds %= 60;
        // Under one hour the short format is chosen, yet hours is still passed as the first
        // argument.
        return String.format(context.getResources()
                .getString(hours == 0 ? R.string.durationformatshort : R.string.durationformatlong), hours, minutes, seconds);
    }

    public static final int getPlaylistSongCount(Context context, long playlistId) {
        // Only members with is_music=1 and a non-empty title are counted.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), new String[]{"_id"}, "is_music=1 AND title != ''", null, null);
        int songCount = 0;
        if (cursor != null) {
            // The count stays 0 for a null or empty cursor.
            if (cursor.moveToFirst()) {
                songCount = cursor.getCount();
            }
            cursor.close();
        }
        return songCount;
    }

    /**
     * position must index the preset in presets. The database row is removed first, then the list
     * entry, and then the adapter is told.
     */
    public static void removePreset(Activity context, TextView presetLabel, List<Preset> presets, PresetAdapter adapter, int position) {
        // The preset is read before presets.remove, while position still points at it. The label
        // falls back to "Custom" only if it showed the removed preset.
        new PresetDatabase(context).deletePreset(presets.get(position).getId());
        if (presetLabel.getText().toString().equals(presets.get(position).getName())) {
            presetLabel.setText("Custom");
        }
        presets.remove(position);
        adapter.notifyDataSetChanged();
        ToastUtils.showToast(context, R.string.success);
    }

    public static void removeFromPlaylist(final Context context, final long id, long playlistId) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        ContentResolver resolver = context.getContentResolver();
        // Every member row for this audio id in the playlist is removed, and the refresh broadcast
        // is sent whether or not any row matched.
        resolver.delete(uri, "audio_id = ? ", new String[]{
                Long.toString(id)
        });
        context.sendBroadcast(new Intent(BroadcastActions.ACTION_REFRESH));
    }

    /**
     * Asks for confirmation. Confirming deletes songIds through deleteSongs and broadcasts a
     * refresh; cancelling only dismisses the dialog.
     */
    public static void showDeleteSongDialog(final Activity context, String content, final long[] songIds, final RecyclerView.Adapter adapter, final int position) {
        new MaterialDialog.Builder(context)
                .title(R.string.delete_song_tips)
                .content(context.getString(R.string.delete_song_tip) + " " + content + " ?")
                .positiveText(context.getString(R.string.delete))
                .negativeText(context.getString(R.string.cancel))
                .positiveColor(context.getResources().getColor(R.color.seekbar_seekeq))
                .negativeColor(context.getResources().getColor(R.color.seekbar_seekeq))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog thisDialog, DialogAction which) {
                        deleteSongs(context, songIds);
                        context.sendBroadcast(new Intent(BroadcastActions.ACTION_REFRESH));
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog thisDialog, DialogAction which) {
                        thisDialog.dismiss();
                    }
                })
                .show();
    }

    public static void deleteSongs(Context context, long[] list) {
        String[] cols = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID
        };
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media._ID + " IN (");
        for (int i = 0; i < list.length; i++) {
            where.append(list[i]);
            if (i < list.length - 1) {
                where.append(",");
            }
        }
        where.append(")");
        // The query runs before the MediaStore delete, and its cursor is walked again afterwards
        // for file paths.
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                cols, where.toString(), null, null);
        if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                long songId = c.getLong(0);
                // Each found id leaves the player queue and both play-history databases before its
                // MediaStore row is deleted.
                MusicPlayer.removeTrack(songId);
                TopTracksDatabase.getInstance(context).remove(songId);
                RecentSongsDatabase.getInstance(context).remove(songId);
                c.moveToNext();
            }
            context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    where.toString(), null);
            // The second pass deletes each file at its DATA path. A failed delete is logged, a
            // SecurityException is skipped, and the cursor advances either way.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String name = c.getString(1);
                File f = new File(name);
                try {
                    if (!f.delete()) {
                        Log.e("MusicUtils", "Failed to delete file " + name);
                    }
                    c.moveToNext();
                } catch (SecurityException ex) {
                    c.moveToNext();
                }
            }
            c.close();
        }
        // The toast counts the ids requested, not the rows found.
        String message = getPluralString(context, R.plurals.NNNtracksdeleted, list.length);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        // We deleted a number of tracks, which could affect any number of things
        // in the media content domain, so update everything.
        context.getContentResolver().notifyChange(Uri.parse("content://media"), null);
        MusicPlayer.refresh();
    }

    public static void shareSong(Context context, long id) {
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID
        };
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Media._ID + " IN (" + id + ")", null, null);

        // An empty result makes getString throw. The catch prints the error, no chooser is shown,
        // and the cursor is closed either way.
        if (c == null) {
            return;
        }
        c.moveToFirst();
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("audio/*");
            // The stream extra is a file URI built from the DATA column of the first row.
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(c.getString(1))));
            context.startActivity(Intent.createChooser(shareIntent, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
    }

    public static long[] getSongIds(List<Song> songs) {
        // A null list yields an empty array.
        long[] ids = new long[songs != null ? songs.size() : 0];
        for (int i = 0; i < (songs != null ? songs.size() : 0); i++) {
            ids[i] = songs.get(i).id;
        }
        return ids;
    }

    public static int dpToPx(final Context context, final float dp) {
        // Rounds the same way as AppUtils.dpToPxInt, but takes a float dp and an explicit context.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        // A gap under 500 ms since the last accepted click counts as fast. A fast click does not
        // reset the time, so the window runs from the last accepted one. With a click accepted at
        // 1000, a call at 1300 is fast and a call at 1600 is accepted. A zero or negative gap is
        // accepted.
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    public static boolean isRepeatedClick() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastLongClickTime;
        // Same rule as isFastClick, with a 2000 ms window and its own timestamp.
        if (0 < timeD && timeD < 2000) {
            return true;
        }
        lastLongClickTime = currentTime;
        return false;
    }
}
