/*
 * Pages a ViewPager over a caller-supplied list of fragments with parallel titles. A null fragment
 * list yields zero pages, and an empty title list yields blank titles.
 */
package com.mivevik.trumptube.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class MyFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    protected  List<String> titles;
    private FragmentManager fragmentManager;


    public MyFragmentAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments)
    {
        super(fm);
        this.fragments = fragments;
        this.titles=titles;
        fragmentManager = fm;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // A non-empty title list must have an entry for every page position that is asked for.
        if(titles==null||titles.size()<=0)
            return "";

        return titles.get(position);
    }

    @Override
    public Fragment getItem(int index)
    {
        if (fragments == null)
        {
            return null;
        }
        return fragments.get(index);
    }

    @Override
    public int getCount()
    {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE for a missing or empty list lets the pager drop its cached pages on
        // notifyDataSetChanged.
        if (fragments == null || fragments.size() == 0)
        {
            return POSITION_NONE;
        }
        else
        {
            return super.getItemPosition(object);

        }
    }

}
