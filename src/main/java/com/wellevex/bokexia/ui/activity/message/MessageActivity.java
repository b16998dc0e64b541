/*
 * Shows two message lists in a swipeable pager with a tab indicator, and sends header and back
 * actions to the list currently on screen. The adapter makes one MessageListFragment per tab and
 * stores it in fragments at that tab's index, both when it builds a page and when the pager hands
 * one back, so fragments holds the live page even after the activity is recreated. lastPosition
 * tracks the selected page. A page change first calls clearOptStatus on the page being left. A
 * back press finishes the activity only when clearOptStatus reports nothing to clear.
 */
package com.wellevex.bokexia.ui.activity.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.message.MessageListFragment;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.LineTabIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageActivity extends BaseActivity {

    /**
     * Its length sets both the page count and the size of fragments.
     */
    private String[] tabs = { "用户消息", "系统消息" };

    private ViewPager viewPager = null;

    private List<MessageListFragment> fragments;
    
    private IndicatorAdapter adapter = null;

    private LineTabIndicator lineTabIndicator;
    
    
    private BaseHeader baseHeader;

    /**
     * Index into fragments for resetFragment and resetOpt; 0 matches the pager's first page.
     */
    private int lastPosition = 0;
    
    


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_act_main);

        initTopBar();
        findViews();

    }
    
    

    private void initTopBar() {

        baseHeader = (BaseHeader) findViewById(R.id.headerContainer);

        baseHeader.setRightBtnImageView(R.drawable.header_setting);
        baseHeader.setRightText("编辑");
        baseHeader.setMiddleLabel("消息中心");

        baseHeader.setHeaderBtnsClickListener(new BaseHeader.HeaderBtnsClickListener() {

            @Override
            public void onRightTwoClick() {

                RedirectUtil.redirectToMessage_SettingActivity(MessageActivity.this);

            }

            @Override
            public void onRightOneClick() {

                // Posts message 0 to the handler of the list on screen, through resetOpt.
                resetOpt();

            }

            @Override
            public void onLeftBtnClick() {

                // Goes through the overridden onBackPressed, so the header back button behaves the
                // same as the system back key.
                MessageActivity.this.onBackPressed();

            }
        });

    }

    private void findViews() {

        // Pre-filled with one null per tab, so fragments is [null, null] for two tabs;
        // set(position, …) needs that slot to exist, and an empty ArrayList would throw
        // IndexOutOfBoundsException.
        fragments = new ArrayList<MessageListFragment>(Arrays.asList(new MessageListFragment[tabs.length]));
        lineTabIndicator = (LineTabIndicator) findViewById(R.id.indicator);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        adapter = new IndicatorAdapter(getSupportFragmentManager());

        viewPager.setAdapter(adapter);

        lineTabIndicator.setViewPager(viewPager);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // Runs before lastPosition moves, so the page being left is cleared: swiping from
                // 0 to 1 calls clearOptStatus on fragment 0, then sets lastPosition to 1.
                resetFragment();
                lastPosition = position;

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

    }

    private class IndicatorAdapter extends FragmentStatePagerAdapter {

        public IndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;

            // Only positions 0 and 1 produce a page; getCount returns tabs.length, which is 2, so
            // the null fallback is not reached.
            switch (position) {
                case 0:

                    fragment = MessageListFragment.newInstance(MessageListFragment.TYPE_USER_INFOS);
                    // Set at the page index, which the list holds from the start, so pages may
                    // be made in any order and again.
                    fragments.set(position, (MessageListFragment) fragment);

                    break;
                case 1:

                    fragment = MessageListFragment.newInstance(MessageListFragment.TYPE_SYS_INFOS);
                    fragments.set(position, (MessageListFragment) fragment);

                    break;

            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A recreated activity gets its pages back from the saved state without getItem, so
            // each page is recorded here as the pager takes it.
            MessageListFragment fragment = (MessageListFragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // With getCount equal to tabs.length, position is already in range, so the modulo
            // leaves it unchanged.
            return tabs[position % tabs.length];
        }

        @Override
        public int getCount() {
            return tabs.length;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onBackPressed() {

        // A true result means the shown list had something to clear and the press is used up;
        // otherwise the activity finishes directly instead of calling the default back handling.
        if (!resetFragment()) {
            finish();
        }

    };

    /**
     * Returns false when the current page has not been created yet, so a back press then closes
     * the screen.
     */
    private boolean resetFragment() {

        boolean isOpt = false;

        // Null until the pager has taken the page at lastPosition.
        MessageListFragment messageListFragment = fragments.get(lastPosition);

        if (messageListFragment != null) {

            isOpt = messageListFragment.clearOptStatus();

        }

        return isOpt;
    }

    private void resetOpt() {

        MessageListFragment messageListFragment = fragments.get(lastPosition);

        if (messageListFragment != null) {

            // The meaning of message 0 is left to the fragment's own handler.
            messageListFragment.getHandler().sendEmptyMessage(0);

        }

    }

}
