/*
 * Shows the monthly-fee renewal confirmation screen. It reads the MonthlyCarInfo passed under the
 * "month" extra and puts one of two fragments in the container, chosen by the record's Monthlysort
 * value. It also acts as the agreement listener for Monthly_TimeNoticeDialog: when the user
 * agrees, it finds the time-based fragment by tag and tells it to pay. The header's left button
 * closes the screen.
 */
package com.wellevex.bokexia.ui.activity.monthly;

import android.app.Fragment;
import android.os.Bundle;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.model.MonthlyCarInfo;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.ui.dialog.Monthly_TimeNoticeDialog;
import com.wellevex.bokexia.ui.fragment.Monthly_RenewFragment;
import com.wellevex.bokexia.ui.fragment.Monthly_TimeRenewFragment;
import com.wellevex.bokexia.view.BaseHeader;

/**
 * 续费确认
 *
 */
public class Monthly_RenewActivity extends BaseActivity implements Monthly_TimeNoticeDialog.OnAgreeListener {

    /**
     * (non-Javadoc)
     *
     * @see com.wellevex.bokexia.ui.activity.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monthly_act_renew);

        initTopBar();
        // The extra must be present, because getMonthlysort is called on it below without a null
        // check.
        MonthlyCarInfo month = getIntent().getParcelableExtra("month");

        // Monthlysort 0 gets the plain renew fragment; any other value gets the time-based one.
        // The tags "month" and "monthTime" must match the lookup in onAgree. A recreated screen
        // gets its fragment back from the saved state.
        if (savedInstanceState != null) return;
        if (month.getMonthlysort() == 0) {
            getFragmentManager().beginTransaction().add(R.id.fl_container, Monthly_RenewFragment.newInstance(month), "month").commit();
        } else {
            getFragmentManager().beginTransaction().add(R.id.fl_container, Monthly_TimeRenewFragment.newInstance(month), "monthTime").commit();
        }
    }

    /**
     * 初始化标题栏
     */
    private void initTopBar() {
        BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("月租缴费确认");

        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

            @Override
            public void onRightBtnClick() {

            }

            @Override
            public void onLeftBtnClick() {
                finish();
            }
        });
    }

    @Override
    public void onAgree() {
        // Only the tag "monthTime" is looked up. While the plain renew fragment (tag "month") is
        // shown, agreeing does nothing.
        Fragment fragment = getFragmentManager().findFragmentByTag("monthTime");
        if (fragment != null && fragment instanceof Monthly_TimeRenewFragment)
            ((Monthly_TimeRenewFragment) fragment).pay();
    }
}
