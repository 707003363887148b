/*
 * Gives the UI static calls that forward to the ITimberService held in the public service field.
 * Each call is guarded, so it does nothing or returns a fixed default (0, -1, null, an empty
 * array, REPEAT_NONE, SHUFFLE_NONE) while service is null. bindToService starts and binds
 * MusicService and hands back a ServiceToken, which unbindFromService later needs; service must be
 * assigned before the other calls take effect. Composite actions such as playAll, toggleRepeat and
 * toggleShuffle make several service calls in a fixed order. Playlist creation, membership and
 * deletion bypass the service and write the media store through the ContentResolver.
 */
package com.pelnotra.bassbooster;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.util.MusicUtils;

/**
 * Static front of the playback service: every call goes to the bound service and does nothing
 * (or answers a default) while none is bound. Playlist edits go through the media store.
 */
public class MusicPlayer {

    /**
     * Stays null until it is assigned from outside this class; every method below tests it before
     * each use.
     */
    public static ITimberService service = null;

    /**
     * Starts the playback service and binds to it; the callback hears when it is bound. The
     * token unbinds it again.
     */
    public static final ServiceToken bindToService(final Context context, final ServiceConnection callback) {
        // Starting the service as well as binding it keeps it alive past unbindService; the flags
        // of 0 leave out BIND_AUTO_CREATE, so the bind relies on that start.
        final ContextWrapper contextWrapper = new ContextWrapper(context);
        contextWrapper.startService(new Intent(contextWrapper, MusicService.class));
        if (contextWrapper.bindService(new Intent(contextWrapper, MusicService.class), callback, 0)) {
            return new ServiceToken(contextWrapper, callback);
        }
        // Null when the bind was refused; unbindFromService accepts that null and does nothing.
        return null;
    }

    public static void unbindFromService(final ServiceToken token) {
        if (token == null) {
            return;
        }
        // The unbind must use the same wrapper and connection that made the bind; the started
        // service keeps running afterwards.
        token.wrappedContext.unbindService(token.connection);
    }

    public static final class ServiceToken {
        public final ContextWrapper wrappedContext;
        public final ServiceConnection connection;

        public ServiceToken(final ContextWrapper context, final ServiceConnection connection) {
            wrappedContext = context;
            this.connection = connection;
        }
    }

    public static void playAll(final Context context, final long[] list, int position,
                               final long sourceId, final MusicUtils.ListType sourceType,
                               final boolean forceShuffle) {
        // A missing or empty list is ignored, so open never receives zero songs from here.
        if (list == null || list.length == 0 || service == null) {
            return;
        }
        // Shuffle is set before open because open reads the shuffle mode to choose the start when
        // it is given -1.
        if (forceShuffle) {
            service.setShuffleMode(MusicService.SHUFFLE_NORMAL);
        }
        if (position < 0) {
            position = 0;
        }
        // With forceShuffle, -1 asks open for a random start: for a list of 10 the first song is
        // any index from 0 to 9. Otherwise the clamped position is used, so -3 becomes 0. open
        // only loads the song, so play must follow it.
        service.open(list, forceShuffle ? -1 : position, sourceId, sourceType.id);
        service.play();
    }

    public static void playNext(Context context, final long[] list, final long sourceId, final MusicUtils.ListType sourceType) {
        if (service == null) {
            return;
        }
        // NEXT inserts the ids right after the current song; if nothing was current yet, the
        // service starts the first entry.
        service.enqueue(list, MusicService.NEXT, sourceId, sourceType.id);
    }

    public static void addToQueue(final Context context, final long[] list, long sourceId, MusicUtils.ListType sourceType) {
        if (service == null) {
            return;
        }
        // LAST appends the ids to the end of the queue.
        service.enqueue(list, MusicService.LAST, sourceId, sourceType.id);
    }

    public static void playOrPause() {
        if (service != null) {
            // Decides by the service's own play flag, so after the queue has run out this call
            // starts the finished song again.
            if (service.isPlaying()) {
                service.pause();
            } else {
                service.play();
            }
        }
    }

