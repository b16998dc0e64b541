/*
 * Edits one account field, chosen by the "type" extra. The header takes the "title" extra, and its
 * right button runs save. The edit box starts from the "content" extra, with the "hint" extra as
 * hint. The handler treats a reply whose what equals type as success and hands its map to
 * onUpdateSuccess.
 */
package com.wellevex.bokexia.ui.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.V3_UserUpdateApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.Account;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.NetWorkUtils;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.view.BaseHeader;

import java.util.Map;

/**
 * 修改个人信息（昵称、姓名、驾驶证号码）。extras 同 RedirectUtil.redirectToInfoSettingActivity：
 * type 为 V3_UserUpdateApi 的 TYPE_UPDATE_NICKNAME / TYPE_UPDATE_REALNAME / TYPE_UPDATE_DRIVERNO，
 * 保存时提交服务器，成功后写入本地账户并关闭，个人信息界面在 onStart 重新读取账户。
 */
public class User_InfoSettingActivity extends BaseActivity {
    /**
     * Chooses which update argument carries the text and is also the msg.what the handler takes as
     * success.
     */
    private int type;
    private Bundle bundle;
    private EditText etxContent;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (msg.what == -1) {
                ToastUtils.showWithShortTime(String.valueOf(msg.obj), User_InfoSettingActivity.this);
            } else if (msg.what == type) {
                onUpdateSuccess((Map<String, String>) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_act_setting);
        bundle = getIntent().getExtras();
        type = bundle.getInt("type");

        BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel(bundle.getString("title"));
        baseHeader.setRightText("保存");
        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
            @Override
            public void onRightBtnClick() {
                save();
            }

            @Override
            public void onLeftBtnClick() {
                finish();
            }
        });

        findViewById(R.id.layout_info).setVisibility(View.VISIBLE);
        etxContent = (EditText) findViewById(R.id.info_content);
        etxContent.setHint(bundle.getString("hint"));
        // A missing "content" extra gives an empty box; the cursor is then placed at the end of
        // the text.
        String content = bundle.getString("content", "");
        etxContent.setText(content);
        etxContent.setSelection(etxContent.length());
    }

    private void save() {
        String content = etxContent.getText().toString().trim();
        // Blank or whitespace-only input shows the hint as a toast and sends nothing.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showWithShortTime(bundle.getString("hint"), this);
            return;
        }
        if (!NetWorkUtils.isNetWorkConnectedWithTips(this)) {
            return;
        }
        dialog = DialogUtils.getCustomDialog("信息同步中……", this);
        // 只提交本次修改的一项，其余传空
        new V3_UserUpdateApi(handler, getApplication()).update(type, "",
                type == V3_UserUpdateApi.TYPE_UPDATE_REALNAME ? content : "",
                type == V3_UserUpdateApi.TYPE_UPDATE_DRIVERNO ? content : "",
                type == V3_UserUpdateApi.TYPE_UPDATE_NICKNAME ? content : "");
    }

    /**
     * Values come from the reply map, not the edit box; for example, the realname type reads
     * "realname". A type outside the three cases changes no field but still saves and closes.
     */
    private void onUpdateSuccess(Map<String, String> params) {
        Account account = App.getInstance().getAccount();
        switch (type) {
            case V3_UserUpdateApi.TYPE_UPDATE_NICKNAME:
                account.setNickname(params.get("nickname"));
                break;
            case V3_UserUpdateApi.TYPE_UPDATE_REALNAME:
                account.setRealname(params.get("realname"));
                break;
            case V3_UserUpdateApi.TYPE_UPDATE_DRIVERNO:
                account.setDriverlicence(params.get("driverlicence"));
                break;
        }
        // Saves the edited account under its own id before the screen closes.
        account.update(account.getId());
        ToastUtils.showWithShortTime("修改成功", this);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending replies so none reaches this screen after it is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
