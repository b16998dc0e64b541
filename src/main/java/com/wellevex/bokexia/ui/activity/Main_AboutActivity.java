/*
 * About screen: loads its layout, gives the header its title, fills the version line and closes
 * when the header's left button is pressed.
 */
package com.wellevex.bokexia.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.utils.ToolsUtils;
import com.wellevex.bokexia.view.BaseHeader;

/**
 * Shows the about page with a header titled "关于": the app's name and version.
 */
public class Main_AboutActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_act_about);
        BaseHeader header = (BaseHeader)findViewById(R.id.headerContainer);
        header.setMiddleLabel("关于");

        TextView tvVersion = (TextView)findViewById(R.id.tvVersion);
        // The version name is read at runtime through ToolsUtils and appended after the app name
        // and the label 版本号.
        tvVersion.setText(getString(R.string.app_name) + " 版本号：" + ToolsUtils.getVersionName(this));

        header.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
            @Override
            public void onLeftBtnClick() {
                // Finishing returns to the screen that opened this one.
                finish();
            }

            // Left empty because the header has no right-button action here; the interface still
            // requires the method.
            @Override
            public void onRightBtnClick() {

            }
        });
    }

}
