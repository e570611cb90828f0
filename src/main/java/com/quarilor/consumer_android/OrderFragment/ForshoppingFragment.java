/*
 * Inflates fragment_forshopping on the lazy-loading base class; initView and initData are empty,
 * so the page shows only its layout.
 */
package com.quarilor.consumer_android.OrderFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarilor.consumer_android.Custom.LazyFragment;
import com.quarilor.consumer_android.R;

public class ForshoppingFragment extends LazyFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_forshopping, container, false);
        initView(inflate);
        return inflate;
    }

    protected void initView(View inflate) {

    }

    /**
     * Requests nothing, whenever the base class calls it.
     */
    @Override
    protected void initData() {

    }
}
