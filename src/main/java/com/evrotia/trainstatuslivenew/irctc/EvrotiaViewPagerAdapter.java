/*
 * Keeps two parallel lists, fragments and titles, which addFragment fills together, and answers
 * the pager's queries by position from them. The page count is the number of fragments added.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a tabbed screen, each fragment with the title its tab shows, in the order added.
 */
public class EvrotiaViewPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private final List<String> mFragmentTitleList = new ArrayList<String>();

    public EvrotiaViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    /**
     * Adding both entries in one call keeps the lists the same length, so getPageTitle accepts
     * every position that getItem does. Add pages before handing the adapter to a pager, because
     * nothing here notifies it of a change.
     */
    public void addFragment(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }
}
