/*
 * Checks LastFmApi.getArtistImages against a local LastFmServer that is fed a tab-separated file
 * of an artist and its image URLs. The endpoint is read from the ENDPOINT_KEY preference. The ask
 * helper starts a request and then polls, sleeping and draining the main looper in turn, until its
 * callback has added an entry. This gives work on other threads time to finish before pending
 * main-thread tasks run.
 */
package com.pelnotra.bassbooster.lastfmapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.pelnotra.bassbooster.lastfmapi.callbacks.LastFmCallback;
import com.pelnotra.bassbooster.lastfmapi.models.ArtistRef;
import com.pelnotra.bassbooster.lastfmapi.models.ImageList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import fm.last.LastFmServer;

@RunWith(RobolectricTestRunner.class)
public class LastFmApiTest {

    /**
     * Shared by every ask call. Each call reads the size before it asks, so its own answer is the
     * entry at that index. A null answer is also added, so a null still counts as an arrival.
     */
    private final List<ImageList> results = new ArrayList<>();

    private ImageList ask(Context context, String artist) throws InterruptedException {
        int before = results.size();
        LastFmApi.get(context).getArtistImages(new ArtistRef(artist), new LastFmCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(ImageList imageList) {
                results.add(imageList);
            }
        });
        // Polls for up to 200 rounds of 25 ms, about 5 s. If no answer arrives in that time,
        // results.get(before) throws IndexOutOfBoundsException and the test fails.
        for (int i = 0; i < 200 && results.size() == before; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.get(before);
    }

    /** The address comes from the setting; a known artist brings its images, an unknown one or a failed call null. */
    @Test
    public void artistImagesComeFromTheConfiguredEndpoint() throws Exception {
        File data = File.createTempFile("lastfm", ".txt");
        // One line holds the artist name and then two image URLs. The test expects images.get(1)
        // to be the second one, abba-m.
        Files.write(data.toPath(), "Abba\thttp://img/abba-s.png\thttp://img/abba-m.png\n".getBytes("UTF-8"));
        LastFmServer server = LastFmServer.start(data);
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(LastFmApi.ENDPOINT_KEY, server.getEndpoint()).commit();

        assertEquals("http://img/abba-m.png", ask(context, "Abba").images.get(1).text);
        assertNull(ask(context, "Nobody Known"));
        // Once the server is stopped the request fails, yet the callback still has to deliver
        // null. If no callback came, ask would time out rather than return.
        server.stop();
        assertNull(ask(context, "Abba"));
    }
}
