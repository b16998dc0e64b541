/*
 * Shows the coupon rules from the coupon_rule string resource in the user_act_rule layout. The
 * header's left button closes the screen, and the right button does nothing.
 */
package com.wellevex.bokexia.ui.activity.user;

import android.os.Bundle;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.view.BaseHeader;

/**
 * Shows the coupon rules under a header titled "优惠券使用规则".
 */
public class User_CouponRuleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_act_rule);
        BaseHeader header = (BaseHeader) findViewById(R.id.headerContainer);
        header.setMiddleLabel("优惠券使用规则");

        TextView tvRule = (TextView) findViewById(R.id.tvRule);
        // Same layout and tvRule view as the auto-pay rules screen; only the string resource
        // differs.
        tvRule.setText(R.string.coupon_rule);

        header.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
            @Override
            public void onLeftBtnClick() {
                finish();
            }

            @Override
            public void onRightBtnClick() {

            }
        });
    }

}
