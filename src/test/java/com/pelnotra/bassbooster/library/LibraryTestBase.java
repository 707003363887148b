/*
 * Shared fixture for the library tests. Before each test it installs a fake media store of three
 * songs (the tests treat Alpha, Beta and Gamma as ids 1, 2 and 3) and starts a local Last.fm
 * server whose endpoint goes into the preferences. It then clears the fragment registry and builds
 * a MusicActivity whose content is replaced by a bare main_fragment container, so fragments can be
 * hosted in it. The polling helpers interleave idling the main looper with real sleeps, because
 * data and images may arrive from other threads.
 */
package com.pelnotra.bassbooster.library;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.activities.MusicActivity;
import com.pelnotra.bassbooster.lastfmapi.LastFmApi;
import com.pelnotra.bassbooster.testing.MediaStoreFixture;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import fm.last.LastFmServer;

/** The library pages hosted in a MusicActivity, over a media store of three songs in two folders and a Last.fm that knows Abba. */
public abstract class LibraryTestBase {

    MusicActivity activity;
    LastFmServer lastFm;

    @Before
    public void setUpLibrary() throws Exception {
        // Each tab-separated entry begins with the file path, title, artist and album. The tests
        // rely on Alpha and Beta being Abba's album Gold in Rock, and Gamma being Queen's Opera in
        // Pop.
        MediaStoreFixture.install(MediaStoreFixture.songs("/music/Rock/alpha.mp3\tAlpha\tAbba\tGold\t200000\t1",
                "/music/Rock/beta.mp3\tBeta\tAbba\tGold\t180000\t2", "/music/Pop/gamma.mp3\tGamma\tQueen\tOpera\t240000\t1"));
        File artists = File.createTempFile("lastfm", ".txt");
        Files.write(artists.toPath(), "Abba\thttp://127.0.0.1/abba-s.png\thttp://127.0.0.1/abba-m.png\n".getBytes("UTF-8"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(LastFmApi.ENDPOINT_KEY, (lastFm = LastFmServer.start(artists)).getEndpoint()).commit();
        // The registry is a static map, so without this clear the tabs of an earlier test's
        // activity would still be found.
        FragmentRegistry.fragments.clear();
        activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        // Replaces the activity's layout, so host and the detail pages work in this one known
        // container.
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(R.id.main_fragment);
        activity.setContentView(frame);
        idle();
    }

    @After
    public void stopLastFm() {
        // Stops the server started in setUp, so no server outlives its test.
        lastFm.stop();
    }

    <T extends Fragment> T host(T fragment) {
        // commitNow runs the transaction synchronously, so the fragment has its view as soon as
        // this returns.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main_fragment, fragment).commitNow();
        return fragment;
    }

    static void idle() {
        // Moving the clock forward 20 ms also runs tasks posted with delays up to 20 ms, not only
        // tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks the condition right after idling. Up to 500 rounds with 20 ms of sleep each give
        // roughly ten seconds before it fails with "timed out".
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The fragment's list once it shows the given number of rows. */
    static RecyclerView list(final Fragment page, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view may not exist yet, may be hidden behind a loading state, or may have no
                // adapter. All of these simply count as not ready.
                View view = page.getView() == null ? null : page.getView().findViewById(R.id.recyclerview);
                return view != null && view.isShown() && ((RecyclerView) view).getAdapter() != null
                        && ((RecyclerView) view).getAdapter().getItemCount() == rows;
            }
        });
        RecyclerView list = page.getView().findViewById(R.id.recyclerview);
        // An explicit 480x2000 measure and layout give the list a size and bind holders for its
        // rows, which row() needs in order to find them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    static View row(RecyclerView list, int position) {
        // Returns the holder's view and throws NullPointerException if the position has no bound
        // holder, for example when the row lies outside the laid-out area.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
