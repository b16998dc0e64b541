/*
 * Shows and changes the auto-pay switch. The switch starts from the cached App state.
 * V3_GetConfigInfoApi's reply then sets it from whether a Notification/AutoPayment config exists
 * and opens flag. Only after that does a user toggle go to NA_SetSwitchInfoApi. Both replies reach
 * one handler, which closes the shared dialog, toasts errors, and on a successful update stores
 * the state in App and sets RESULT_OK.
 */
package com.wellevex.bokexia.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.vallatix.switchbutton.AuListener;
import cn.vallatix.switchbutton.SwitchButton;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_SetSwitchInfoApi;
import com.wellevex.bokexia.api.V3_GetConfigInfoApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.ConfigInfo;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.NetWorkUtils;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.utils.ToolsUtils;
import com.wellevex.bokexia.view.BaseHeader;

import java.util.List;

/**
 * 类名称：User_AutoPayActivity
 * 类描述：自动支付开关界面；开关变化后结果为RESULT_OK
 */
public class User_AutoPayActivity extends BaseActivity {
    /**
     * Values the handler matches against msg.what; -1 is the error reply that carries a text.
     */
    public static final int UPDATE_AUTOPAY_STATUS_SUCCESS = 2;
    public static final int GET_CONFIGS = 4;
    private SwitchButton switchButton; // 自动支付按钮
    private NA_SetSwitchInfoApi setSwitchInfoApi = null; // 设置开关信息
    private V3_GetConfigInfoApi getConfigInfoApi = null; // 获取配置数据
    /**
     * Keeps checked changes made before the config arrives, including the setChecked in
     * onGetConfigInfosSuccess, from sending an update.
     */
    private boolean flag = false; // 配置加载完成后才响应开关变化

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_act_autopay);
        initTopBar();
        findViews();
        getconfiginfo();
    }

    /**
     * 初始化头部
     */
    private void initTopBar() {
        BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("自动支付");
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

    /**
     * 查找所有控件
     */
    private void findViews() {
        // 显示上次的状态，配置返回后更新
        switchButton = (SwitchButton) findViewById(R.id.autoPaySwitch);
        switchButton.setChecked(App.getInstance().isAutoPay());
        switchButton.setAuListener(new AuListener() {
            @Override
            public boolean allow() {
                // Starts false. Offline, the toggle is refused after NetWorkUtils shows its tip;
                // online but logged out, the login screen opens and the toggle is still refused.
                boolean allow = false;
                App app = (App) getApplication();
                if (NetWorkUtils.isNetWorkConnectedWithTips(app)) {
                    if (app.isLogin()) {
                        allow = true;
                    } else {
                        RedirectUtil.redirectToLoginActivity(User_AutoPayActivity.this);
                    }
                }
                return allow;
            }
        });
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Example: turning the switch on gives isChecked true, so
                // updateAutoPayStatus(false) sends 0.
                if (flag) {
                    // 打开发送0，关闭发送1，与User_MyBalanceActivity相同
                    updateAutoPayStatus(!isChecked);
                }
            }
        });
        // Both API objects post to the same handler; they are created once here and reused for
        // every request.
        setSwitchInfoApi = new NA_SetSwitchInfoApi(handler, getApplication());
        getConfigInfoApi = new V3_GetConfigInfoApi(handler, getApplication());

        TextView tipsTV = (TextView) findViewById(R.id.tips); // 自动支付规则入口
        tipsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(User_AutoPayActivity.this,
                        User_AutoPayRuleActivity.class));
            }
        });
    }

    /**
     * 获取配置信息
     */
    private void getconfiginfo() {
        if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
            dialog = DialogUtils.getCustomDialog("加载中……", this);
            // The reply comes back as GET_CONFIGS, which the handler routes to
            // onGetConfigInfosSuccess.
            getConfigInfoApi.query(GET_CONFIGS);
        }
    }

    /**
     * This parameter shadows the field flag; true sends 1, which means off, and false sends 0,
     * which means on.
     */
    private void updateAutoPayStatus(boolean flag) {
        if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
            dialog = DialogUtils.getCustomDialog("操作中……", this);
            // The switch is named "AutoPayment", and the reply comes back as
            // UPDATE_AUTOPAY_STATUS_SUCCESS.
            setSwitchInfoApi.update("AutoPayment", flag ? 1 : 0,
                    UPDATE_AUTOPAY_STATUS_SUCCESS);
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            switch (msg.what) {
                case -1:
                    ToastUtils.showWithShortTime(msg.obj.toString(), User_AutoPayActivity.this);
                    break;
                case GET_CONFIGS: // 获取配置信息
                    onGetConfigInfosSuccess(msg);
                    break;
                // On success the handler reads msg.obj as an Integer status and saves it in App
                // before the toast, so other screens see the new state.
                case UPDATE_AUTOPAY_STATUS_SUCCESS:
                    // 0为打开
                    int status = (Integer) msg.obj;
                    ((App) getApplication()).setAutoPay(status == 0);
                    ToastUtils.showWithShortTime("自动支付已" + (status == 0 ? "打开" : "关闭"),
                            User_AutoPayActivity.this);
                    // 通知打开本界面的页面刷新
                    setResult(RESULT_OK);
                    break;
            }
        }
    };

    /**
     * 获取配置信息成功
     */
    private void onGetConfigInfosSuccess(Message msg) {
        // 存在Notification/AutoPayment配置即为开启
        List<ConfigInfo> configLists = (List<ConfigInfo>) msg.obj;
        // A null list leaves the switch at the cached state and flag false, so later toggles are
        // not sent.
        if (configLists != null) {
            ConfigInfo configInfo = ToolsUtils.getConfigInfoByClassName(
                    configLists, "Notification", "AutoPayment");
            // Runs while flag is still false, so if this change reaches the checked listener, no
            // update goes out; flag opens on the next line.
            switchButton.setChecked(configInfo != null);
            flag = true;
            ((App) getApplication()).setAutoPay(configInfo != null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending replies so none touches the switch after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
