/*
 * Forwards scroll and touch events to a registered callbacks object and tracks one drag at a time.
 * An intercepted ACTION_DOWN resets direction to STOP, marks the next scroll as first and sets
 * dragging; each scroll change is reported, then direction is updated by comparing with the
 * previous Y; UP or CANCEL clears dragging and reports the last direction. With no callbacks set,
 * nothing is tracked.
 */
package com.wellevex.bokexia.view.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 可监听滚动的ScrollView：滚动位置变化、按下、抬起时通知ObservableScrollViewCallbacks。
 */
public class ObservableScrollView extends ScrollView {

    private ObservableScrollViewCallbacks callbacks;
    private int prevScrollY;
    /**
     * UP when Y grew since the last change, DOWN when it shrank; an equal Y leaves it unchanged.
     */
    private ScrollState scrollState = ScrollState.STOP;
    /**
     * True from a press until the first scroll change after it is reported.
     */
    private boolean firstScroll;
    private boolean dragging;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        callbacks = listener;
    }

    /**
     * 当前的纵向滚动位置
     */
    public int getCurrentScrollY() {
        return getScrollY();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callbacks != null) {
            // The flag is passed before it is cleared, so only the first report of a drag carries
            // true.
            callbacks.onScrollChanged(t, firstScroll, dragging);
            if (firstScroll) {
                firstScroll = false;
            }
            // Example: previous 100 and new 140 gives UP.
            if (prevScrollY < t) {
                scrollState = ScrollState.UP;
            } else if (t < prevScrollY) {
                scrollState = ScrollState.DOWN;
            }
            prevScrollY = t;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // DOWN is caught here because interception sees it even when a child handles the touch.
        if (callbacks != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // 按下时开始新的一次拖动
            firstScroll = dragging = true;
            scrollState = ScrollState.STOP;
            callbacks.onDownMotionEvent();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (callbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    callbacks.onUpOrCancelMotionEvent(scrollState);
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
