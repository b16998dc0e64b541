/*
 * Asks a newly signed-in user to register a vehicle plate. The plate is the province text picked
 * in VehicleNo_SetActivity plus up to five typed characters, upper-cased as entered; Next checks
 * the combined plate and sends it through NA_RegeditCarApi. Replies come back to one handler,
 * which first closes the progress dialog if it is showing. Code 3 means the registration worked
 * and leads to a gift-info request or the main screen, and 2 carries the GiftInfo for the coupon
 * screen. Code 4 opens the plate-recovery screen with the same plate, -11 goes back and -1 shows
 * an error text.
 */
package com.wellevex.bokexia.ui.activity.sys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_GetGiftInfoApi;
import com.wellevex.bokexia.api.NA_RegeditCarApi;
import com.wellevex.bokexia.model.GiftInfo;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.LocalStorage;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.CustomProgressDialog;

/**
 * 新用户登录时添加车辆信息
 */
public class Login_AddVehicleActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private EditText edtVehicleNo;
    private Button btnNext;
    private TextView tvProvince;
    private BaseHeader baseHeader;
    /**
     * Created in onCreate with the shared handler, so its replies arrive in handleMessage.
     */
    private NA_RegeditCarApi regeditCarApi;
    /**
     * Created on the first successful registration and reused afterwards.
     */
    private NA_GetGiftInfoApi giftInfoApi;

    private CustomProgressDialog dialog = null;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            switch (msg.what) {
                case -11:
                    onBackPressed();
                    break;
                case -1:
                    ToastUtils.showWithShortTime(msg.obj.toString(), Login_AddVehicleActivity.this);
                    break;
                case 2:
                    RedirectUtil.redirectToCouponActivity(mContext, (GiftInfo) msg.obj, 1);
                    // Finishing leaves the coupon screen in place of this one.
                    finish();
                    break;
                case 3:
                    onRegisterSuccess(msg);
                    break;
                case 4:
                    //车牌找回
                    RedirectUtil.redirectToVehicleNo_GetbackActivity(Login_AddVehicleActivity.this, tvProvince.getText() + edtVehicleNo.getText().toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_act_addvechicle);
        initTopBar();
        findViews();
        regeditCarApi = new NA_RegeditCarApi(handler, getApplication());
    }

    private void findViews() {
        edtVehicleNo = (EditText) findViewById(R.id.edtvechicleno);
        edtVehicleNo.addTextChangedListener(this);
        btnNext = (Button) findViewById(R.id.btnnext);
        btnNext.setOnClickListener(this);
        tvProvince = (TextView) findViewById(R.id.tvProvince);
        tvProvince.setOnClickListener(this);
        edtVehicleNo.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(5)});
    }

    private void submit() {
        // The combined plate must be one CJK character in U+4E00–U+9FA5 and six digits or capital
        // letters, seven characters in all; validateCarNo shows the toast on failure.
        String carNo = tvProvince.getText() + edtVehicleNo.getText().toString();
        if (validateCarNo(carNo)) {
            if (!carNo.matches("^[\\u4E00-\\u9FA5][\\dA-Z]{6}$")) {
                ToastUtils.showWithShortTime("车牌格式不正确", Login_AddVehicleActivity.this);
            } else {
                // The dialog is shown for the request, and the handler closes it on whichever
                // reply comes back.
                dialog = DialogUtils.getCustomDialog("操作中……", this);
                regeditCarApi.regeditCar(carNo, "", "", "");
            }
        }
    }

    private boolean validateCarNo(String carNo) {
        if (!carNo.matches("^[\\u4E00-\\u9FA5][\\dA-Z]{6}$")) {
            ToastUtils.showWithShortTime("车牌格式不正确", Login_AddVehicleActivity.this);
            return false;
        }
        return true;
    }

    private void initTopBar() {
        baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("车辆信息");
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

    private void onRegisterSuccess(Message msg) {
        ToastUtils.showWithShortTime(msg.obj.toString(), Login_AddVehicleActivity.this);
        // couponType is read from LocalStorage under "coupon_new". 0 requests the gift info and
        // waits for message 2; any other value goes straight to the main screen and finishes.
        int couponType = LocalStorage.couponType(this, "coupon_new");
        if (couponType == 0) {
            if (giftInfoApi == null) {
                giftInfoApi = new NA_GetGiftInfoApi(handler, getApplication());
            }
            giftInfoApi.get(2, 1);
            dialog = DialogUtils.getCustomDialog("操作中……", this);
        } else {
            RedirectUtil.redirectToMainActivity(this);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending replies are dropped, so none is handled after this screen is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Upper-cases the text on each change, so typing "a" yields "A". The listener is detached
        // during setText so its own change does not call this method again, and the cursor is
        // moved to the end.
        edtVehicleNo.removeTextChangedListener(this);
        edtVehicleNo.setText(charSequence.toString().toUpperCase());
        edtVehicleNo.setSelection(charSequence.toString().length());
        edtVehicleNo.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvProvince:
                Intent intent = new Intent(Login_AddVehicleActivity.this, VehicleNo_SetActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.btnnext:
                submit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 0 from the province picker changes the label, using
        // its "plate" extra.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 0:
                        tvProvince.setText(data.getStringExtra("plate"));
                        break;
                }
                break;
        }
    }


}
