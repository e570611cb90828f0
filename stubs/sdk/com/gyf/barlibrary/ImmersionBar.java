// Stand-in for ImmersionBar 2.x (com.gyf.barlibrary, not served): hands the status bar settings on
// to ImmersionBar 3.x (com.gyf.immersionbar) when init() runs. 3.x releases its bars with the
// activity or fragment itself, so destroy() has nothing to do.
package com.gyf.barlibrary;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public class ImmersionBar {

    private final Activity activity;
    private final Fragment fragment;
    private Boolean darkFont;
    private Integer statusBarColor;

    private ImmersionBar(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity, null);
    }

    public static ImmersionBar with(Fragment fragment) {
        return new ImmersionBar(null, fragment);
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont) {
        darkFont = isDarkFont;
        return this;
    }

    /** @param statusBarColor a colour resource id */
    public ImmersionBar statusBarColor(int statusBarColor) {
        this.statusBarColor = statusBarColor;
        return this;
    }

    public void init() {
        com.gyf.immersionbar.ImmersionBar bar = fragment != null
                ? com.gyf.immersionbar.ImmersionBar.with(fragment)
                : com.gyf.immersionbar.ImmersionBar.with(activity);
        if (darkFont != null) {
            bar.statusBarDarkFont(darkFont);
        }
        if (statusBarColor != null) {
            bar.statusBarColor(statusBarColor);
        }
        bar.init();
    }

    public void destroy() {
    }
}
