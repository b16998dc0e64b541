/*
 * Adds no behaviour of its own: both constructors pass straight to ViewPager.
 */
package com.wellevex.bokexia.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 引导页用的ViewPager(SplashActivity)，翻页即普通ViewPager的滑动。
 */
public class ScrollViewPager extends ViewPager {

    public ScrollViewPager(Context context) {
        super(context);
    }

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
