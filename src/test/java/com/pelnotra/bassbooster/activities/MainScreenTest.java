/*
 * Drives the main screen end to end under Robolectric, using the start helpers of
 * MainScreenTestBase, which build MainActivity over three fixture songs (ids 1 to 3: Alpha, Bravo,
 * Charlie) and keep the activity and controller in shared fields. Each test acts through clicks,
 * touch events, permission results or direct MusicPlayer calls. It then advances the main looper
 * and checks views, toasts and the player's queue and position. Work that lands later or off the
 * main thread is awaited with waitFor, and lists are read only after rows has seen the wanted row
 * count and laid them out.
 */
package com.pelnotra.bassbooster.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.DialogInterface;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.adapter.QueueAdapter;
import com.pelnotra.bassbooster.dataloaders.PlaylistLoader;
import com.pelnotra.bassbooster.library.FragmentRegistry;
import com.pelnotra.bassbooster.library.FrontPageFragment;
import com.pelnotra.bassbooster.models.Playlist;
import com.pelnotra.bassbooster.util.MusicUtils;

import net.fenvaro.tool.visualizer.Visualizer;
import net.fenvaro.tool.visualizer.ui.VisualizerUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends MainScreenTestBase {

    @Test
    public void grantedStartShowsTabsAndControlsCreatesFavoritesAndNoBanner() throws Exception {
        // Storage is granted, so the front page fragment is added to main_fragment and its tab
        // pager gets pages.
        start(true);
        FrontPageFragment front = (FrontPageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        assertNotNull(front);
        assertTrue(((ViewPager) front.getView().findViewById(R.id.contentView)).getAdapter().getCount() > 0);
        // Nothing plays yet, so the play button shows the play icon, the logo is shown and the ad
        // frame holds no child.
        assertEquals(R.drawable.play_circle, icon(view(R.id.playBtn)));
        assertTrue(view(R.id.logo).isShown());
        assertEquals(0, ((FrameLayout) view(R.id.adLayout)).getChildCount());
        // The Favorites playlist is polled for rather than read once, so the test holds whether or
        // not it exists when start returns.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Playlist playlist : PlaylistLoader.getPlaylists(activity, false)) {
                    if (playlist.name.equals(activity.getString(R.string.favorites))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void deniedStartOffersSettingsOrFinishes() throws Exception {
        // Without storage, no fragment is added and the activity asks for WRITE_EXTERNAL_STORAGE.
        start(false);
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment));
        String[] storage = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        assertEquals(storage[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity).getNextStartedActivity(); // the system's permission request
        // Request code 1001 with -1, which is PackageManager.PERMISSION_DENIED, plays a refusal
        // and brings up the explaining dialog.
        activity.onRequestPermissionsResult(1001, storage, new int[]{-1});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.request_rwfile_permission), shadowOf(dialog).getMessage().toString());
        // The positive button must open this app's details page in the system settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null); // back from settings, still denied: asked again
        activity.onRequestPermissionsResult(1001, storage, new int[]{-1});
        // On the second refusal, the negative button ends the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void controlsToggleSkipSeekChangeModesAndShowProgress() throws Exception {
        // While Alpha plays, its title shows, the logo hides, the button shows pause and the album
        // art carries an animation; pausing clears both the pause icon and the animation.
        startPlaying();
        assertEquals("Alpha", text(R.id.title));
        assertFalse(view(R.id.logo).isShown());
        assertEquals(R.drawable.pause_circle, icon(view(R.id.playBtn)));
        assertNotNull(view(R.id.albume_art_btn).getAnimation());
        click(R.id.playBtn);
        assertFalse(MusicPlayer.isPlaying());
        assertEquals(R.drawable.play_circle, icon(view(R.id.playBtn)));
        assertNull(view(R.id.albume_art_btn).getAnimation());
        click(R.id.playBtn);
        assertTrue(MusicPlayer.isPlaying());
        // Next and previous step through the queue 1, 2, 3.
        click(R.id.next);
        assertEquals("Bravo", text(R.id.title));
        click(R.id.previous);
        assertEquals("Alpha", text(R.id.title));

        // Three seconds of looper time let playback and the progress updater run; the bar's max is
        // Alpha's 60000 ms, and its progress must be within 100 ms of the player's position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        SeekBar progress = view(R.id.song_progress);
        assertEquals(60000, progress.getMax());
        long played = MusicPlayer.getPosition();
        assertTrue(played >= 3000);
        assertEquals(played, progress.getProgress(), 100);
        final long from = played;
        // Held, upVolume seeks forward; the hold lasts until the position is at least 500 ms past
        // where it was.
        hold(R.id.upVolume, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MusicPlayer.getPosition() >= from + 500;
            }
        });
        final long forward = MusicPlayer.getPosition();
        // Held, downVolume seeks backward, until the position drops below where the forward hold
        // left it.
        hold(R.id.downVolume, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MusicPlayer.getPosition() < forward;
            }
        });
        // held near the start, the backward seek stops there by itself
        MusicPlayer.seekTo(700);
        // The button is pressed and not released; the wait ends only once no thread whose class is
        // nested in MainActivity is alive, which shows the seek ended before the release.
        idle();
        View backward = view(R.id.downVolume);
        backward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    if (thread.getClass().getName().startsWith(MainActivity.class.getName() + "$")) {
                        return false;
                    }
                }
                return true;
            }
        });
        backward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));

        // Each mode button cycles its own icon and reports the new mode in a toast.
        click(R.id.ivLoopBackMode);
        assertEquals(R.drawable.paly_mode_loop_selector, icon(view(R.id.ivLoopBackMode)));
        assertEquals(activity.getString(R.string.list_romdom_playback_Mode), ShadowToast.getTextOfLatestToast());
        click(R.id.ivForwardMode);
        assertEquals(R.drawable.paly_mode_shuffle_selector, icon(view(R.id.ivForwardMode)));
        assertEquals(activity.getString(R.string.Loop_random_play), ShadowToast.getTextOfLatestToast());
    }

    /** A song whose file will not open shows its toast, and the service and the play button say not playing. */
    @Test
    public void aSongThatWillNotOpenLeavesNothingPlaying() throws Exception {
        // ShadowMediaPlayer throws on Bravo's path, so the skip to Bravo fails inside the player
        // rather than in the test.
        startPlaying();
        ShadowMediaPlayer.addException(DataSource.toDataSource("/music/b.mp3"), new IOException("unreadable"));
        click(R.id.next);
        assertEquals(activity.getString(R.string.error_playing_track, "Bravo"), ShadowToast.getTextOfLatestToast());
        assertFalse(MusicPlayer.isPlaying());
        assertEquals(R.drawable.play_circle, icon(view(R.id.playBtn)));
    }

    /**
     * Returns the list of front-page tab number tab as registered in FragmentRegistry; it is null
     * while that fragment has no view, which rows treats as not ready.
     */
    private static RecyclerView tabList(final int tab, int rows) throws Exception {
        return rows(new Callable<RecyclerView>() {
            @Override
            public RecyclerView call() {
                View page = FragmentRegistry.getFragment(tab).getView();
                return page == null ? null : (RecyclerView) page.findViewById(R.id.recyclerview);
            }
        }, rows);
    }

    /**
     * The queue panel's list is part of the activity layout, so it is found once and only its row
     * count is waited on.
     */
    private RecyclerView queuePanel(int rows) throws Exception {
        final RecyclerView list = view(R.id.playListLayout).findViewById(R.id.recyclerview);
        return rows(new Callable<RecyclerView>() {
            @Override
            public RecyclerView call() {
                return list;
            }
        }, rows);
    }

    /** A first start moves on from the empty Recent tab to Songs; a song played from there then shows in Recent. */
    @Test
    public void recentTabGivesWayToSongsThenListsWhatPlays() throws Exception {
        // tabList(0, 0) waits for the Recent tab to load empty before the pager is expected to
        // move to index 1, the Songs tab.
        start(true);
        final FrontPageFragment front = (FrontPageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        tabList(0, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return front.viewPager.getCurrentItem() == 1;
            }
        });
        // Row 1 of the three songs is Bravo; playing it must make Bravo the only row in Recent.
        tabList(1, 3).findViewHolderForAdapterPosition(1).itemView.performClick();
        RecyclerView recent = tabList(0, 1);
        assertEquals("Bravo", ((TextView) recent.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.song_title)).getText().toString());
    }

    /** Reopened after Exit in the same process, the Recent tab still lists what plays. */
    @Test
    public void aReopenedMainScreenFollowsWhatPlays() throws Exception {
        start(true);
        tabList(0, 0); // the pages that load at the start have loaded
        tabList(1, 3);
        // The first activity is torn down and a new one built without start, so FragmentRegistry
        // is not cleared in between; playing Bravo by id must still reach the new screen's Recent
        // tab.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        MusicPlayer.playAll(activity, new long[]{2}, 0, -1, MusicUtils.ListType.NA, false);
        RecyclerView recent = tabList(0, 1);
        assertEquals("Bravo", ((TextView) recent.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.song_title)).getText().toString());
    }

    /** Holds the button down until the seek it starts has got where the condition says. */
    private void hold(int id, Callable<Boolean> reached) throws Exception {
        // The touches land at (5, 5) inside the button; the press starts the seek and the release
        // stops it.
        View button = view(id);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        waitFor(reached);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // A real 20 ms sleep and an idle give work still running after the release time to finish
        // before the caller reads the position.
        Thread.sleep(20);
        idle();
    }

    @Test
    public void queuePanelListsPlaysReordersAndCloses() throws Exception {
        startPlaying();
        // The list button opens the queue panel, whose title counts the three songs.
        click(R.id.list);
        assertTrue(activity.playlistShown);
        RecyclerView list = queuePanel(3);
        assertEquals(activity.getString(R.string.playlist_text) + "(3)", text(R.id.palylist_title));
        // Tapping row 2 plays Charlie; 200 ms of looper time lets the switch complete.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Charlie", MusicPlayer.getTitle());

        // The first row's drag handle is mapped into the list's own coordinates so the touch lands
        // on it; dragging it to 5 px below the third row's top moves Alpha from first to last,
        // giving the queue 2, 3, 1.
        View first = list.getChildAt(0), handle = first.findViewById(R.id.drag);
        Rect rect = new Rect();
        handle.getDrawingRect(rect);
        list.offsetDescendantRectToMyCoords(handle, rect);
        float lastRow = list.getChildAt(2).getTop() + 5;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, rect.centerX(), lastRow, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, rect.centerX(), lastRow, 0));
        idle();
        assertArrayEquals(new long[]{2, 3, 1}, MusicPlayer.getQueue());
        assertEquals("Alpha", ((QueueAdapter) list.getAdapter()).getSong(2).title);
        // Removing row 1, which is now Charlie (id 3), leaves 2, 1 in the queue and two rows in
        // the adapter.
        menu(list, 1, R.id.remove);
        assertArrayEquals(new long[]{2, 1}, MusicPlayer.getQueue());
        assertEquals(2, list.getAdapter().getItemCount());

        // Tapping the shade behind the panel closes the panel and hides the shade; after
        // reopening, the panel's back button also closes it.
        click(R.id.shadowIma);
        assertFalse(activity.playlistShown);
        assertFalse(view(R.id.shadowIma).isShown());
        click(R.id.list);
        click(R.id.playlist_back);
        assertFalse(activity.playlistShown);
    }

    /** The open queue panel follows its own item menu: play next adds its row and count, and remove takes out the song its row shows. */
    @Test
    public void queuePanelFollowsItsItemMenu() throws Exception {
        startPlaying();
        click(R.id.list);
        // Play next on row 2 puts Charlie right after the playing Alpha, so the queue becomes 1,
        // 3, 2, 3, row 2 holds Bravo and the title counts 4.
        menu(queuePanel(3), 2, R.id.play_next); // Charlie after the playing Alpha
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        RecyclerView list = queuePanel(4);
        assertEquals(activity.getString(R.string.playlist_text) + "(4)", text(R.id.palylist_title));
        assertEquals("Bravo", ((QueueAdapter) list.getAdapter()).getSong(2).title);
        // Removing row 2 takes out Bravo and not the second Charlie; the title's count updates
        // later, so it is polled.
        menu(list, 2, R.id.remove);
        assertArrayEquals(new long[]{1, 3, 3}, MusicPlayer.getQueue());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(R.id.palylist_title).equals(activity.getString(R.string.playlist_text) + "(3)");
            }
        });
    }

    @Test
    public void albumArtTapAsksToRecordThenShowsTheVisualizerFullScreenAndCloses() throws Exception {
        // Tapping the album art asks for RECORD_AUDIO; granting it and replaying the result puts
        // the visualizer as the first child of the bottom bar.
        startPlaying();
        click(R.id.albume_art_btn);
        String[] record = {Manifest.permission.RECORD_AUDIO};
        assertEquals(record[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(record);
        activity.onRequestPermissionsResult(1001, record, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        ViewGroup bottom = view(R.id.rl_bottom), full = view(R.id.rl_visualizerView);
        assertTrue(bottom.isShown());
        assertEquals(activity.visualizer, bottom.getChildAt(0));
        View right = activity.visualizer.findViewById(R.id.rightBtn);
        // The index is static and is read first, so only its change is checked. The first switch
        // counts, the click during it is dropped, and after 300 ms a third click counts, giving
        // plus 2.
        int index = VisualizerUi.visualizerIndex;
        right.performClick();
        right.performClick(); // while that switch runs: ignored
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        right.performClick();
        assertEquals(index + 2, VisualizerUi.visualizerIndex);

        // Full screen moves the same visualizer view into rl_visualizerView.
        click(R.id.visualizer_full);
        assertTrue(full.isShown());
        assertEquals(activity.visualizer, full.getChildAt(0));
        click(R.id.visualizer_close); // from full screen back to the bottom bar
        assertFalse(full.isShown());
        assertEquals(activity.visualizer, bottom.getChildAt(0));

        click(R.id.eq_btn); // the equalizer takes the visualizer off, its back puts it back
        assertNull(activity.visualizer.getParent());
        activity.findViewById(R.id.back_btn).performClick();
        // The back gets 1 s of looper time before the visualizer is expected in the bottom bar
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(bottom, activity.visualizer.getParent());

        // Closing from the bottom bar hides the bar itself.
        click(R.id.visualizer_close);
        assertFalse(bottom.isShown());

        right.performClick(); // a switch still pending when the screen goes: nothing is left behind
        ViewGroup content = activity.visualizer.findViewById(R.id.contentLayout);
        // The activity is destroyed while the switch is pending; after 300 ms of looper time, no
        // Visualizer child may remain in contentLayout.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        for (int i = 0; i < content.getChildCount(); i++) {
            assertFalse(content.getChildAt(i) instanceof Visualizer);
        }
    }
}
