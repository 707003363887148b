/*
 * Prepares one Robolectric sandbox for playback. install() first clears static state left by an
 * earlier test. It then registers the media provider and loads the songs file into it, and gives
 * each song's duration to ShadowMediaPlayer. Last, it creates MusicService and routes bindService
 * to that service's binder. songs() writes the file that install() reads. The static service field
 * gives tests the same instance that bound code receives, so install() must run before anything
 * binds or queries media.
 */
package com.pelnotra.bassbooster.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.MusicService;
import com.pelnotra.bassbooster.provider.RecentSongsDatabase;
import com.pelnotra.bassbooster.provider.TopTracksDatabase;
import com.pelnotra.bassbooster.util.MusicUtils;
import com.pelnotra.bassbooster.util.SettingsPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import mediastore.MediaStoreProvider;

/**
 * Sets up what a run or test needs under Robolectric: the media store stand-in (authority
 * "media") filled from a songs file (format at the top of MediaStoreProvider), each song's path
 * known to Robolectric's MediaPlayer, and the playback service answering bindService.
 */
public final class MediaStoreFixture {

    /** The playback service that bindService hands out. */
    public static MusicService service;

    private MediaStoreFixture() {
    }

    /** Writes the lines (path, title, artist, album, duration ms, track; tab-separated) to a songs file. */
    public static File songs(String... lines) throws IOException {
        // Each call makes a new file with a unique name that is removed when the JVM exits, so
        // tests never share one.
        File file = File.createTempFile("songs", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        return file;
    }

    public static MediaStoreProvider install(File songsFile) throws IOException {
        // singletons kept from an earlier test in this sandbox would hold its application
        for (Class<?> singleton : new Class<?>[]{RecentSongsDatabase.class, TopTracksDatabase.class, SettingsPrefs.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        // Cleared as well, so no reference from an earlier test's playback survives into this one.
        MusicPlayer.service = null;
        // the time of an earlier test's last meta change would make this test's first one a repeat
        ReflectionHelpers.setStaticField(MusicUtils.class, "lastLongClickTime", 0L);
        // setupContentProvider creates the provider, runs its onCreate and registers it under
        // "media", so its tables exist before loadSongs fills them.
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        provider.loadSongs(songsFile);
        for (String line : Files.readAllLines(songsFile.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            // Only lines that have all six fields and are not comments count. f[4] is the
            // duration, so a line ending in 180000 and 1 gives that path 180000 ms with no
            // preparation delay, which is the 0.
            if (f.length == 6 && !line.startsWith("#")) {
                // ShadowMediaPlayer knows only the sources added here, so a song missing from the
                // file cannot be played.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f[0]),
                        new ShadowMediaPlayer.MediaInfo(Integer.parseInt(f[4]), 0));
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MusicService.class).create().get();
        // Every bindService for this component now gets the binder of the instance created above,
        // instead of starting a new service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        // as on a device, unbinding a started service that goes on running disconnects no one
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        return provider;
    }
}
