/*
 * Serves a list of fragments as pager pages, with titles from a parallel list. When a page leaves
 * the pager's range, destroyItem only hides its fragment, and instantiateItem shows it again when
 * the page returns, so fragments keep their views and state.
 */
package com.quarilor.consumer_android.Adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Tab pages: one fragment per title. Pages are shown and hidden when the pager moves, not
 * destroyed.
 */
public class FragmentAdapter extends FragmentPagerAdapter {
    private List<String> title;
    private List<Fragment> list;
    /**
     * Kept for the show and hide transactions; it is the same manager handed to the superclass.
     */
    private FragmentManager fm;

    public FragmentAdapter(FragmentManager fm, List<String> title, List<Fragment> list) {
        super(fm);
        this.title = title;
        this.list = list;
        this.fm = fm;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return list == null ? 0 : list.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // With fewer titles than fragments, say 2 titles and 3 pages, position 2 falls back to the
        // default title.
        return title != null && title.size() > position ? title.get(position) : super.getPageTitle(position);
    }

    // 页面切换时只显示/隐藏 Fragment，不销毁
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The fragment may have been hidden by destroyItem, so it is shown again here.
        fm.beginTransaction().show(fragment).commit();
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The superclass's destroyItem is not called, so the fragment stays attached.
        fm.beginTransaction().hide(list.get(position)).commit();
    }
}
