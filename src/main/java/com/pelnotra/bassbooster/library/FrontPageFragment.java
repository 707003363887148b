/*
 * Hosts the library tabs. A ViewPager is fed by TitledPagerAdapter with titles from the
 * library_tab array and linked to a TabLayout. On each page change, it asks FragmentRegistry for
 * that position's page and calls reloadPage on it.
 */
package com.pelnotra.bassbooster.library;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.adapter.TitledPagerAdapter;
import com.pelnotra.bassbooster.pages.LoadingFragment;

public class FrontPageFragment extends Fragment {

    private View rootView;
    private TabLayout tabLayout;
    public ViewPager viewPager;
    private TitledPagerAdapter pagerAdapter;
    private String[] tabTitles;

    public FrontPageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_front_page, null);
        initViews();
        setupPager();
        return rootView;
    }

    private void initViews() {
        viewPager = (ViewPager) rootView.findViewById(R.id.contentView);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
    }

    private void setupPager() {
        tabTitles = getActivity().getResources().getStringArray(R.array.library_tab);
        pagerAdapter = new TitledPagerAdapter(getFragmentManager(), this.tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to five pages on each side of the current one, so with at most six tabs no page
        // is destroyed while swiping.
        viewPager.setOffscreenPageLimit(5);
        tabLayout.setupWithViewPager(this.viewPager);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // The registry's page for this position is cast to LoadingFragment and reloaded on
            // every selection, including a return to a tab shown before.
            LoadingFragment fragment = (LoadingFragment) FragmentRegistry.getFragment(position);
            fragment.reloadPage();
        }
    };
}