    public static void pause() {
        if (service != null) {
            service.pause();
        }
    }

    public static void next() {
        if (service != null) {
            service.next();
        }
    }

    public static void previous(final Context context, final boolean force) {
        if (service != null) {
            // force skips the service's rule that an unforced previous more than three seconds
            // into a song restarts that song instead.
            service.prev(force);
        }
    }

    public static void seekTo(final long position) {
        if (service != null) {
            service.seek(position);
        }
    }

    public static long getPosition() {
        // Milliseconds from the player; the result is also 0 while no song is prepared.
        return service != null ? service.position() : 0;
    }

    public static long getDuration() {
        return service != null ? service.duration() : 0;
    }

    public static boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    public static long[] getQueue() {
        return service != null ? service.getQueue() : new long[0];
    }

    /**
     * While unbound this answers 0, whereas the bound service uses -1 for no current song.
     */
    public static int getQueuePosition() {
        return service != null ? service.getQueuePosition() : 0;
    }

    public static void playQueueItem(final int position) {
        if (service != null) {
            // The service drops out-of-range positions; a valid one becomes the current song and
            // starts playing.
            service.setQueuePosition(position);
        }
    }

    public static Song getCurrentSong() {
        return service != null ? service.getCurrentSong() : null;
    }

    public static long getCurrentSongId() {
        Song song = getCurrentSong();
        return song != null ? song.id : -1;
    }

    public static long getAlbumId() {
        Song song = getCurrentSong();
        return song != null ? song.albumId : -1;
    }

    public static String getTitle() {
        Song song = getCurrentSong();
        return song != null ? song.title : null;
    }

    public static int getRepeatMode() {
        return service != null ? service.getRepeatMode() : MusicService.REPEAT_NONE;
    }

    /**
     * None, then all, then the current song, then none again. Repeating the current song turns
     * shuffle off.
     */
    public static void toggleRepeat() {
        if (service == null) {
            return;
        }
        // Unknown modes fall into default and reset to REPEAT_NONE.
        switch (service.getRepeatMode()) {
            case MusicService.REPEAT_NONE:
                service.setRepeatMode(MusicService.REPEAT_ALL);
                break;
            case MusicService.REPEAT_ALL:
                service.setRepeatMode(MusicService.REPEAT_CURRENT);
                if (service.getShuffleMode() != MusicService.SHUFFLE_NONE) {
                    service.setShuffleMode(MusicService.SHUFFLE_NONE);
                }
                break;
            default:
                service.setRepeatMode(MusicService.REPEAT_NONE);
                break;
        }
    }

    public static int getShuffleMode() {
        return service != null ? service.getShuffleMode() : MusicService.SHUFFLE_NONE;
    }

    /**
     * Shuffle on or off; shuffling turns repeating the current song into repeating all.
     */
    public static void toggleShuffle() {
        if (service == null) {
            return;
        }
        if (service.getShuffleMode() == MusicService.SHUFFLE_NONE) {
            service.setShuffleMode(MusicService.SHUFFLE_NORMAL);
            if (service.getRepeatMode() == MusicService.REPEAT_CURRENT) {
                service.setRepeatMode(MusicService.REPEAT_ALL);
            }
        } else {
            service.setShuffleMode(MusicService.SHUFFLE_NONE);
        }
    }

    public static void moveQueueItem(final int from, final int to) {
        if (service != null) {
            service.moveQueueItem(from, to);
        }
    }

    public static int removeTrack(final long id) {
        // Removes every queue entry with this id and returns how many were removed; 0 when
        // unbound.
        return service != null ? service.removeTrack(id) : 0;
    }

    /**
     * Removes count queue entries starting at position.
     */
    public static int removeFromQueue(final int count, final int position) {
        // Turns a count into an inclusive range: a count of 3 at position 2 removes 2 to 4. A
        // count of 0 gives last below first, which the service rejects by returning 0.
        return service != null ? service.removeTracks(position, position + count - 1) : 0;
    }

