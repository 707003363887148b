/*
 * Declares the playback commands and queries that the UI sends to MusicService, plus a Stub base
 * that the service's binder extends. The Stub registers itself under its descriptor when it is
 * built. asInterface on that same binder therefore gets the object back by a plain cast, with no
 * marshalling. The calls cover queue control, play state, repeat and shuffle modes, and the
 * equalizer, bass, virtualizer and reverb effects.
 */
package com.pelnotra.bassbooster;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.pelnotra.bassbooster.models.Song;

/**
 * The calls MusicPlayer makes on the playback service. The service runs in the app's own
 * process, so its binder is the Stub itself.
 */
public interface ITimberService extends IInterface {

    void open(long[] list, int position, long sourceId, int sourceType);

    void enqueue(long[] list, int action, long sourceId, int sourceType);

    void play();

    void pause();

    void next();

    void prev(boolean forcePrevious);

    long seek(long position);

    long position();

    long duration();

    boolean isPlaying();

    long[] getQueue();

    int getQueuePosition();

    void setQueuePosition(int index);

    Song getCurrentSong();

    int getRepeatMode();

    void setRepeatMode(int repeatMode);

    int getShuffleMode();

    void setShuffleMode(int shuffleMode);

    int removeTrack(long id);

    int removeTracks(int first, int last);

    void moveQueueItem(int from, int to);

    void refresh();

    void setEqEnabled(boolean enabled);

    boolean isEqEnabled();

    int getBandLevel(int band);

    void setBandLevel(int band, int level);

    int getMinLevel();

    int getMaxLevel();

    int getBassLevel();

    void setBassLevel(int level);

    int getVirtualizerLevel();

    void setVirtualizerLevel(int level);

    void setReverbType(int reverbType);

    abstract class Stub extends Binder implements ITimberService {

        private static final String DESCRIPTOR = "com.pelnotra.bassbooster.ITimberService";

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it again.
            attachInterface(this, DESCRIPTOR);
        }

        public static ITimberService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface answers null for a binder from another process, so asInterface
            // then yields null rather than a working proxy.
            return (ITimberService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
