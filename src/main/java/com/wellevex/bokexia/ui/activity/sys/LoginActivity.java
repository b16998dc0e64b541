/*
 * Signs a user in with a mobile number and a four-digit SMS code. Requesting a code validates the
 * number and starts a 60-second countdown that locks the button and the number field. It also
 * registers with SmsCompleteManager so an arriving SMS can fill the code, and sends the request
 * through V3_SmsSendApi. Submitting checks the number and code and calls V3_UserLoginApi; both
 * APIs reply through the shared handler with GET_VALIDATECODE or ON_LOGIN as the message code. A
 * successful login stores the returned Account, sets it on App and moves on to the main screen or
 * the add-vehicle screen.
 */
package com.wellevex.bokexia.ui.activity.sys;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.V3_SmsSendApi;
import com.wellevex.bokexia.api.V3_UserLoginApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.Account;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.ISmsCompleted;
import com.wellevex.bokexia.utils.NetWorkUtils;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.SMSCompletedEventArgs;
import com.wellevex.bokexia.utils.SmsCompleteManager;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.utils.ToolsUtils;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.CustomProgressDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;

public class LoginActivity extends BaseActivity implements View.OnClickListener, ISmsCompleted {
    /**
     * Message codes passed to the APIs and matched in the handler; the handler treats -1 as an
     * error whose obj is display text.
     */
    private final int GET_VALIDATECODE = 4;
    private final int ON_LOGIN = 5;
    private EditText edvmobileEt;
    private EditText edvVerifyEt;
    private Button getVerityNoBtn;
    private Button submitBtn;
    /**
     * Set when a login starts; the handler dismisses it on any reply, errors included.
     */
    private CustomProgressDialog dialog = null;
    private TimeCount timeCount;
    private V3_UserLoginApi userLoginApi;
    /**
     * Created during construction on the activity's thread, so the callbacks below run there; a
     * showing progress dialog is closed before the message is dispatched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            switch (msg.what) {
                case GET_VALIDATECODE:
                    onGetValidateCode(msg);
                    break;
                case ON_LOGIN:
                    onLoginInfoReturn(msg);
                    break;
                case -1:
                    ToastUtils.showWithShortTime(msg.obj.toString(), LoginActivity.this);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initTopBar();
        findViews();
        initPhoneNum();
        showSoftWare();
    }

    private void onGetValidateCode(Message msg) {
        // obj is unboxed as an int. 0 means the code was sent; any other value reports the SMS
        // event with -1, and cancelTimer re-enables the button and drops the SMS listener.
        int state = (int) msg.obj;
        String mobile = edvmobileEt.getText().toString();
        if (state != 0) {
            onSmsEvent(mobile, -1);
            ToastUtils.showWithShortTime("验证码发送失败，请检查手机号填写是否正确", this);
            cancelTimer();
        } else {
            ToastUtils.showWithShortTime("验证码已发送至您的手机，请注意查收", this);
        }
    }

    private void onLoginInfoReturn(Message msg) {
        Account user = (Account) msg.obj;
        updateUserInfo(user);
    }

    private void updateUserInfo(Account user) {
        // If deleting the old Account rows or saving this one throws, only a toast is shown; the
        // account is still set on App and navigation still goes ahead.
        try {
            DataSupport.deleteAll(Account.class, "");
            user.saveThrows();
        } catch (Exception e) {
            ToastUtils.showWithShortTime("操作失败，请重新登录", this);
        }
        ((App) getApplication()).setAccount(user);
        // When login is the only screen in its task, the main screen is opened so finishing does
        // not leave the app; otherwise finishing returns to the screen that opened login.
        if (isTaskRoot()) {
            RedirectUtil.redirectToMainActivity(this);
        }
        ToastUtils.showWithShortTime("验证成功", this);
        // An account with isbindcar 0 is also sent to the add-vehicle flow, started after the main
        // screen.
        if (user.getIsbindcar() == 0) {//是否绑定车牌
            RedirectUtil.redirectToLoginWithNoPwd_AddVechicleActivity(this);
        }
        finish();
    }

    private void submitLogin() {
        // The dialog is stored so the handler can dismiss it; the login API is created once and
        // reused on later attempts.
        dialog = DialogUtils.getCustomDialog("登录中", this);
        if (userLoginApi == null)
            userLoginApi = new V3_UserLoginApi(handler, getApplication());
        String mobileStr = edvmobileEt.getText().toString();
        userLoginApi.login(mobileStr, edvVerifyEt.getText().toString(), ON_LOGIN);
    }

    private void showSoftWare() {
        // A Timer fires once after 300 ms and toggles the soft input for the number field's
        // context.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) edvmobileEt
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    private void findViews() {
        edvmobileEt = (EditText) findViewById(R.id.edvmobile);
        edvVerifyEt = (EditText) findViewById(R.id.edvVerify);
        getVerityNoBtn = (Button) findViewById(R.id.getVerityNo);
        submitBtn = (Button) findViewById(R.id.submit);
        getVerityNoBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    /**
     * Prefills the number from the saved account if it passes validateMobile, otherwise from the
     * device's own number if that passes; if neither does, the field stays empty.
     */
    private void initPhoneNum() {
        App app = ((App) getApplication());
        Account user = app.getAccount();
        if (user != null && !TextUtils.isEmpty(user.getMobile())
                && validateMobile(user.getMobile())) {
            edvmobileEt.setText(user.getMobile());
        } else {
            String phoneNum = ToolsUtils.getLocalPhoneNum(this);
            if (validateMobile(phoneNum)) {
                edvmobileEt.setText(phoneNum);
            }
        }
    }

