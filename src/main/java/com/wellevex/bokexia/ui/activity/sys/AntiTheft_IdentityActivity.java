/*
 * Collects a driver licence number and a real name, checks them locally, and sends them through
 * V3_UserUpdateApi with request type 3, with the reply arriving on the handler. The handler first
 * dismisses the progress dialog that submit opened. A message whose what is 3 saves the values
 * from the reply's map into the stored account, opens the anti-theft screen and closes this one. A
 * message whose what is -1 shows its text as a toast.
 */
package com.wellevex.bokexia.ui.activity.sys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.V3_UserUpdateApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.Account;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.NetWorkUtils;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.CustomProgressDialog;

import java.util.Map;

public class AntiTheft_IdentityActivity extends BaseActivity {

    /**
     * Passed to update as the request type; the handler treats a message whose what equals this
     * same value as success.
     */
    private static final int TYPE_IDENTITY = 3;
    private BaseHeader baseHeader;
    private EditText edvdriverNo, edvRealName;
    /**
     * Filled by inputValidate and read by submit, so they are only sent after both checks pass.
     */
    private String driverlicence, realname;
    private Button btnOk;
    private CustomProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anti_act_identity);

        findViews();
    }

    /**
     * Any message dismisses the dialog before dispatch, so a what other than 3 or -1 only closes
     * the dialog.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }

            switch (msg.what) {
                case TYPE_IDENTITY:{
                    onIdentifySuccess(msg);
                    break;
                }

                case -1: {
                    ToastUtils.showWithShortTime(msg.obj.toString(), AntiTheft_IdentityActivity.this);
                    break;
                }
            }
        }
    };

    private void onIdentifySuccess(Message msg) {
        // The account is updated from the keys "driverlicence" and "realname" of this reply map,
        // not from the text fields on screen.
        Map<String, String> params = (Map<String, String>) msg.obj;
        ToastUtils.showWithShortTime("认证成功", AntiTheft_IdentityActivity.this);
        Account user = ((App) getApplication()).getAccount();
        user.setDriverlicence(params.get("driverlicence"));
        user.setRealname(params.get("realname"));
        // The account is saved under its own id before the screen redirects and finishes.
        user.update(user.getId());
        RedirectUtil.redirectToAntiTheftActivity(AntiTheft_IdentityActivity.this);
        finish();
    }

    private void findViews() {
        baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
            @Override
            public void onRightBtnClick() {

            }

            @Override
            public void onLeftBtnClick() {
                finish();
            }
        });
        baseHeader.setMiddleLabel("身份认证");

        //初始化控件
        edvdriverNo = (EditText) findViewById(R.id.edvdriverNo);
        edvRealName = (EditText) findViewById(R.id.edvRealName);
        btnOk = (Button) findViewById(R.id.btnOk);

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                submit();
            }
        });

    }

    private void submit() {
        if (!NetWorkUtils.isNetWorkConnectedWithTips(this)) return;
        if (inputValidate()) {
            // The dialog is created before the request so the handler can dismiss it when the
            // reply comes.
            dialog = DialogUtils.getCustomDialog("操作中…", AntiTheft_IdentityActivity.this);
            V3_UserUpdateApi userUpdateApi = new V3_UserUpdateApi(handler, getApplication());
            // Only the real name and licence are filled in; the first and last arguments are empty
            // strings.
            userUpdateApi.update(TYPE_IDENTITY, "", realname, driverlicence, "");
        }
    }

    // 验证信息后，再进行下一步
    private boolean inputValidate() {

        // 驾驶证号码输入验证
        driverlicence = edvdriverNo.getText().toString();
        // The whole string must be 15 digits, 18 digits, or 17 digits followed by a digit, X or x;
        // "12345678901234567X" passes, "1234567890123456" (16 digits) fails.
        String reg = "(^[0-9]{15}$)|(^[0-9]{18}$)|(^[0-9]{17}([0-9]|X|x)$)";// 正则表达式
        if (!driverlicence.matches(reg)) {
            ToastUtils.showWithShortTime("驾驶证号码输入格式不正确", this);
            return false;
        }
        // 姓名
        realname = edvRealName.getText().toString();
        // Only a completely empty name is rejected; a name of spaces passes.
        if (realname.equals("")) {
            ToastUtils.showWithShortTime("真实姓名不能为空", this);
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending replies so none is handled after the activity is gone.
        handler.removeCallbacksAndMessages(null);

    }


}
