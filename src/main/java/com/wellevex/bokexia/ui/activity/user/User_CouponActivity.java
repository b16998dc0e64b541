/*
 * Loads the user's coupons one page of TAKE items at a time into couponList, which the adapter
 * shares. skip decides both the request and how its reply is handled. onRefresh sets skip to 0,
 * and that reply replaces the list; onLoadMore sets skip to the count already loaded, and that
 * reply is appended. Opening the screen clears the stored new-coupon count and loads the first
 * page.
 */
package com.wellevex.bokexia.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_GetPersonCouponListApi;
import com.wellevex.bokexia.model.CouponInfo;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.ui.adapter.CouponAdapter;
import com.wellevex.bokexia.utils.LocalStorage;
import com.wellevex.bokexia.utils.NetWorkUtils;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.XListView;

import java.util.ArrayList;

/**
 * 类名称：User_CouponActivity
 * 类描述：我的优惠券，分页加载用户的优惠券
 */
public class User_CouponActivity extends BaseActivity implements XListView.IXListViewListener {
    private static final int GET_COUPONS = 2;
    private static final int TAKE = 10; // 每页条数
    private XListView listView;
    private TextView tvEmpty;
    private CouponAdapter adapter;
    private ArrayList<CouponInfo> couponList = new ArrayList<CouponInfo>();
    private NA_GetPersonCouponListApi couponListApi;
    /**
     * Offset of the next request; onGetCoupons reads it again when the reply arrives to choose
     * between replacing and appending.
     */
    private int skip = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_act_coupon);
        initTopBar();
        findViews();
        onCP_CouponList();
        // 已查看优惠券，不再提示有新优惠券
        LocalStorage.setCouponAccount(this, 0);
        getCoupons();
    }

    private void initTopBar() {
        BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("我的优惠券");
        baseHeader.setRightText("使用规则");
        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

            @Override
            public void onRightBtnClick() {
                startActivity(new Intent(User_CouponActivity.this, User_CouponRuleActivity.class));
            }

            @Override
            public void onLeftBtnClick() {
                finish();
            }
        });
    }

    private void findViews() {
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        listView = (XListView) findViewById(R.id.listView);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        adapter = new CouponAdapter(this, couponList, metric.widthPixels);
        listView.setAdapter(adapter);
    }

    /**
     * 获取优惠券，skip为已加载的条数
     */
    private void getCoupons() {
        // Offline, no reply will come to stop the pull indicators, so they are stopped here.
        if (!NetWorkUtils.isNetWorkConnectedWithTips(this)) {
            listView.stopRefresh();
            listView.stopLoadMore();
            return;
        }
        // Created on the first request and reused for every later page.
        if (couponListApi == null) {
            couponListApi = new NA_GetPersonCouponListApi(handler, getApplication());
        }
        couponListApi.get(GET_COUPONS, skip, TAKE);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply, error or not, ends both pull indicators.
            listView.stopRefresh();
            listView.stopLoadMore();
            switch (msg.what) {
                case -1:
                    ToastUtils.showWithShortTime(msg.obj.toString(), User_CouponActivity.this);
                    break;
                case GET_COUPONS:
                    onGetCoupons((ArrayList<CouponInfo>) msg.obj);
                    break;
            }
        }
    };

    private void onGetCoupons(ArrayList<CouponInfo> list) {
        // skip 0 marks a refresh; for example, a first page of 10 replaces whatever was shown.
        boolean isRefresh = (skip == 0);
        if (isRefresh) {
            couponList.clear();
        }
        couponList.addAll(list);
        adapter.notifyDataSetChanged();

        tvEmpty.setVisibility(couponList.size() == 0 ? View.VISIBLE : View.GONE);
        // Example: with 20 loaded, a load more at skip 20 that returns 0 rows shows the last-page
        // toast. A page of 7 is below TAKE 10, so pulling to load more is turned off, while a full
        // page of 10 keeps it on.
        if (!isRefresh && list.size() == 0) {
            ToastUtils.showWithShortTime("最后一页，没有更多数据喽^_^", this);
        }
        // 不足一页即为最后一页
        listView.setPullLoadEnable(list.size() >= TAKE);
    }

    @Override
    public void onRefresh(XListView view) {
        skip = 0;
        getCoupons();
    }

    @Override
    public void onLoadMore(XListView view) {
        // Example: with 25 coupons shown, skip becomes 25 and the request asks for the next 10,
        // items 25 to 34.
        skip = couponList.size();
        getCoupons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
