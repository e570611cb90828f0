package com.quarilor.consumer_android.Adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Store introduction tabs (简介 / 评价). The titles array is read when a tab asks for its title, so
 * a title changed by the caller shows.
 */
public class IntroductionMyAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private ArrayList<Fragment> list;

    public IntroductionMyAdapter(String[] titles, ArrayList<Fragment> list, FragmentManager fm, Context context) {
        super(fm);
        this.titles = titles;
        this.list = list;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
