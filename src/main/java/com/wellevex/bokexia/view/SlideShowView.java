/*
 * Rotates banner images in a ViewPager with a row of dots beneath. Banners come from all stored
 * BannerInfo rows via LitePal, or three built-in image entries when none exist, and the same list
 * object is shared with the adapter, so update() refills it in place. An ImageHandler posts a
 * delayed MSG_UPDATE_IMAGE to itself every 4000 ms to advance the page. The page change listener
 * pauses rotation on drag, restarts it when idle, and reports each selected page to the handler
 * and the dots. The view must be built with a MainActivity context.
 */
package com.wellevex.bokexia.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.model.BannerInfo;
import com.wellevex.bokexia.ui.activity.MainActivity;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.ToolsUtils;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 图片轮播控件
 */
public class SlideShowView extends FrameLayout {

    private List<View> dotViewList;
    /**
     * The single list instance also held by MyPagerAdapter; update mutates it rather than
     * replacing it.
     */
    private List<BannerInfo> bannerInfos;
    private ViewPager viewPager;
    private MyPagerAdapter pagerAdapter;
    private LinearLayout dotLayout;
    private ImageHandler handler;
    private static boolean isAutoPlay = true;
    private View tipsView;
    private Context context;

    public void bindTipsView(View tipsView) {
        this.tipsView = tipsView;
    }

    public SlideShowView(Context context) {
        this(context, null);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // The context must be a MainActivity, or this cast throws. The handler, an inner class,
        // also holds this view and so the activity; its queued messages go when the view leaves
        // its window.
        handler = new ImageHandler(new WeakReference<>((MainActivity) getContext()));
        initData();
        initUI(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping every queued message stops the rotation; attaching again does not restart it,
        // only update or a finished swipe does.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Loads every stored banner; a null or empty result falls back to the three default entries,
     * so the list is never empty after this.
     */
    private void initData() {
        bannerInfos = DataSupport.findAll(BannerInfo.class);
        if (bannerInfos == null || bannerInfos.size() == 0) {
            bannerInfos = getDefaultBanner();
        }
    }

    private void initUI(Context context) {
        if (bannerInfos == null || bannerInfos.size() == 0)
            return;

        // Passing this with attach set to true makes the inflated layout children of this
        // FrameLayout, so the findViewById calls below resolve in it.
        LayoutInflater.from(context).inflate(R.layout.customview_slideshow, this,
                true);
        dotLayout = (LinearLayout) findViewById(R.id.dotLayout);

        // initDot needs only dotLayout and bannerInfos, so it can run before the pager is set up.
        initDot();

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setFocusable(true);

        pagerAdapter = new MyPagerAdapter(bannerInfos);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new MyPageChangeListener());

        // 设置图片自动轮播
        if (bannerInfos.size() == 1) {
            // With one banner, MSG_KEEP_SILENT clears the queue and nothing is scheduled, so the
            // single page stays still; otherwise the first advance comes after one delay.
            handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
        } else {
            handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
        }
    }

    /**
     * Refills the list the adapter already holds; a null or empty argument brings back the three
     * default banners.
     */
    public void update(List<BannerInfo> bannerInfos) {
        this.bannerInfos.clear();
        if (bannerInfos == null || bannerInfos.size() == 0) {
            this.bannerInfos.addAll(getDefaultBanner());
        } else {
            this.bannerInfos.addAll(bannerInfos);
        }
        // Because getItemPosition returns POSITION_NONE, this makes the pager drop and rebuild
        // every page from the refilled list.
        pagerAdapter.notifyDataSetChanged();

        // Clearing first leaves a single timer chain; the size check always passes here, so even
        // one banner keeps a timer, whose modulo keeps it on page 0.
        handler.removeCallbacksAndMessages(null);
        if (this.bannerInfos.size() >= 1) {
            handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
        }
        viewPager.setCurrentItem(0);
        initDot();
    }

    // 初始化Dot视图
    private void initDot() {
        dotLayout.removeAllViews();
        dotViewList = new ArrayList<>();

        // 添加底部导航View
        for (int i = 0; i < bannerInfos.size(); i++) {
            View view = new LinearLayout(getContext());
            int dotSize = ToolsUtils.getCompletUnitDip(getContext(), 6);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dotSize, dotSize);
            dotParams.rightMargin = ToolsUtils.getCompletUnitDip(getContext(), 10);
            view.setLayoutParams(dotParams);

            dotViewList.add(view);
            dotLayout.addView(view);
        }
        updateDotStatus(0);
    }

