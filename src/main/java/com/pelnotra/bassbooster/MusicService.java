/*
 * Holds the play queue as media-store song ids and plays one song at a time through a single
 * MediaPlayer, with equalizer, bass boost, virtualizer and reverb effects attached to its audio
 * session. All control arrives through the ServiceStub binder. Queue edits and moves go through
 * moveTo, openCurrent and queueChanged, which keep playPos, current, prepared and the shuffle
 * history in step. Each change is announced as a broadcast, and every META_CHANGED for a prepared
 * song is also recorded through RecentSongsDatabase and TopTracksDatabase. The effects are created
 * once in onCreate from saved preferences and presets, and released in onDestroy.
 */
package com.pelnotra.bassbooster;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.IBinder;
import android.util.Log;

import com.pelnotra.bassbooster.database.PresetDatabase;
import com.pelnotra.bassbooster.dataloaders.SongLoader;
import com.pelnotra.bassbooster.models.Preset;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.provider.RecentSongsDatabase;
import com.pelnotra.bassbooster.provider.TopTracksDatabase;
import com.pelnotra.bassbooster.util.EqualizerPrefs;
import com.pelnotra.bassbooster.util.SharePrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays the queue with the platform MediaPlayer, runs the audio effects on its session and
 * tells MusicActivity what changed through broadcasts.
 */
public class MusicService extends Service {

    /**
     * Broadcast actions sent through notifyChange; TRACK_NAME is the extra that carries the
     * failing song's title with TRACK_ERROR.
     */
    public static final String PLAYSTATE_CHANGED = "com.naman14.timber.playstatechanged";
    public static final String META_CHANGED = "com.naman14.timber.metachanged";
    public static final String REFRESH = "com.naman14.timber.refresh";
    public static final String PLAYLIST_CHANGED = "com.naman14.timber.playlistchanged";
    public static final String TRACK_ERROR = "com.naman14.timber.trackerror";
    public static final String TRACK_NAME = "trackname";

    /**
     * Values for enqueue's action: NEXT inserts after the current song, and any other value
     * appends.
     */
    public static final int NEXT = 2;
    public static final int LAST = 3;

    public static final int SHUFFLE_NONE = 0;
    public static final int SHUFFLE_NORMAL = 1;

    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_CURRENT = 1;
    public static final int REPEAT_ALL = 2;

    private static final String TAG = "MusicService";

    private final ServiceStub binder = new ServiceStub();

    private MediaPlayer player;
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private PresetReverb presetReverb;

