/*
 * Shows a full-screen image pager. newIntent hands over the image list and start index through
 * static fields, then starts this activity from the application context, and init reads them to
 * build the pager.
 */
package com.quarilor.core.chat;

import android.content.Context;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.quarilor.core.base.BaseRxActivity;
import com.quarilor.core.chat.adapter.ImageViewPagerAdapter;
import com.quarilor.core.chat.entity.ImageBodyEntity;

import java.util.List;

public class ImageViewPagerActivity extends BaseRxActivity {
    /**
     * Set by newIntent and nulled in onDestroy; with list null, init leaves the pager without an
     * adapter.
     */
    public static List<ImageBodyEntity> list;
    public static int position;

    @Override
    public int layoutID() {
        return R.layout.view_hacky_view_pager;
    }

    @Override
    public void init() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        if (list != null) {
            ImageViewPagerAdapter mSamplePagerAdapter = new ImageViewPagerAdapter(list);
            viewPager.setAdapter(mSamplePagerAdapter);
            viewPager.setCurrentItem(position);
        }
    }

    public static void newIntent(Context context, List<ImageBodyEntity> list, int position) {
        ImageViewPagerActivity.list = list;
        ImageViewPagerActivity.position = position;
        Intent intent = new Intent(context.getApplicationContext(), ImageViewPagerActivity.class);
        // Required because the application context, not an Activity, starts it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        list = null;
    }
}
