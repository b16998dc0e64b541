/*
 * Pages through a park's pictures, with one ImageView per image address and Picasso fetching each
 * picture into its page. Each page view serves as its own key: instantiateItem adds and returns
 * it, isViewFromObject compares by identity, and destroyItem removes it.
 */
package com.wellevex.bokexia.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * 停车场详情的图片翻页：每页一张图，由Picasso按地址加载。
 */
public class ParkDetailImageAdapter extends PagerAdapter {
    private Context context;
    private String[] images;

    public ParkDetailImageAdapter(Context context, String[] images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // The images array must be non-null; an empty array gives no pages.
        return images.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Picasso loads in the background, so the page is added at once and the picture appears
        // when it arrives.
        Picasso.with(context).load(images[position]).into(iv);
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
