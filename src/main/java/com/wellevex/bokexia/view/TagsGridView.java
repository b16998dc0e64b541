package com.wellevex.bokexia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView：高度随内容撑开，所有格子一次显示完，可放在滚动的页面里。
 */
public class TagsGridView extends GridView {

    public TagsGridView(Context context) {
        super(context);
    }

    public TagsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a spec can hold lets GridView measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Width is left to the parent. The grid reports its full content height, so an enclosing
        // scroll view does the scrolling.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
