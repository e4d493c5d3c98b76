/*
 * Supplies the events tab's ViewPager with its two fragments; FragmentPagerAdapter calls getItem
 * only when no fragment is held under that position's tag.
 */
package com.obtatix.micampus;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The events tab's two pages: 0 the calendar, 1 the list.
 */
public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

    public AppSectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gets the list.
        return position == 0 ? new CalendarioFragment() : new EventosListaFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
