/*
 * Feeds the guide pages from the drawable IDs in SplashActivity.IMG, with one full-page ImageView
 * for each. The page count and each page's image both come from that one array, so editing the
 * array changes the pages without touching this class. Each view is also its own page key.
 */
package com.wellevex.bokexia.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellevex.bokexia.ui.activity.sys.SplashActivity;

/**
 * 引导页适配器：每页一张SplashActivity.IMG中的图，铺满整页。
 */
public class SplashAdapter extends PagerAdapter {
    private Context context;

    public SplashAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return SplashActivity.IMG.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(context);
        // FIT_XY stretches the image to fill the page and does not keep its aspect ratio.
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setImageResource(SplashActivity.IMG[position]);
        container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
