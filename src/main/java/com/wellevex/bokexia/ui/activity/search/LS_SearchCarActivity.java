/*
 * Scans a nearby QR code to build a path back to the parked car. handleDecode parses the code,
 * then compares it with the stored car location: first the park code, then the getFn value. Each
 * mismatch shows a dialog, and its buttons either restart the camera preview or clear all saved
 * locations. When both values match, the scan is saved as the owner location, tagged type 2. The
 * screen then returns a result or opens the search-car main screen.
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
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.QRcodeUtils;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.view.BaseHeader;

import org.litepal.crud.DataSupport;

public class LS_SearchCarActivity extends CaptureActivity implements View.OnClickListener {
    private CheckBox switchBtn;

    private TextView scan_tips;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ls_act_searchcar);
        initTopBar();
        initQRcode();
        findViews();

    }

    private void findViews() {
        scan_tips = (TextView) findViewById(R.id.scan_tips);
        scan_tips.setText("请扫描附近的泊客侠二维码，生成找车路径");
        switchBtn = (CheckBox) findViewById(R.id.switchBtn);
        switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // light() runs on every toggle; only checking the box also calls onSC_SysLight and
                // shows the "关灯" label.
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
        baseHeader.setMiddleLabel("扫码找车");
        // The right button has no action on this screen; only the left button closes it.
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
    public void onClick(View v) {

    }

    @Override
    public void handleDecode(final String result) {
        LocationInfo info = QRcodeUtils.isSearchCarQrcode(result);
        if (info == null) {
            ToastUtils.showWithShortTime("无效二维码，请扫描附近的泊客侠二维码。", LS_SearchCarActivity.this);
            // The 3000 ms delay keeps the toast readable before the preview restarts.
            getHandler().sendEmptyMessageDelayed(R.id.restart_preview, 3000);
        } else {// 生成路径
            // Type 2 sets this record apart from the type 1 record made when the car location is
            // marked.
            info.setType(2);
            final LocationInfo carInfo = QRcodeUtils.getCarLocation(LS_SearchCarActivity.this);
            // A different park code means the car is elsewhere. "清除" deletes every LocationInfo
            // row through LitePal and goes to the main screen; the other button restarts the
            // preview at once, with no delay.
            if (!carInfo.getParkcode().equals(info.getParkcode())) {
                DialogUtils.showMsgDialog(this, "您的爱车不在这个停车场，是否清除爱车位置信息。", "清除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSC_SweepRecordModify();
                        DataSupport.deleteAll(LocationInfo.class);
                        RedirectUtil.redirectToMainActivity(LS_SearchCarActivity.this);
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getHandler().sendEmptyMessage(R.id.restart_preview);
                    }
                }, false);
            } else {
                // With matching park codes but different getFn values, e.g. car "A" and scan "B",
                // the message reads "您的爱车在A，您在B，请先到达A，再执行扫码。". Confirming restarts the preview so
                // the user can scan again.
                if (!carInfo.getFn().equals(info.getFn())) {
                    String content = "您的爱车在" + carInfo.getFn() + "，您在" + info.getFn() + "，请先到达" + carInfo.getFn() + "，再执行扫码。";
                    DialogUtils.showConfirmDialog(this, content, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            getHandler().sendEmptyMessage(R.id.restart_preview);
                        }
                    }, false);
                } else {
                    // The existence check comes before the save, so it reflects earlier state. If
                    // an owner location existed, the caller gets an empty RESULT_OK intent;
                    // otherwise the search-car main screen opens.
                    if (QRcodeUtils.existOwnerLocationInfo()) {
                        QRcodeUtils.saveOwnerLocationInfo(info);
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        QRcodeUtils.saveOwnerLocationInfo(info);
                        RedirectUtil.redirectToSearchCarMainActivity(LS_SearchCarActivity.this);
                        finish();
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resetting the box fires the listener only if it was checked, calling light() and
        // restoring the "开灯" label.
        switchBtn.setChecked(false);
    }

}
