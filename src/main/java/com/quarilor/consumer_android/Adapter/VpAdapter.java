/*
 * Gives a ViewPager the fragments from a list passed in at construction. The page count is the
 * list size, and each position returns the fragment stored at that index.
 */
package com.quarilor.consumer_android.Adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Guide pages of the transition screen, one fragment each.
 */
public class VpAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> list;

    public VpAdapter(FragmentManager fm, ArrayList<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a position only when its FragmentManager holds no fragment
        // for it yet. After that the same instance is reattached.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
