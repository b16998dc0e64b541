/*
 * Adds the header in the constructor and the footer on the first setAdapter. onTouchEvent turns
 * incremental raw-Y deltas into header height at the first item or footer bottom padding at the
 * last, consuming only header drags, so footer pulls also scroll the list. On release it starts a
 * refresh, a load, or collapses. Each of the two busy flags is set by its start method and cleared
 * only by its stop method, and neither blocks the other.
 */
package com.wellevex.bokexia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellevex.bokexia.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * Pulling down at the top opens a header; released past its full height it calls
 * IXListViewListener.onRefresh until stopRefresh. Pulling up at the end (or clicking the footer)
 * calls onLoadMore until stopLoadMore, when loading is enabled and the footer is shown.
 */
public class XListView extends ListView {

    /** 拖动距离与头部/底部伸出距离之比 */
    private static final float OFFSET_RADIO = 1.8f;
    /** 上拉超过此距离(px)松开即加载更多 */
    private static final int PULL_LOAD_MORE_DELTA = 50;

    /**
     * -1 means no previous touch point; reset on every release.
     */
    private float mLastY = -1;
    private IXListViewListener mListViewListener;

    // 头部
    private LinearLayout mHeaderContainer;
    private ProgressBar mHeaderProgressBar;
    private TextView mHeaderHintView;
    /**
     * Declared header height in pixels, both the release threshold and the height held while
     * refreshing.
     */
    private int mHeaderViewHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    // 底部
    private View mFooterView;
    /**
     * The footer's bottom padding holds the pull distance, and show/hideFooter toggle its
     * visibility while the footer row stays in the list.
     */
    private View mFooterContent;
    private ProgressBar mFooterProgressBar;
    private TextView mFooterHintView;
    /**
     * Load-more stays off until setPullLoadEnable(true).
     */
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    /**
     * Makes only the first setAdapter add the footer, so later calls reuse it.
     */
    private boolean mIsFooterReady = false;
    private boolean mFooterShown = true;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        View headerView = View.inflate(context, R.layout.xlistview_header, null);
        mHeaderContainer = (LinearLayout) headerView.findViewById(R.id.xlistview_header_container);
        mHeaderProgressBar = (ProgressBar) headerView.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHintView = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderViewHeight = headerView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
        // Added before any adapter, the header is position 0, which the getFirstVisiblePosition()
        // == 0 check relies on.
        addHeaderView(headerView);

        mFooterView = View.inflate(context, R.layout.xlistview_footer, null);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        // A click goes through the same canLoadMore gate as a pull, so it does nothing while
        // loading or disabled.
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canLoadMore()) {
                    startLoadMore();
                }
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部在第一次设置适配器时加入，保证它在调用方加入的头部之后、列表最后
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    /**
     * 是否允许下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Only collapses the header; a refresh already under way still needs stopRefresh before
        // pulls work again.
        if (!enable) {
            setHeaderVisibleHeight(0);
        }
    }

    /**
     * 是否允许上拉加载更多；底部的显示与否由showFooter/hideFooter决定
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
    }

    public void showFooter() {
        mFooterShown = true;
        mFooterContent.setVisibility(View.VISIBLE);
    }

    public void hideFooter() {
        mFooterShown = false;
        // GONE takes the content out of layout, and the flag makes canLoadMore false.
        mFooterContent.setVisibility(View.GONE);
    }

    /**
     * 结束刷新，收起头部
     */
    public void stopRefresh() {
        // Does nothing when no refresh is running.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderVisibleHeight(0);
        }
    }

    /**
     * 结束加载更多
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(false);
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive means the finger moved down since the last event.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Example: header closed and finger 36 px down at the top gives 36 / 1.8 = 20 px
                // of header.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // 在顶部下拉：伸出头部
                    setHeaderVisibleHeight((int) (getHeaderVisibleHeight() + deltaY / OFFSET_RADIO));
                    mHeaderHintView.setText(getHeaderVisibleHeight() >= mHeaderViewHeight ? "松开刷新数据" : "下拉刷新");
                    // Keeps the list positioned at its first row while the header height changes.
                    setSelection(0);
                    return true;
                } else if (canLoadMore() && getLastVisiblePosition() == getCount() - 1
                        && (getFooterPull() > 0 || deltaY < 0)) {
                    // 在底部上拉：拉高底部
                    setFooterPull((int) (getFooterPull() - deltaY / OFFSET_RADIO));
                    // 50 px of pull equals 90 px of finger travel.
                    mFooterHintView.setText(getFooterPull() > PULL_LOAD_MORE_DELTA ? "松开载入更多" : "查看更多");
                }
                break;
            default:
                mLastY = -1;
                // mEnablePullRefresh is checked again so a header opened before refresh was
                // disabled just collapses.
                if (getHeaderVisibleHeight() > 0 && !mPullRefreshing) {
                    if (mEnablePullRefresh && getHeaderVisibleHeight() >= mHeaderViewHeight) {
                        startRefresh();
                    } else {
                        setHeaderVisibleHeight(0);
                    }
                }
                if (getFooterPull() > 0) {
                    // The decision is taken before setFooterPull(0) zeroes the value it reads.
                    boolean load = getFooterPull() > PULL_LOAD_MORE_DELTA && canLoadMore();
                    setFooterPull(0);
                    if (load) {
                        startLoadMore();
                    } else {
                        setFooterState(false);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        // Set before the callback, so a stopRefresh called inside onRefresh collapses the header.
        mPullRefreshing = true;
        setHeaderVisibleHeight(mHeaderViewHeight);
        mHeaderHintView.setText("正在加载...");
        mHeaderProgressBar.setVisibility(View.VISIBLE);
        if (mListViewListener != null) {
            mListViewListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        // Set before the callback, so a stopLoadMore inside onLoadMore resets the footer at once.
        mPullLoading = true;
        setFooterState(true);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore(this);
        }
    }

    private boolean canLoadMore() {
        return mEnablePullLoad && mFooterShown && !mPullLoading;
    }

    private int getHeaderVisibleHeight() {
        return mHeaderContainer.getLayoutParams().height;
    }

    /**
     * Negative heights clamp to 0, and reaching 0 restores the idle hint and hides the progress
     * bar; the cast needs the container's parent to be a LinearLayout.
     */
    private void setHeaderVisibleHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        if (height == 0) {
            mHeaderHintView.setText("下拉刷新");
            mHeaderProgressBar.setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
        lp.height = height;
        mHeaderContainer.setLayoutParams(lp);
    }

    private int getFooterPull() {
        // Pull is bottom padding beyond top padding, so this reads 0 only if the layout gives
        // equal top and bottom padding. Example: top 10, bottom 35 gives 25.
        return mFooterContent.getPaddingBottom() - mFooterContent.getPaddingTop();
    }

    private void setFooterPull(int pull) {
        if (pull < 0) {
            pull = 0;
        }
        // Only the bottom padding changes; left, top and right keep their values.
        mFooterContent.setPadding(mFooterContent.getPaddingLeft(), mFooterContent.getPaddingTop(),
                mFooterContent.getPaddingRight(), mFooterContent.getPaddingTop() + pull);
    }

    private void setFooterState(boolean loading) {
        mFooterProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        mFooterHintView.setText(loading ? "正在加载..." : "查看更多");
    }

    /**
     * 下拉刷新、加载更多的回调
     */
    public interface IXListViewListener {
        void onRefresh(XListView xListView);

        void onLoadMore(XListView xListView);
    }
}
