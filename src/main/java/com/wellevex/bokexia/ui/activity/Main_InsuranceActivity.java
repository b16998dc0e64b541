/*
 * Shows the car-insurance information layout under a header titled 车险信息. The header's left button
 * finishes the screen and its right button does nothing.
 */
package com.wellevex.bokexia.ui.activity;

import android.os.Bundle;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.view.BaseHeader;

public class Main_InsuranceActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_act_insurance);
        BaseHeader header = (BaseHeader)findViewById(R.id.headerContainer);
        header.setMiddleLabel("车险信息");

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
