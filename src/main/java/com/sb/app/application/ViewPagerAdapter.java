/*
 * Supplies the main pager's pages from three parallel arrays indexed by position. Each page's
 * fragment is chosen by its TabSequence entry, and its title joins the label with the icon
 * resource id.
 */
package com.sb.app.application;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sb.app.application.util.TabSequence;
import com.sb.app.contact.ContactListFragment;
import com.sb.app.dialpad.DialpadMainFragment;
import com.sb.app.recent.RecentListFragment;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * mTitles, mTabIcons and mSequences are read at the same index, so the icon and sequence
     * arrays need at least as many entries as mTitles, which sets the page count.
     */
    CharSequence[] mTitles;
    int[] mTabIcons;
    TabSequence[] mSequences;

    public ViewPagerAdapter(FragmentManager fm, CharSequence[] mTitles, int[] TabIcons, TabSequence[] mSequences)
    {
        super(fm);
        this.mTitles = mTitles;
        this.mSequences = mSequences;
        this.mTabIcons = TabIcons;

    }

    @Override
    public Fragment getItem(int position)
    {

        // A new fragment is built on each call. FragmentStatePagerAdapter calls this only when it
        // has no saved instance for the position.
        switch (mSequences[position]){

            case DIAL_PAD:
                return new DialpadMainFragment();

            case HISTORY:
                return new RecentListFragment();

            case CONTACTS:
                return new ContactListFragment();
        }

        //Unknown sequence returns no fragment
        return null;
    }


    @Override
    public CharSequence getPageTitle(int position)
    {

        // Joins label and icon id with a colon. The title "Calls" with icon id 5 gives "Calls:5".
        return mTitles[position]+":"+mTabIcons[position];
    }

    @Override
    public int getCount()
    {
        return mTitles.length;
    }
}