    public static void refresh() {
        if (service != null) {
            service.refresh();
        }
    }

    public static long createPlaylist(final Context context, final String name) {
        // A null or empty name creates nothing and returns -1.
        if (name != null && name.length() > 0) {
            final ContentResolver resolver = context.getContentResolver();
            final String[] projection = new String[]{MediaStore.Audio.PlaylistsColumns.NAME};
            final String selection = MediaStore.Audio.PlaylistsColumns.NAME + " = ?";
            Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    projection, selection, new String[]{name}, null);
            // Inserts only when no playlist already has this name, so a duplicate name returns -1
            // rather than an id; a null cursor also returns -1.
            if (cursor != null && cursor.getCount() <= 0) {
                final ContentValues values = new ContentValues(1);
                values.put(MediaStore.Audio.PlaylistsColumns.NAME, name);
                final Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                cursor.close();
                // The new id is the last path segment of the inserted row's URI, so a URI ending
                // in /42 gives 42.
                return uri != null ? Long.parseLong(uri.getLastPathSegment()) : -1;
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    public static void addToPlaylist(final Context context, final long[] ids, final long playlistId) {
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        int base = 0;
        // Asks for the highest play order already in the playlist so that new songs go after it.
        Cursor cursor = resolver.query(uri, new String[]{"max(" + MediaStore.Audio.Playlists.Members.PLAY_ORDER + ")"}, null, null, null);
        if (cursor != null) {
            // An empty playlist gives a null max, so base stays 0; a max of 4 makes the new songs
            // 5, 6, 7 and so on, in the order of ids.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                base = cursor.getInt(0) + 1;
            }
            cursor.close();
        }
        final ContentValues[] values = new ContentValues[ids.length];
        for (int i = 0; i < ids.length; i++) {
            values[i] = new ContentValues();
            values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i);
            values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, ids[i]);
        }
        resolver.bulkInsert(uri, values);
    }

    public static void deletePlaylist(final Context context, final String name) {
        // Deletes every playlist row whose name matches, not only the first one.
        context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.PlaylistsColumns.NAME + " = ?", new String[]{name});
    }

    public static void setEqEnabled(final boolean enabled) {
        if (service != null) {
            service.setEqEnabled(enabled);
        }
    }

    public static boolean isEqEnabled() {
        return service != null && service.isEqEnabled();
    }

    public static int getBandLevel(final int band) {
        // Returns the equalizer's own level for the band, not the bar progress that setBandLevel
        // takes; subtract getMinLevel() to get that progress.
        return service != null ? service.getBandLevel(band) : 0;
    }

    /**
     * progress is the place on a bar that runs from 0 to getMaxLevel() - getMinLevel().
     */
    public static void setBandLevel(final int band, final int progress) {
        if (service != null) {
            // Example: with a range of -1500 to 1500 the bar runs from 0 to 3000, and progress
            // 1500 sets the band to level 0.
            service.setBandLevel(band, progress);
        }
    }

    public static int getMinLevel() {
        return service != null ? service.getMinLevel() : 0;
    }

    public static int getMaxLevel() {
        return service != null ? service.getMaxLevel() : 0;
    }

    public static int getBassLevel() {
        return service != null ? service.getBassLevel() : 0;
    }

    public static void setBassLevel(final int level) {
        if (service != null) {
            service.setBassLevel(level);
        }
    }

    public static int getVirtualizerLevel() {
        return service != null ? service.getVirtualizerLevel() : 0;
    }

    public static void setVirtualizerLevel(final int level) {
        if (service != null) {
            service.setVirtualizerLevel(level);
        }
    }

    public static void setReverbType(final int reverbType) {
        // reverbType is passed to PresetReverb.setPreset as a preset number.
        if (service != null) {
            service.setReverbType(reverbType);
        }
    }
}