    /**
     * 设置Image点击处理
     */
    private void setListeners(View imageView, final BannerInfo info) {
        // Each tap rechecks the banner: the browser branch needs ToolsUtils.isHttp to accept
        // transfer, the message branch needs a non-empty numeric transfer, and a banner matching
        // neither does nothing.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //0:浏览器,1:短消息
                if (info.getTransfertype() == 0 && ToolsUtils.isHttp(info.getTransfer())) {
                    RedirectUtil.redirectToWebBrower(context, info.getDesc(), info.getTransfer());
                } else if (info.getTransfertype() == 1 && !TextUtils.isEmpty(info.getTransfer()) && ToolsUtils.isNumeric(info.getTransfer())) {
                    RedirectUtil.redirectByMessage(getContext(), info.getDesc(), info.getTransfer());
                }
            }

        });
    }

    // 更新滚动条状态
    private void updateDotStatus(int pos) {
        // Only the dot at pos gets dot_focus and the rest get dot_blur; a pos outside the list
        // leaves all blurred.
        for (int i = 0; i < dotViewList.size(); i++) {
            View view = dotViewList.get(i);
            if (i == pos) {
                view.setBackgroundResource(R.drawable.dot_focus);
            } else {
                view.setBackgroundResource(R.drawable.dot_blur);
            }
        }
    }

    /**
     * 轮播切换任务
     */
    private class ImageHandler extends Handler {

        /**
         * 请求更新显示的View
         */
        protected static final int MSG_UPDATE_IMAGE = 1;
        /**
         * 请求暂停轮播
         */
        protected static final int MSG_KEEP_SILENT = 2;
        /**
         * 请求恢复轮播
         */
        protected static final int MSG_BREAK_SILENT = 3;
        /**
         * 记录最新的页号，当用户手动滑动时需要记录新页号，否则会使下一个自动轮播偏离最新一页
         */
        protected static final int MSG_PAGE_CHANGED = 4;
        /**
         * 轮播间隔时间
         */
        protected static final long MSG_DELAY = 4000;
        /**
         * Counts advances; the page shown is currentItem modulo the banner count.
         */
        private int currentItem = 0;
        private WeakReference<MainActivity> weakReference;

        public ImageHandler(WeakReference<MainActivity> wr) {
            weakReference = wr;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainActivity activity = weakReference.get();
            // Once the activity is collected every message is ignored, which also ends the timer
            // chain.
            if (activity != null) {
                // Any MSG_UPDATE_IMAGE still queued is removed before this one reschedules, so a
                // restart after a swipe and the running timer collapse into one chain.
                if (msg.what == MSG_UPDATE_IMAGE && hasMessages(MSG_UPDATE_IMAGE)) {
                    removeMessages(MSG_UPDATE_IMAGE);
                }

                switch (msg.what) {
                    case MSG_UPDATE_IMAGE:
                        // With three banners, page 2 gives currentItem 3 and page 0; the pager's
                        // onPageSelected(0) then queues MSG_PAGE_CHANGED, which sets currentItem
                        // back to 0.
                        currentItem++;
                        viewPager.setCurrentItem(currentItem % bannerInfos.size());
                        // 准备下次播放
                        sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                        break;
                    case MSG_KEEP_SILENT:
                        // 只要不发送消息就暂停了
                        removeCallbacksAndMessages(null);
                        break;
                    case MSG_BREAK_SILENT:
                        sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                        break;
                    case MSG_PAGE_CHANGED:
                        // 记录当前的页号，避免播放的时候页面显示不正确。
                        currentItem = msg.arg1;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 当ViewPager中页面的状态发生改变时调用
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                // A drag starting stops rotation; idle restarts it after one delay.
                case ViewPager.SCROLL_STATE_DRAGGING:
                    handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
                    break;
            }
        }

        @Override
        public void onPageSelected(int pos) {
            // The page number travels as arg1 and is applied to currentItem when the handler
            // reaches this message.
            handler.sendMessage(Message.obtain(handler, ImageHandler.MSG_PAGE_CHANGED, pos, 0));

            updateDotStatus(pos);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    }

    /**
     * ViewPager适配器
     */
    private class MyPagerAdapter extends PagerAdapter {
        /**
         * Same list object as bannerInfos, so update's in-place changes show up on the next
         * rebuild.
         */
        private List<BannerInfo> banners;

        public MyPagerAdapter(List<BannerInfo> banners) {
            this.banners = banners;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each call builds a fresh ImageView; an empty image address shows the ad2 drawable,
            // otherwise Picasso loads the address with ad2 on error.
            final BannerInfo bannerInfo = banners.get(position);
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            if (TextUtils.isEmpty(bannerInfo.getImg())) {
                iv.setImageResource(R.drawable.ad2);
            } else {
                Picasso.with(context).load(bannerInfo.getImg()).error(R.drawable.ad2).into(iv);
            }

            setListeners(iv, bannerInfo);

            ViewParent vp = iv.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(iv);
            }
            container.addView(iv);
            return iv;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone forces notifyDataSetChanged to recreate all pages
            // instead of keeping stale ones.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The ImageView returned by instantiateItem is itself the page key.
            return view == object;
        }
    }

    /**
     * Builds a new three-entry list on each call; the entries set only an image address, given as
     * android.resource URIs.
     */
    private List<BannerInfo> getDefaultBanner() {
        List<BannerInfo> banners = new ArrayList<>();

        BannerInfo bannerInfo = new BannerInfo();
        bannerInfo.setImg("android.resource://com.wellevex/2130837567");
        banners.add(bannerInfo);

        bannerInfo = new BannerInfo();
        bannerInfo.setImg("android.resource://com.wellevex/2130837568");
        banners.add(bannerInfo);

        bannerInfo = new BannerInfo();
        bannerInfo.setImg("android.resource://com.wellevex/2130837569");
        banners.add(bannerInfo);
        return banners;
    }
}
