/*
 * Pages through a list of image URLs with a ViewPager and keeps a position counter in step with
 * the page shown. The counter is written once after the starting page is set, and again on every
 * page change.
 */
package com.quarilor.consumer_android.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.quarilor.consumer_android.Adapter.GoodsAdapter;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;

import java.util.ArrayList;

/**
 * Full-screen pictures: extra "list" holds the image URLs and "index" the one shown first.
 * Tapping the counter closes the viewer.
 */
public class ImageViewActivity extends BaseActivity {

    private TextView image_view_index;
    private ArrayList<String> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        Intent intent = getIntent();
        list = intent.getStringArrayListExtra("list");
        int index = intent.getIntExtra("index", 0);
        // A missing list extra becomes an empty list, so the adapter and the counter always have a
        // list to size.
        if (list == null) {
            list = new ArrayList<>();
        }
        ViewPager image_view_vp = findViewById(R.id.image_view_vp);
        image_view_index = findViewById(R.id.image_view_index);
        image_view_vp.setAdapter(new GoodsAdapter(list, this));
        image_view_vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // For a non-empty list, ViewPager clamps the requested index to the page range, so reading
        // getCurrentItem back gives the page actually shown. When the start is page 0, no
        // selection event fires, so the counter is written directly on the next line.
        image_view_vp.setCurrentItem(index);
        showIndex(image_view_vp.getCurrentItem());
        image_view_index.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showIndex(int position) {
        // Positions are zero-based, so position 2 of five images reads 3/5.
        image_view_index.setText((position + 1) + "/" + list.size());
    }
}