    private final ArrayList<Long> queue = new ArrayList<>();
    /** Queue positions played before, newest last, for previous while shuffling. */
    private final ArrayList<Integer> history = new ArrayList<>();
    private final Random random = new Random();
    /**
     * Index into queue of the current song, or -1 when there is none.
     */
    private int playPos = -1;
    private Song current;
    /**
     * True only while the player holds a prepared song; position, duration, seek and play all
     * check it.
     */
    private boolean prepared;
    /**
     * The play state reported by isPlaying, kept here rather than read from the player.
     */
    private boolean supposedToBePlaying;
    private int repeatMode = REPEAT_NONE;
    private int shuffleMode = SHUFFLE_NONE;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Repeating one song just rewinds and restarts it, so no META_CHANGED is sent and
                // the play is not recorded again.
                if (repeatMode == REPEAT_CURRENT) {
                    player.seekTo(0);
                    player.start();
                    return;
                }
                int next = nextPosition(false);
                // With no next song the player stays on the finished one; only the flag changes
                // and a play-state broadcast goes out.
                if (next < 0) {
                    supposedToBePlaying = false;
                    notifyChange(PLAYSTATE_CHANGED);
                } else {
                    moveTo(next);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                supposedToBePlaying = false;
                sendTrackError();
                // Returning true marks the error as handled, so the completion listener is not
                // called after it.
                return true;
            }
        });
        // The effects are attached to this player's session, so the player must be built before
        // them.
        createEffects(player.getAudioSessionId());
    }

    /**
     * Makes the four effects on the session and applies the saved settings to them.
     */
    private void createEffects(int sessionId) {
        try {
            // Priority 0 on the player's session. Any RuntimeException here or below is caught,
            // and the effect fields after the failing one stay null.
            equalizer = new Equalizer(0, sessionId);
            bassBoost = new BassBoost(0, sessionId);
            virtualizer = new Virtualizer(0, sessionId);
            presetReverb = new PresetReverb(0, sessionId);

            EqualizerPrefs prefs = new EqualizerPrefs(this);
            int style = prefs.getEqStyle();
            PresetDatabase presetDatabase = new PresetDatabase(this);
            List<Preset> presets = presetDatabase.loadPresets();
            presetDatabase.close();
            int[] values;
            // As EqualizerFragment reads it, a style past the presets (one deleted since) means the
            // saved bars.
            if (style < 0 || style >= presets.size()) {
                values = new int[]{prefs.getBar1(), prefs.getBar2(), prefs.getBar3(), prefs.getBar4(), prefs.getBar5()};
            } else {
                values = presets.get(style).getValues();
            }
            // Stops at whichever is shorter, the saved values or the device's bands, so a device
            // with fewer than five bands ignores the extra values.
            for (int band = 0; band < values.length && band < equalizer.getNumberOfBands(); band++) {
                // Saved values sit 1500 below the bar's progress, as EqualizerFragment keeps them.
                binder.setBandLevel(band, values[band] + 1500);
            }
            // Each stored value comes back as an Object, is unboxed as Integer and narrowed to
            // short for the effect; 0 is the default passed.
            bassBoost.setStrength((short) (int) SharePrefs.getShareData(this, "bass_level", 0));
            virtualizer.setStrength((short) (int) SharePrefs.getShareData(this, "virtualizer_level", 0));
            presetReverb.setPreset((short) (int) SharePrefs.getShareData(this, "reverb", 0));
            // Enabling goes through the binder so all four effects switch together; the default
            // passed is on.
            binder.setEqEnabled((Boolean) SharePrefs.getShareData(this, "enable_eq", true));
        } catch (RuntimeException e) {
            Log.e(TAG, "audio effects unavailable", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (equalizer != null) {
            equalizer.release();
            bassBoost.release();
            virtualizer.release();
            presetReverb.release();
        }
        // The effects are released before the player whose session they use.
        player.release();
    }

    private void notifyChange(String what) {
        // Only a prepared song is recorded: its id goes to addSongId and increasePlayCount, so a
        // song that failed to open is not counted.
        if (META_CHANGED.equals(what) && prepared) {
            RecentSongsDatabase.getInstance(this).addSongId(current.id);
            TopTracksDatabase.getInstance(this).increasePlayCount(current.id);
        }
        sendBroadcast(new Intent(what));
    }

    private void sendTrackError() {
        Intent intent = new Intent(TRACK_ERROR);
        intent.putExtra(TRACK_NAME, current != null ? current.title : "");
        sendBroadcast(intent);
    }

    /**
     * Loads the song at playPos into the player; a song that will not open sends trackerror.
     */
    private boolean openCurrent() {
        // The player is reset first because setDataSource is only accepted in the idle state;
        // current and prepared are cleared before any early return.
        prepared = false;
        player.reset();
        current = null;
        if (playPos < 0 || playPos >= queue.size()) {
            return false;
        }
        // Looks the id up in the media store; when no song comes back it returns false quietly,
        // with current null and no trackerror.
        List<Song> songs = SongLoader.readSongs(SongLoader.querySongs(this, "_id=?", new String[]{String.valueOf(queue.get(playPos))}));
        if (songs.isEmpty()) {
            return false;
        }
        current = songs.get(0);
        try {
            player.setDataSource(current.path);
            // prepare is synchronous, so when this returns true the song is ready to start.
            player.prepare();
            prepared = true;
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + current.path, e);
            player.reset();
            supposedToBePlaying = false;
            sendTrackError();
            return false;
        }
        return true;
    }

    private void moveTo(int position) {
        // While shuffling, the position being left is pushed so that prev can walk back; the first
        // move, from -1, pushes nothing.
        if (playPos >= 0 && shuffleMode == SHUFFLE_NORMAL) {
            history.add(playPos);
        }
        playPos = position;
        // A failed open still sends META_CHANGED and calls play, which then does nothing because
        // prepared is false.
        openCurrent();
        notifyChange(META_CHANGED);
        binder.play();
    }

    /**
     * The next queue position, or -1 at the end of the queue when nothing repeats. A forced move
     * (the user's next) wraps round and never stays on the current song.
     */
    private int nextPosition(boolean force) {
        if (queue.isEmpty()) {
            return -1;
        }
        if (shuffleMode == SHUFFLE_NORMAL) {
            // Shuffle never ends the queue: it picks a random position other than the current one,
            // or 0 for a single song.
            if (queue.size() == 1) {
                return 0;
            }
            int next;
            do {
                next = random.nextInt(queue.size());
            } while (next == playPos);
            return next;
        }
        // Example without shuffle: with a queue of 5 and playPos 4, the result is -1 under
        // REPEAT_NONE unless forced, and 0 otherwise; playPos 2 gives 3.
        if (playPos >= queue.size() - 1) {
            if (repeatMode == REPEAT_NONE && !force) {
                return -1;
            }
            return 0;
        }
        return playPos + 1;
    }

    private void queueChanged() {
        // After removals the position may point past the end, so it wraps to the first song, or to
        // -1 for an empty queue. Old history positions no longer match the queue, so the history
        // is dropped.
        if (playPos >= queue.size()) {
            playPos = queue.isEmpty() ? -1 : 0;
        }
        history.clear();
        notifyChange(PLAYLIST_CHANGED);
    }

    private final class ServiceStub extends ITimberService.Stub {

        @Override
        public void open(long[] list, int position, long sourceId, int sourceType) {
            queue.clear();
            for (long id : list) {
                queue.add(id);
            }
            if (position < 0) {
                // A negative position picks a random start while shuffling and 0 otherwise; open
                // loads the song but does not start it.
                position = shuffleMode == SHUFFLE_NORMAL ? random.nextInt(queue.size()) : 0;
            }
            playPos = position;
            queueChanged();
            openCurrent();
            notifyChange(META_CHANGED);
        }

        @Override
        public void enqueue(long[] list, int action, long sourceId, int sourceType) {
            // Example: with queue A B C playing B (1), NEXT with X Y inserts at 2 and gives A B X
            // Y C; LAST, or no current song, appends.
            int at = action == NEXT && playPos >= 0 ? playPos + 1 : queue.size();
            for (int i = 0; i < list.length; i++) {
                queue.add(at + i, list[i]);
            }
            queueChanged();
            // If nothing was current, the first queue entry is opened and started.
            if (playPos < 0) {
                moveTo(0);
            }
        }

        @Override
        public void play() {
            // Ignored until a song is prepared, so play after a failed open changes nothing.
            if (prepared) {
                player.start();
                supposedToBePlaying = true;
                notifyChange(PLAYSTATE_CHANGED);
            }
        }

        @Override
        public void pause() {
            if (supposedToBePlaying) {
                player.pause();
                supposedToBePlaying = false;
                notifyChange(PLAYSTATE_CHANGED);
            }
        }

        @Override
        public void next() {
            int next = nextPosition(true);
            if (next >= 0) {
                moveTo(next);
            }
        }

        /**
         * Past the first three seconds an unforced previous starts the song again.
         */
        @Override
        public void prev(boolean forcePrevious) {
            if (!forcePrevious && position() > 3000) {
                seek(0);
                return;
            }
            if (queue.isEmpty()) {
                return;
            }
            int previous;
            // While shuffling, the last pushed position is popped; otherwise it takes the previous
            // index, wrapping from 0 to the last. playPos is set directly rather than through
            // moveTo, so nothing is pushed to history.
            if (shuffleMode == SHUFFLE_NORMAL && !history.isEmpty()) {
                previous = history.remove(history.size() - 1);
            } else {
                previous = playPos > 0 ? playPos - 1 : queue.size() - 1;
            }
            playPos = previous;
            openCurrent();
            notifyChange(META_CHANGED);
            play();
        }

        @Override
        public long seek(long position) {
            if (!prepared) {
                return -1;
            }
            // Clamped to the song: with a duration of 200000, 250000 becomes 200000 and -5 becomes
            // 0; the clamped value is returned.
            position = Math.max(0, Math.min(position, duration()));
            player.seekTo((int) position);
            return position;
        }

        @Override
        public long position() {
            return prepared ? player.getCurrentPosition() : 0;
        }

        @Override
        public long duration() {
            return prepared ? player.getDuration() : 0;
        }

        @Override
        public boolean isPlaying() {
            return supposedToBePlaying;
        }

        @Override
        public long[] getQueue() {
            // Copies the queue into a new array, so callers cannot change the queue through it.
            long[] ids = new long[queue.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = queue.get(i);
            }
            return ids;
        }

        @Override
        public int getQueuePosition() {
            return playPos;
        }

        @Override
        public void setQueuePosition(int index) {
            if (index >= 0 && index < queue.size()) {
                moveTo(index);
            }
        }

        @Override
        public Song getCurrentSong() {
            return current;
        }

        @Override
        public int getRepeatMode() {
            return repeatMode;
        }

        @Override
        public void setRepeatMode(int mode) {
            // Any int is stored as given; nextPosition treats REPEAT_NONE specially and the
            // completion listener treats REPEAT_CURRENT specially.
            repeatMode = mode;
        }

        @Override
        public int getShuffleMode() {
            return shuffleMode;
        }

        @Override
        public void setShuffleMode(int mode) {
            shuffleMode = mode;
            // Old positions are dropped when the mode changes, so prev right after turning shuffle
            // on falls back to queue order.
            history.clear();
        }

        @Override
        public int removeTrack(long id) {
            int removed = 0;
            boolean wasCurrent = false;
            // Walking from the end keeps lower indices valid during removal. Each removed entry
            // before playPos shifts it down by one; if the current entry goes, playPos stays put
            // and now points at the song that followed it.
            for (int i = queue.size() - 1; i >= 0; i--) {
                if (queue.get(i) == id) {
                    queue.remove(i);
                    removed++;
                    if (i < playPos) {
                        playPos--;
                    } else if (i == playPos) {
                        wasCurrent = true;
                    }
                }
            }
            if (removed > 0) {
                afterRemoval(wasCurrent);
            }
            return removed;
        }

        @Override
        public int removeTracks(int first, int last) {
            if (first < 0 || last < first || first >= queue.size()) {
                return 0;
            }
            // last is cut to the queue end. Example: with size 6 and playPos 5, removing 1 to 3
            // leaves playPos 2; with playPos 2 instead, the current song is removed and playPos
            // becomes 1.
            last = Math.min(last, queue.size() - 1);
            boolean wasCurrent = playPos >= first && playPos <= last;
            queue.subList(first, last + 1).clear();
            if (playPos > last) {
                playPos -= last - first + 1;
            } else if (wasCurrent) {
                playPos = first;
            }
            afterRemoval(wasCurrent);
            return last - first + 1;
        }

        /**
         * When the playing song left the queue, the song now at its place (or the first) plays
         * on if it was playing; an empty queue stops.
         */
        private void afterRemoval(boolean wasCurrent) {
            queueChanged();
            if (wasCurrent) {
                // The flag is captured before openCurrent resets the player, so playback resumes
                // only if it was running.
                boolean wasPlaying = supposedToBePlaying;
                if (queue.isEmpty()) {
                    player.reset();
                    prepared = false;
                    current = null;
                    supposedToBePlaying = false;
                    notifyChange(META_CHANGED);
                    notifyChange(PLAYSTATE_CHANGED);
                    return;
                }
                openCurrent();
                notifyChange(META_CHANGED);
                if (wasPlaying) {
                    play();
                }
            }
        }

        @Override
        public void moveQueueItem(int from, int to) {
            if (from < 0 || from >= queue.size() || to < 0 || to >= queue.size()) {
                return;
            }
            // Example: with A B C D playing C (2), moving A from 0 to 3 gives B C D A, and playPos
            // becomes 1.
            queue.add(to, queue.remove(from));
            if (playPos == from) {
                playPos = to;
            } else if (from < playPos && to >= playPos) {
                playPos--;
            } else if (from > playPos && to <= playPos) {
                playPos++;
            }
            queueChanged();
        }

        @Override
        public void refresh() {
            notifyChange(REFRESH);
        }

        @Override
        public void setEqEnabled(boolean enabled) {
            if (equalizer != null) {
                // All four effects switch on and off together, though isEqEnabled reads only the
                // equalizer.
                equalizer.setEnabled(enabled);
                bassBoost.setEnabled(enabled);
                virtualizer.setEnabled(enabled);
                presetReverb.setEnabled(enabled);
            }
        }

        @Override
        public boolean isEqEnabled() {
            return equalizer != null && equalizer.getEnabled();
        }

        @Override
        public int getBandLevel(int band) {
            return equalizer != null ? equalizer.getBandLevel((short) band) : 0;
        }

        /**
         * progress runs from 0 at the lowest level to getMaxLevel() - getMinLevel().
         */
        @Override
        public void setBandLevel(int band, int progress) {
            if (equalizer != null) {
                // Progress is shifted by the minimum level: with a range of -1500 to 1500,
                // progress 0 sets -1500 and progress 2000 sets 500.
                equalizer.setBandLevel((short) band, (short) (progress + getMinLevel()));
            }
        }

        @Override
        public int getMinLevel() {
            // getBandLevelRange returns the minimum at index 0 and the maximum at index 1.
            return equalizer != null ? equalizer.getBandLevelRange()[0] : 0;
        }

        @Override
        public int getMaxLevel() {
            return equalizer != null ? equalizer.getBandLevelRange()[1] : 0;
        }

        @Override
        public int getBassLevel() {
            // Bass and virtualizer strengths are read back rounded, in the effects' range of 0 to
            // 1000.
            return bassBoost != null ? bassBoost.getRoundedStrength() : 0;
        }

        @Override
        public void setBassLevel(int level) {
            if (bassBoost != null) {
                bassBoost.setStrength((short) level);
            }
        }

        @Override
        public int getVirtualizerLevel() {
            return virtualizer != null ? virtualizer.getRoundedStrength() : 0;
        }

        @Override
        public void setVirtualizerLevel(int level) {
            if (virtualizer != null) {
                virtualizer.setStrength((short) level);
            }
        }

        @Override
        public void setReverbType(int reverbType) {
            if (presetReverb != null) {
                presetReverb.setPreset((short) reverbType);
            }
        }
    }
}
