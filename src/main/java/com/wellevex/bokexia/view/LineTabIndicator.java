/*
 * Creates one equal-weight TextView tab per adapter page in setViewPager and subscribes to scroll
 * changes through the pager's ViewTreeObserver, which reports scrolling anywhere in that view
 * tree. dispatchDraw derives a fractional page from the pager's scrollX, recolours tabs only when
 * the current item changes, draws them, then paints the underline over them. setViewPager needs
 * the pager's adapter set first, and must be called again if the page count changes.
 */
package com.wellevex.bokexia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.bokexia.R;

/**
 * 标题栏指示器：ViewPager上方一排等宽的标签(取自适配器的getPageTitle)，当前页的标签高亮，
 * 下方一条线随翻页滑动；点击标签切换到该页。
 * It reads the pager's current item and scroll position whenever it draws and redraws when the
 * pager scrolls, so it needs no page change listener and the pager's single listener (r7 has
 * only setOnPageChangeListener) stays free for its screen.
 */
public class LineTabIndicator extends LinearLayout implements ViewTreeObserver.OnScrollChangedListener {

    private ViewPager viewPager;
    private Paint linePaint = new Paint();
    private int lineHeight;
    private int selectedColor;
    private int normalColor;
    /**
     * -1 matches no page, so the first draw always colours the tabs.
     */
    private int selectedTab = -1;

    public LineTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        selectedColor = context.getResources().getColor(R.color.header_bg);
        normalColor = context.getResources().getColor(R.color.text_color);
        linePaint.setColor(selectedColor);
        // 2 dp converted to pixels and truncated.
        lineHeight = (int) (2 * context.getResources().getDisplayMetrics().density);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        removeAllViews();
        // Resetting the cached tab makes the new tabs get coloured on the next draw.
        selectedTab = -1;
        PagerAdapter adapter = pager.getAdapter();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setTextColor(normalColor);
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 gives every tab the same width, which the underline math in
            // dispatchDraw assumes.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        pager.getViewTreeObserver().addOnScrollChangedListener(this);
        invalidate();
    }

    /**
     * 翻页时ViewPager滚动，重画指示线
     */
    @Override
    public void onScrollChanged() {
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (viewPager == null || getChildCount() == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        // 当前位置(可带小数)：页宽加页间距为一页
        float position = viewPager.getCurrentItem();
        // ViewPager advances by page width plus margin per page. Example: width 1080, margin 0,
        // scrollX 1620 gives position 1.5.
        int pageWidth = viewPager.getWidth() + viewPager.getPageMargin();
        // Before layout the width is 0, so the whole-page current item is used instead.
        if (viewPager.getWidth() > 0) {
            position = (float) viewPager.getScrollX() / pageWidth;
        }
        // Keeps the underline within the tab strip.
        position = Math.max(0, Math.min(getChildCount() - 1, position));

        // 高亮跟随ViewPager的当前页，翻页一开始就切换
        int tab = viewPager.getCurrentItem();
        // Colours change only when the current item differs, not on every frame.
        if (tab != selectedTab) {
            for (int i = 0; i < getChildCount(); i++) {
                ((TextView) getChildAt(i)).setTextColor(i == tab ? selectedColor : normalColor);
            }
            selectedTab = tab;
        }
        // Children are drawn first so the underline paints over them.
        super.dispatchDraw(canvas);

        float tabWidth = (float) getWidth() / getChildCount();
        // Example: 3 tabs across 900 px at position 1.5 draw the line from 450 to 750.
        float left = position * tabWidth;
        canvas.drawRect(left, getHeight() - lineHeight, left + tabWidth, getHeight(), linePaint);
    }
}
