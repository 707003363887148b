/*
 * Keeps a static map of pager pages by position, creating an AlbumFragment, LyricsFragment or
 * VrFragment for positions 0, 1 or 2 on first request and returning the cached one after that.
 */
package com.pelnotra.bassbooster.pages.behind;

import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public class FragmentFactory {

	public static Fragment getFragment(int position) {
		Fragment fragment = fragments.get(position);
		if (fragment == null) {
			if (position == 0) {
				fragment = new AlbumFragment();
			} else if (position == 1) {
				fragment = new LyricsFragment();
			} else if (position == 2) {
				fragment = new VrFragment();
			}
			fragments.put(position, fragment);
		}
		return fragment;
	}

	public static Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

}
