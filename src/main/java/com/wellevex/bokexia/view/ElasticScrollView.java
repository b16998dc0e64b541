/*
 * Wraps all content in one vertical LinearLayout whose first child is the inflated header, because
 * a ScrollView holds a single direct child. onInterceptTouchEvent claims a downward drag that
 * starts at scroll position 0, and onTouchEvent turns each later move into header growth. On
 * release the header either locks at full height and sets refreshing, or collapses. The header's
 * current height lives only in the container's LayoutParams.height, shared by getHeaderHeight and
 * setHeaderHeight.
 */
package com.wellevex.bokexia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellevex.bokexia.R;

/**
 * 可下拉刷新的ScrollView。
 * Content goes in through addChild, below a header; pulling down at the top opens the header and
 * releasing it past its full height calls OnRefreshListener.onRefresh until onRefreshComplete.
 */
public class ElasticScrollView extends ScrollView {

    /** 拖动距离与头部伸出距离之比 */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * The ScrollView's only child; the header sits at index 0 and addChild appends after it.
     */
    private LinearLayout innerLayout;
    private LinearLayout headerContainer;
    private ProgressBar headerProgressBar;
    private TextView headerHintView;
    /**
     * Full header height in pixels, taken from the height declared on the content view. It is both
     * the release threshold and the height held while refreshing.
     */
    private int headerHeight;
    private int touchSlop;

    /**
     * -1 means no previous touch point yet; onTouchEvent seeds it from the first event it sees.
     */
    private float lastY = -1;
    /**
     * Raw Y of the press, used only for the touch-slop check before intercepting.
     */
    private float downY;
    /**
     * True from a release past full height until onRefreshComplete; while set, drags neither
     * intercept nor move the header.
     */
    private boolean refreshing = false;
    private OnRefreshListener refreshListener;

    public ElasticScrollView(Context context) {
        super(context);
        init(context);
    }

    public ElasticScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        innerLayout = new LinearLayout(context);
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        addView(innerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        View header = View.inflate(context, R.layout.xlistview_header, null);
        headerContainer = (LinearLayout) header.findViewById(R.id.xlistview_header_container);
        headerProgressBar = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
        headerHintView = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        // Read from layout params rather than a measured size, so it is known before any layout
        // pass.
        headerHeight = header.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
        innerLayout.addView(header);
    }

    /**
     * 加入内容，排在头部之后
     */
    public void addChild(View child) {
        innerLayout.addView(child);
    }

    public void setonRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * 刷新完成，收起头部
     */
    public void onRefreshComplete() {
        // Clearing the flag first lets the next pull work again; setHeaderHeight(0) also restores
        // the idle hint and hides the progress bar.
        refreshing = false;
        setHeaderHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 在顶部向下拖动时由本控件接管，即使内容不足一屏
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // lastY is set here too because onTouchEvent may never see the DOWN when a child
                // takes it.
                downY = ev.getRawY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: with a 24 px slop, a finger 30 px below its press point at scroll 0 is
                // intercepted, and 20 px is not.
                if (!refreshing && getScrollY() == 0 && ev.getRawY() - downY > touchSlop) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Once the header is open, upward moves shrink it instead of scrolling. Example:
                // header at 40 px, finger moves 18 px up, giving 40 + (-18 / 1.8) = 30.
                if (!refreshing && getScrollY() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
                    headerHintView.setText(getHeaderHeight() >= headerHeight ? "松开刷新数据" : "下拉刷新");
                    // Consuming the move keeps ScrollView from scrolling the content while the
                    // header changes.
                    return true;
                }
                break;
            // Any other action, including UP and CANCEL, ends the drag.
            default:
                lastY = -1;
                if (!refreshing && getHeaderHeight() > 0) {
                    // Example with a 60 px header: released at 72 the header snaps to 60 and
                    // refreshes; released at 45 it collapses to 0.
                    if (getHeaderHeight() >= headerHeight) {
                        // The flag is set before the callback, so an onRefreshComplete called
                        // inside onRefresh leaves the header collapsed.
                        refreshing = true;
                        setHeaderHeight(headerHeight);
                        headerHintView.setText("正在加载...");
                        headerProgressBar.setVisibility(View.VISIBLE);
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    // Consuming the release keeps ScrollView from acting on the end of the drag.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private int getHeaderHeight() {
        return headerContainer.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        if (height == 0) {
            headerHintView.setText("下拉刷新");
            headerProgressBar.setVisibility(View.GONE);
        }
        // The cast requires the container's parent in the header layout to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
        lp.height = height;
        headerContainer.setLayoutParams(lp);
    }

    /**
     * 下拉刷新的回调
     */
    public interface OnRefreshListener {
        /**
         * Called once per release past full height, from onTouchEvent.
         */
        void onRefresh();
    }
}
