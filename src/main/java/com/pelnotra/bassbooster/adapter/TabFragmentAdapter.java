/*
 * Pager adapter whose page count is the length of the titles array (0 when null) and whose pages
 * come from FragmentFactory by position. FragmentStatePagerAdapter saves the state of pages that
 * leave the screen.
 */
package com.pelnotra.bassbooster.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelnotra.bassbooster.pages.behind.FragmentFactory;

public class TabFragmentAdapter extends FragmentStatePagerAdapter {

    private String[] titles;

    public TabFragmentAdapter(FragmentManager fragmentManager, String[] titles) {
        super(fragmentManager);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentFactory decides which fragment belongs at each position.
        return FragmentFactory.getFragment(position);
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.length;
    }


}
