package com.pelnotra.bassbooster.library;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.provider.RecentSongsDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryPagesTest extends LibraryTestBase {

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Each of the six tabs loads and lists its own items. */
    @Test
    public void eachTabShowsItsItems() throws Exception {
        RecentSongsDatabase.getInstance(activity).addSongId(3);
        MusicPlayer.createPlaylist(activity, "Road");
        FrontPageFragment front = host(new FrontPageFragment());
        int[] rows = {1, 3, 2, 2, 2, 4};
        int[] ids = {R.id.song_title, R.id.song_title, R.id.artist_name, R.id.album_title, R.id.folder_title, R.id.play_list_title};
        String[] first = {"Gamma", "Alpha", "Abba", "Gold", "Pop", "Last added"};
        for (int tab = 0; tab < 6; tab++) {
            front.viewPager.setCurrentItem(tab);
            RecyclerView list = list(FragmentRegistry.getFragment(tab), rows[tab]);
            assertEquals(first[tab], text(list, 0, ids[tab]));
        }
        assertEquals(6, front.viewPager.getAdapter().getCount());
    }
}