    private void initTopBar() {
        BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("登录");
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
        switch (v.getId()) {
            case R.id.getVerityNo:
                getVerityNo();
                break;
            case R.id.submit:
                submit();
                break;
            default:
                break;
        }
    }

    private void getVerityNo() {
        // With no connection nothing further happens here.
        if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
            if (validateMobile()) {
                // The countdown starts and the SMS listener is registered before the request goes
                // out; a failed send undoes both in onGetValidateCode.
                startToTimer();
                SmsCompleteManager.Instance.addCompletedListener(this);
                String mobile = edvmobileEt.getText().toString().trim();
                onSmsEvent(mobile, 1);
                new V3_SmsSendApi(handler, getApplication(), mobile, GET_VALIDATECODE).getData();
            } else {
                ToastUtils.showWithShortTime("请先检查手机号码填写是否正确", this);
            }
        }
    }

    private void submit() {
        // Checks run network first, then number, then a code of exactly four digits; each failure
        // stops before submitLogin.
        if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
            if (!validateMobile()) {
                ToastUtils.showWithShortTime("请先检查手机号码填写是否正确", this);
            } else {
                if (checkVerificationCode()) {
                    submitLogin();
                }
            }
        }
    }

    private void startToTimer() {
        // One TimeCount is created and restarted on later requests; the button is disabled at once
        // instead of waiting for the first tick.
        if (timeCount == null) {
            timeCount = new TimeCount(60000, 1000);
        }
        timeCount.start();
        getVerityNoBtn.setBackgroundResource(R.drawable.bg_btn_disable);
        getVerityNoBtn.setClickable(false);
    }

    private boolean validateMobile() {
        String mobileStr = edvmobileEt.getText().toString();
        // The number must be 11 digits starting with 1 with a second digit from 1 to 9; for
        // example 10123456789 fails on its second digit.
        return (!TextUtils.isEmpty(mobileStr) && mobileStr.matches("1[1-9]{1}[0-9]{9}"));
    }

    /**
     * Same rule applied to a given value, used for the saved and device numbers.
     */
    private boolean validateMobile(String mobile) {
        return (!TextUtils.isEmpty(mobile) && mobile.matches("1[1-9]{1}[0-9]{9}"));
    }

    private boolean checkVerificationCode() {
        String validCode = edvVerifyEt.getText().toString();
        if (!validCode.matches("[0-9]{4}")) {
            ToastUtils.showWithShortTime("验证码只能是4位数字", this);
            return false;
        }
        return true;
    }

    /**
     * Undoes startToTimer after a failed send: stops the countdown, drops the SMS listener and
     * restores the button's text, click and background and the number field's focus.
     */
    private void cancelTimer() {
        SmsCompleteManager.Instance.removeListener(this);
        if (timeCount != null) {
            timeCount.cancel();
        }
        getVerityNoBtn.setText("获取");
        getVerityNoBtn.setClickable(true);
        edvmobileEt.setFocusableInTouchMode(true);
        getVerityNoBtn.setBackgroundResource(R.drawable.bg_button);

    }

    @Override
    public void DoEvent(SMSCompletedEventArgs event) {
        // Fills the code from the SMS event and unregisters, so only the first matching SMS is
        // used.
        edvVerifyEt.setText(event.GetVerityNo());
        SmsCompleteManager.Instance.removeListener(this);
    }

    /**
     * Counts down 60 s in 1 s steps once startToTimer starts it.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // At the end the SMS listener is dropped and the button and number field are restored,
            // the same steps as cancelTimer without cancelling.
            SmsCompleteManager.Instance.removeListener(LoginActivity.this);
            getVerityNoBtn.setText("获取");
            getVerityNoBtn.setClickable(true);
            edvmobileEt.setFocusableInTouchMode(true);
            getVerityNoBtn.setBackgroundResource(R.drawable.bg_button);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick keeps the button disabled, locks the number field while a code is pending
            // and keeps focus on the code field; the label is whole seconds left, truncated, so
            // 4500 ms shows 4秒.
            getVerityNoBtn.setClickable(false);
            edvmobileEt.setFocusableInTouchMode(false);
            edvVerifyEt.requestFocus();
            getVerityNoBtn.setText((millisUntilFinished / 1000) + "秒");
        }
    }
}
