/*
 * A PagerAdapter that shows one image per page from a list of image bodies. Each page is a new
 * ImageView loaded by Glide, added to the container when instantiated and removed when destroyed.
 */
package com.quarilor.core.chat.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.quarilor.core.chat.entity.ImageBodyEntity;

import java.util.List;

/**
 * 聊天大图浏览，一页一张图
 */
public class ImageViewPagerAdapter extends PagerAdapter {

    private final List<ImageBodyEntity> mList;

    public ImageViewPagerAdapter(List<ImageBodyEntity> list) {
        // The list is kept by reference, so a change to it needs notifyDataSetChanged on this
        // adapter.
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // FIT_CENTER scales the whole image to fit inside the page without cropping.
        Glide.with(container.getContext()).load(mList.get(position).image_url).into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The ImageView itself is the page key, which is why isViewFromObject compares by
        // identity.
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
