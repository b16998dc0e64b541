package com.wellevex.bokexia.ui.activity.navi;

import android.os.Bundle;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.view.BaseHeader;

/**
 * The guidance screen that Navi_MainActivity opens once a route is planned. The navigation engine
 * that would draw the guidance is not part of this build (see stubs/), so the screen only offers
 * the way back.
 */
public class Navi_GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navi_act_guide);
        BaseHeader header = (BaseHeader) findViewById(R.id.headerContainer);
        header.setMiddleLabel("导航");
        // The right button does nothing; the left one finishes this activity, and that is all the
        // screen offers.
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
