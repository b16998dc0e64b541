package com.wellevex.bokexia.view.scroll;

/**
 * ObservableScrollView的滚动、触摸回调。
 */
public interface ObservableScrollViewCallbacks {

    /**
     * 滚动位置变化
     *
     * @param scrollY     当前的纵向滚动位置
     * @param firstScroll 是否是这次按下后的第一次滚动
     * @param dragging    手指是否还按着
     */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    /**
     * 手指按下
     */
    void onDownMotionEvent();

    /**
     * 手指抬起或取消，带这次拖动的滚动方向
     */
    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
