package com.pelnotra.musicana.pro.views.adapters;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The main screen's tabs, found by title. Hidden tabs are kept after the shown ones, so a lookup
 * by title still finds a fragment for them; that fragment is never added.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();
    private int shownCount = 0;

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title, boolean shown) {
        int at = shown ? shownCount++ : fragments.size();
        fragments.add(at, fragment);
        titles.add(at, title);
    }

    /**
     * Returns -1 when no tab has this title.
     */
    public int getPosiFromTitle(String title) {
        return titles.indexOf(title);
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * After the activity is recreated the pager gets back the fragments it saved, not the ones
     * made here, so those are remembered instead.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return shownCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
