/*
 * Pager adapter whose page count and tab titles both come from the titles array, and whose pages
 * come from FragmentRegistry by position. FragmentStatePagerAdapter saves the state of pages that
 * leave the screen.
 */
package com.pelnotra.bassbooster.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelnotra.bassbooster.library.FragmentRegistry;

public class TitledPagerAdapter extends FragmentStatePagerAdapter {

    private String[] titles;

    public TitledPagerAdapter(FragmentManager fragmentManager, String[] titles) {
        super(fragmentManager);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return FragmentRegistry.getFragment(position);
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is read straight from the array at the same index as the page.
        return titles[position];
    }


}
