/*
 * Supplies the two recipient tabs to a ViewPager: position 0 builds a ContactListFragment and
 * every other position builds a MxtContactFragment, while the page count is whatever tabCount the
 * caller passes in.
 */
package com.fenlerix.dikdik.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fenlerix.dikdik.fragment.ContactListFragment;
import com.fenlerix.dikdik.fragment.MxtContactFragment;

/**
 * The recipient tabs of the send screen: 0 the device contacts, 1 the account's groups.
 */
public class PagerAdapterForContact extends FragmentStatePagerAdapter {
    /**
     * Page count reported to the pager; getItem tests only for 0, so any count above 2 would add
     * more MxtContactFragment pages.
     */
    private int tabCount;

    public PagerAdapterForContact(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment on each call; FragmentStatePagerAdapter asks for one only when it has to
        // create that page.
        return position == 0 ? new ContactListFragment() : new MxtContactFragment();
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
