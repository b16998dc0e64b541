/*
 * Records where the car is parked by scanning a nearby QR code. CaptureActivity delivers the
 * decoded text to handleDecode, which parses it with QRcodeUtils.isSearchCarQrcode into a
 * LocationInfo or null. A valid code is tagged type 1 and saved as the car location, and any
 * stored photo info is cleared. The screen then either returns a result to its caller or opens the
 * location main screen. The header's right button switches to photo recording instead.
 */
package com.wellevex.bokexia.ui.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.search.LocationInfo;
import com.wellevex.bokexia.ui.activity.qrcode.CaptureActivity;
import com.wellevex.bokexia.utils.QRcodeUtils;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.utils.ToolsUtils;
import com.wellevex.bokexia.view.BaseHeader;

public class LS_LocationActivity extends CaptureActivity implements View.OnClickListener {
    private CheckBox switchBtn;

    private TextView scan_tips;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // setContentView must run before initTopBar and findViews, because both look up views that
        // exist only in ls_act_location.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ls_act_location);
        initTopBar();
        initQRcode();
        findViews();

    }

    @Override
    protected void onStart() {
        super.onStart();
        onSC_MarkerAndSearchEvent("扫码记录");
        onSC_SweepRecordPageView();
    }

    private void findViews() {
        scan_tips = (TextView) findViewById(R.id.scan_tips);
        scan_tips.setText("请扫描附近的泊客侠二维码，标记当前位置");
        switchBtn = (CheckBox) findViewById(R.id.switchBtn);
        // The listener calls light() on every change in either direction; onSC_SysLight runs only
        // when the box becomes checked.
        switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                light();
                if (isChecked) {
                    onSC_SysLight();
                    switchBtn.setText("关灯");
                } else {
                    switchBtn.setText("开灯");
                }
            }
        });
    }

    private void initTopBar() {
        BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("扫码记录");
        baseHeader.setRightText("拍照记录");
        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
            @Override
            public void onRightBtnClick() {
                RedirectUtil.toPhotoActivity(LS_LocationActivity.this);
                finish();
            }

            @Override
            public void onLeftBtnClick() {
                finish();
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void handleDecode(final String result) {
        LocationInfo info = QRcodeUtils.isSearchCarQrcode(result);
        if (info == null) {
            ToastUtils.showWithShortTime("无效二维码，请扫描附近的泊客侠二维码。", LS_LocationActivity.this);
            // restart_preview is posted with a 3000 ms delay, so the toast stays visible before
            // scanning resumes.
            getHandler().sendEmptyMessageDelayed(R.id.restart_preview, 3000);
        } else {
            info.setType(1);
            ToolsUtils.clearPhotoInfo(LS_LocationActivity.this);
            // The existence check runs before the save, so it shows whether a car location was
            // stored before this scan. If one was, the caller gets RESULT_OK with the description
            // under "des". Otherwise the location main screen is opened.
            if (QRcodeUtils.existCarLocationInfo()) {// 修改标记内容
                QRcodeUtils.saveCarLocationInfo(info);
                Intent intent = new Intent();
                intent.putExtra("des", info.getDes());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                QRcodeUtils.saveCarLocationInfo(info);
                RedirectUtil.toLocationMainActivity(LS_LocationActivity.this);
                finish();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unchecking fires the listener only if the box was checked, which calls light() and
        // restores the "开灯" label; if it is already unchecked, nothing runs.
        switchBtn.setChecked(false);
    }

}
