/*
 * Account details screen with two swipeable tabs, transaction records and refund records, both
 * shown by Pay_RecordFragment with a different type constant. The tabs array drives both the page
 * count and the page titles. The header's left button closes the screen, and the line indicator is
 * linked to the ViewPager after its adapter is set.
 */
package com.wellevex.bokexia.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.ui.fragment.Pay_RecordFragment;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.LineTabIndicator;

public class Account_MainActivity extends BaseActivity {
    private String[] tabs = new String[] { "交易记录", "退费记录" };// 标题集合

    private LineTabIndicator lineTabIndicator;// 标题栏指示器
    private ViewPager viewPager = null;// ViewPager
    private IndicatorAdapter adapter = null;// 适配器
    private BaseHeader baseHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_act_main);

        initTopBar();
        findViews();
    }

    private void initTopBar() {
        baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("账户明细");
        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

            @Override
            public void onRightBtnClick() {

            }

            @Override
            public void onLeftBtnClick() {
                Account_MainActivity.this.finish();
            }
        });

    }

    // 初始化变量
    private void findViews() {
        // 标题栏指示器
        lineTabIndicator = (LineTabIndicator) findViewById(R.id.indicator);

        // 设置ViewPager
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The state pager adapter works through the support fragment manager and creates each
        // page's fragment on demand through getItem.
        adapter = new IndicatorAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        lineTabIndicator.setViewPager(viewPager);
    }

    // 适配器。分别显示交易记录，退费记录两个标签页
    private class IndicatorAdapter extends FragmentStatePagerAdapter {
        public IndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 map to the two record types; any other position returns null, and
            // getCount's limit of tabs.length (2) keeps other positions from being requested.
            Fragment fragment = null;
            switch (position) {
                case 0:// 交易记录
                    fragment = Pay_RecordFragment.newInstance(Pay_RecordFragment.TYPE_CONSUMPTION);
                    break;
                case 1:// 退费记录
                    fragment = Pay_RecordFragment.newInstance(Pay_RecordFragment.TYPE_BACKFEE);
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the array: with two tabs, position 3 would give
            // tabs[1], though getCount only exposes 0 and 1.
            return tabs[position % tabs.length];
        }

        @Override
        public int getCount() {
            // Adding a title to tabs raises the page count, so getItem then needs a matching case
            // or the new page gets a null fragment.
            return tabs.length;
        }
    }

}
