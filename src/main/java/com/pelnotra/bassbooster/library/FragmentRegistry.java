/*
 * Caches one library tab page per pager position in a static map, creating it on first request so
 * every later call for that position returns the same instance.
 */
package com.pelnotra.bassbooster.library;

import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public class FragmentRegistry {

    /**
     * Static and public, so the cached pages outlive any single pager and any class can read or
     * replace them.
     */
    public static Map<Integer, Fragment> fragments = new HashMap<>();

    // Creates the library tab page for a position on first request and caches it
    public static Fragment getFragment(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            if (position == 0) {
                fragment = new RecentSongsFragment();
            } else if (position == 1) {
                fragment = new SongListFragment();
            }  else if (position == 2) {
                fragment = new ArtistsListFragment();
            } else if (position == 3) {
                fragment = new AlbumsListFragment();
            } else if (position == 4) {
                fragment = new FoldersListFragment();
            } else if (position == 5) {
                fragment = new PlaylistFragment();
            }
            // Positions outside 0 to 5 leave fragment null, and that null is stored, so such calls
            // always return null.
            fragments.put(position, fragment);
        }
        return fragment;
    }
}
