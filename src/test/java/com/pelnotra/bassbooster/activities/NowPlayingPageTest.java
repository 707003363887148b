/*
 * Covers the now-playing page, a BehindPageFragment that a tap on the title puts in main_fragment
 * while the three songs play. It checks the page's three-page pager, its times and seek bar, its
 * mode button, its own queue panel and item menu, and that its back button removes it. Views are
 * looked up inside the page's root, because ids such as title and recyclerview also occur
 * elsewhere on the screen.
 */
package com.pelnotra.bassbooster.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.adapter.QueueAdapter;
import com.pelnotra.bassbooster.pages.behind.AlbumFragment;
import com.pelnotra.bassbooster.pages.behind.BehindPageFragment;
import com.pelnotra.bassbooster.pages.behind.FragmentFactory;
import com.pelnotra.bassbooster.pages.behind.LyricsFragment;
import com.pelnotra.bassbooster.pages.behind.VrFragment;
import com.pelnotra.bassbooster.util.MusicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingPageTest extends MainScreenTestBase {

    @Test
    public void titleTapOpensThePageWithPagerTimesSeekingModesQueueAndBack() throws Exception {
        startPlaying();
        click(R.id.title);
        BehindPageFragment page = (BehindPageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        final View root = page.getView();
        assertTrue(root.isShown());
        // The page registers as backHandledFragment while it is shown; its back button must clear
        // that at the end.
        assertEquals(page, activity.backHandledFragment);
        waitFor(new Callable<Boolean>() { // the album page it opens on shows the art, with no swipe
            @Override
            public Boolean call() {
                // FragmentFactory holds the page's pager fragments, and fragment 0 is the album
                // page.
                View art = FragmentFactory.getFragment(0).getView().findViewById(R.id.album_art);
                return art != null && art.isShown();
            }
        });

        ViewPager pager = root.findViewById(R.id.contentView);
        assertEquals(3, pager.getAdapter().getCount());
        // instantiateItem returns the fragment at each position, so its type shows which page sits
        // where.
        assertTrue(pager.getAdapter().instantiateItem(pager, 0) instanceof AlbumFragment);
        assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof LyricsFragment);
        assertTrue(pager.getAdapter().instantiateItem(pager, 2) instanceof VrFragment);
        // Jumping to the last page without animation and running 1 s of looper time must move the
        // red guide point to a left margin above zero.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View redPoint = root.findViewById(R.id.guid_point_red);
        assertTrue(((RelativeLayout.LayoutParams) redPoint.getLayoutParams()).leftMargin > 0);

        // Alpha's 60000 ms shows as 1:00.
        assertEquals("1:00", ((TextView) root.findViewById(R.id.song_duration)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MusicPlayer.playOrPause(); // paused, the page shows where it stopped
        idle();
        // After 2 s of play and a pause, the elapsed text must match the paused position,
        // formatted from whole seconds.
        assertTrue(MusicPlayer.getPosition() >= 2000);
        assertEquals(MusicUtils.formatDuration(activity, MusicPlayer.getPosition() / 1000),
                ((TextView) root.findViewById(R.id.song_elapsed_time)).getText().toString());
        SeekBar progress = root.findViewById(R.id.song_progress);
        // A tap in the middle of the bar seeks to about half of 60000 ms, checked to within 3000
        // ms.
        progress.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, progress.getWidth() / 2f, progress.getHeight() / 2f, 0));
        progress.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, progress.getWidth() / 2f, progress.getHeight() / 2f, 0));
        idle();
        assertEquals(30000, MusicPlayer.getPosition(), 3000);

        // This is the same mode button as on the main screen, with the same icon and toast.
        root.findViewById(R.id.ivLoopBackMode).performClick();
        assertEquals(R.drawable.paly_mode_loop_selector, icon((ImageView) root.findViewById(R.id.ivLoopBackMode)));
        assertEquals(activity.getString(R.string.list_romdom_playback_Mode), ShadowToast.getTextOfLatestToast());

        // The panel's visibility is a static flag, and the panel's title counts the three songs.
        root.findViewById(R.id.ivPlaylist).performClick();
        assertTrue(BehindPageFragment.isPlaylistVisible);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) root.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 3;
            }
        });
        assertEquals(activity.getString(R.string.playlist_text) + "(3)", ((TextView) root.findViewById(R.id.title)).getText().toString());
        root.findViewById(R.id.playlist_back).performClick();
        assertTrue(!BehindPageFragment.isPlaylistVisible);

        // Back pops the page, leaving the back stack empty.
        root.findViewById(R.id.back).performClick();
        idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertNull(activity.backHandledFragment);
    }

    /** The page's open queue panel follows its own item menu: play next adds its row and count. */
    @Test
    public void queuePanelFollowsItsItemMenu() throws Exception {
        startPlaying();
        click(R.id.title);
        final View root = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment).getView();
        root.findViewById(R.id.ivPlaylist).performClick();
        // The list is looked up afresh on each call, so rows always polls the panel's current
        // list.
        Callable<RecyclerView> panel = new Callable<RecyclerView>() {
            @Override
            public RecyclerView call() {
                return root.findViewById(R.id.recyclerview);
            }
        };
        // Play next on Charlie makes the queue 1, 3, 2, 3, so row 2 shows Bravo and the count
        // reads 4.
        menu(rows(panel, 3), 2, R.id.play_next); // Charlie after the playing Alpha
        assertEquals("Bravo", ((QueueAdapter) rows(panel, 4).getAdapter()).getSong(2).title);
        assertEquals(activity.getString(R.string.playlist_text) + "(4)", ((TextView) root.findViewById(R.id.title)).getText().toString());
    }
}
