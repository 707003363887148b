/*
 * Provides shared setup and polling for the main screen tests. start installs a three-song media
 * store, grants storage if asked, clears the static fragment maps and builds MainActivity, keeping
 * controller and activity for subclasses; startPlaying then queues ids 1 to 3. Tests advance the
 * main looper only through idle and waitFor, and waitFor also sleeps in real time so other threads
 * can progress between checks.
 */
package com.pelnotra.bassbooster.activities;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.library.FragmentRegistry;
import com.pelnotra.bassbooster.pages.behind.FragmentFactory;
import com.pelnotra.bassbooster.testing.MediaStoreFixture;
import com.pelnotra.bassbooster.util.MusicUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

/** MainActivity over a media store of three songs, storage permission granted unless told otherwise. */
public abstract class MainScreenTestBase {

    ActivityController<MainActivity> controller;
    MainActivity activity;

    void start(boolean storageGranted) throws Exception {
        // Each tab-separated row gives a path and a title, ends with the id that playAll takes,
        // and has the duration in ms before the id; Alpha's 60000 becomes the progress max.
        MediaStoreFixture.install(MediaStoreFixture.songs("/music/a.mp3\tAlpha\tAnn\tFirst\t60000\t1",
                "/music/b.mp3\tBravo\tBob\tSecond\t90000\t2", "/music/c.mp3\tCharlie\tAnn\tFirst\t30000\t3"));
        if (storageGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // These static maps outlive an activity, so they are cleared here to make lookups return
        // the fragments of the activity built next.
        FragmentFactory.fragments.clear();
        FragmentRegistry.fragments.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Starts with permission and plays the three songs from the first. */
    void startPlaying() throws Exception {
        start(true);
        MusicPlayer.playAll(activity, new long[]{1, 2, 3}, 0, -1, MusicUtils.ListType.NA, false);
        idle();
    }

    static void idle() {
        // Moves the main looper's clock 20 ms and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs up to 250 rounds of an idle and then a real 20 ms sleep, about 5 s on both clocks,
        // checking after each idle; on running out it throws AssertionError.
        for (int i = 0; i < 250; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    static int icon(ImageView image) {
        Drawable drawable = image.getDrawable();
        // The shadow gives the resource id the drawable was created from, so icons compare with
        // R.drawable ids.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** The list that find gives, once it shows the given number of rows, laid out. */
    static RecyclerView rows(final Callable<RecyclerView> find, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                RecyclerView list = find.call();
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
            }
        });
        RecyclerView list = find.call();
        // Measuring and laying out the list at 480 by 1200 binds its rows to view holders that
        // findViewHolderForAdapterPosition can return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1200);
        return list;
    }

    /** Picks the item of the menu of the list's row. */
    void menu(RecyclerView list, int row, int item) {
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.moreBtn).performClick();
        // The row's more button opens a popup window, and the item is clicked in the latest popup
        // the application has shown.
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }
}
