/*
 * Shows the user's wallet balance with recharge, withdrawal, details and auto-pay controls, and
 * shows the coupon description as one scrolling line. onCreate builds the views and API objects,
 * then fires three requests: balance, config and coupon text. Every reply comes back through the
 * shared handler, which dismisses the loading dialog and routes on msg.what. The auto-pay switch
 * only acts once the config reply has set its starting state and raised flag. The field account
 * starts from the locally cached balance and is replaced and re-cached when the server balance
 * arrives.
 */
package com.wellevex.bokexia.ui.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.vallatix.switchbutton.AuListener;
import cn.vallatix.switchbutton.SwitchButton;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_GetCouponDescriptionApi;
import com.wellevex.bokexia.api.NA_SetSwitchInfoApi;
import com.wellevex.bokexia.api.V3_GetConfigInfoApi;
import com.wellevex.bokexia.api.V3_WalletBalanceApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.ConfigInfo;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.LocalStorage;
import com.wellevex.bokexia.utils.NetWorkUtils;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.utils.ToolsUtils;
import com.wellevex.bokexia.view.BaseHeader;

import java.util.List;

/**
 * 类名称：User_MyBalanceActivity
 * 类描述：用户钱包界面
 */
public class User_MyBalanceActivity extends BaseActivity {
    private Button withdrawals; // 提现按钮
    private TextView balanceTV; // 余额
    private TextView tipsTV; // 自动支付规则入口
    private Button chargeBtn; // 充值按钮
    /**
     * Balance in yuan that the auto-pay switch checks; a value of 0 or less blocks turning
     * auto-pay on.
     */
    private double account; // 账户金额
    private SwitchButton switchButton; // 自动支付按钮
    /**
     * Request codes handed to the APIs and returned as msg.what; they must differ from each other
     * and from -1, which the handler treats as an error text.
     */
    public static final int UPDATE_AUTOPAY_STATUS_SUCCESS = 2;
    public static final int GET_BALANCE = 3;
    public static final int GET_CONFIGS = 4;
    public static final int GET_CONPON = 5;
    private LinearLayout layoutCouponInfo;
    private TextView tvCouponInfo;
    private NA_SetSwitchInfoApi setSwitchInfoApi = null; // 设置开关信息
    private V3_GetConfigInfoApi getConfigInfoApi = null; // 获取配置数据
    /**
     * Stays false until the config reply sets the switch, so that programmatic setChecked does not
     * post an update or open the recharge prompt.
     */
    private boolean flag = false; // 配置加载完成后才响应开关变化

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_act_mybalance);
        initTopBar();
        findViews();
        // findViews must run before getconfiginfo, because getConfigInfoApi is only created inside
        // findViews.
        getBalance();
        getconfiginfo();
        // 获取关于赠送抵用券的描述
        new NA_GetCouponDescriptionApi(handler, getApplication())
                .get(GET_CONPON, 4);
    }

    /**
     * 获取配置信息
     */
    private void getconfiginfo() {
        if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
            // The handler dismisses this dialog on any reply, so an earlier balance or coupon
            // reply can close it first.
            dialog = DialogUtils.getCustomDialog("加载中……", this);
            getConfigInfoApi.query(GET_CONFIGS);
        }
    }

    /**
     * 查找所有控件
     */
    private void findViews() {
        tipsTV = (TextView) findViewById(R.id.tips);
        tvCouponInfo = (TextView) findViewById(R.id.tvCouponInfo);
        layoutCouponInfo = (LinearLayout) findViewById(R.id.layoutCouponInfo);
        balanceTV = (TextView) findViewById(R.id.balanceTV);

        withdrawals = (Button) findViewById(R.id.withdrawals);
        withdrawals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showConfirmDialog(User_MyBalanceActivity.this,
                        "暂不支持提现，如有疑问，请拨打客服电话：000-00000000");
            }
        });

        // 充值按钮
        chargeBtn = (Button) findViewById(R.id.charge);
        chargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedirectUtil
                        .redirectToAccount_ChargeMoneyActivity(User_MyBalanceActivity.this);
            }
        });

        switchButton = (SwitchButton) findViewById(R.id.attentionSwitch);
        // Gates switch toggling: it returns true only with a network and a logged-in user; with a
        // network but no login it opens the login screen and refuses.
        switchButton.setAuListener(new AuListener() {
            @Override
            public boolean allow() {
                boolean allow = false;
                App app = (App) getApplication();
                if (NetWorkUtils.isNetWorkConnectedWithTips(app)) {
                    if (app.isLogin()) {
                        allow = true;
                    } else {
                        RedirectUtil.redirectToLoginActivity(User_MyBalanceActivity.this);
                    }
                }
                return allow;
            }
        });
        switchButton
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (flag) {
                            // 如果是打开，并且余额不大于0，弹出提示框引导充值后再打开
                            if (isChecked && account <= 0) {
                                // Enabling with no balance is refused: the dialog offers a
                                // recharge and the switch is forced back off.
                                DialogUtils.showMsgDialog(
                                        User_MyBalanceActivity.this,
                                        "余额不足，请先充值", "充值",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                RedirectUtil
                                                        .redirectToAccount_ChargeMoneyActivity(mContext);
                                            }
                                        });
                                buttonView.setChecked(false);
                            } else {
                                // Posts the negation of the new state, so turning the switch on
                                // sends 0; the handler then reads a returned status of 0 as
                                // auto-pay on.
                                updateAutoPayStatus(!isChecked);
                            }
                        }
                    }
                });
        setSwitchInfoApi = new NA_SetSwitchInfoApi(handler, getApplication());
        getConfigInfoApi = new V3_GetConfigInfoApi(handler, getApplication());
        // Shows the cached balance straight away; onResultSuccess overwrites it when the server
        // reply arrives.
        account = LocalStorage.balance(this);
        balanceTV.setText("¥" + account);
        tipsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(User_MyBalanceActivity.this,
                        User_AutoPayRuleActivity.class));
            }
        });
    }

    /***
     * 获取余额
     */
    private void getBalance() {
        V3_WalletBalanceApi api = new V3_WalletBalanceApi(handler, getApplication());
        api.query(GET_BALANCE);
    }

    /**
     * The parameter shadows the field flag; it is sent as 1 or 0 under the AutoPayment key, and
     * nothing is sent without a network.
     */
    private void updateAutoPayStatus(boolean flag) {
        if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
            dialog = DialogUtils.getCustomDialog("操作中……", this);
            setSwitchInfoApi.update("AutoPayment", flag ? 1 : 0,
                    UPDATE_AUTOPAY_STATUS_SUCCESS);
        }
    }

    /**
     * 初始化头部
     */
    private void initTopBar() {
        BaseHeader baseHeader = (BaseHeader) this
                .findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("我的余额");
        baseHeader.setRightText("明细");
        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

            @Override
            public void onRightBtnClick() {
                RedirectUtil.redirectToAccount_MainActivity(User_MyBalanceActivity.this);
            }

            @Override
            public void onLeftBtnClick() {
                finish();
            }
        });
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Every reply, errors included, closes whichever loading dialog is showing before it
            // is dispatched.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            switch (msg.what) {
                case -1:
                    ToastUtils.showWithShortTime(msg.obj.toString(),
                            User_MyBalanceActivity.this);
                    break;
                case GET_CONFIGS: // 获取配置信息
                    onGetConfigInfosSuccess(msg);
                    break;
                case UPDATE_AUTOPAY_STATUS_SUCCESS:
                    // The reply carries an Integer status; 0 marks auto-pay on in App, and any
                    // other value marks it off.
                    int status = (Integer) msg.obj;
                    App app = (App) getApplication();
                    app.setAutoPay(status == 0);
                    ToastUtils.showWithShortTime("自动支付已" + (status == 0 ? "打开" : "关闭"),
                            User_MyBalanceActivity.this);
                    break;
                case GET_BALANCE: // 获取余额返回
                    onResultSuccess(msg);
                    break;
                case GET_CONPON: // 获取优惠券信息
                    onGetCouponInfo(msg.obj.toString());
                    break;
            }
        }

        ;
    };

    /**
     * 获取优惠券信息
     */
    private void onGetCouponInfo(String description) {
        // The coupon row is only made visible once a description arrives.
        layoutCouponInfo.setVisibility(View.VISIBLE);
        int color = Color.parseColor("#FAA000");
        SpannableStringBuilder style = new SpannableStringBuilder(description);
        char[] descriptionArray = description.toCharArray();
        // Each character that ToolsUtils.isNumeric accepts gets its own orange span; for "送2张"
        // only index 1, the digit, is coloured.
        for (int i = 0; i < descriptionArray.length; i++) {
            if (ToolsUtils.isNumeric(descriptionArray[i] + "")) {
                style.setSpan(new ForegroundColorSpan(color), i, i + 1,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        tvCouponInfo.setText(style);
        // Marquee scrolling needs a single horizontally scrolling line; a repeat limit of -1 makes
        // it loop indefinitely.
        tvCouponInfo.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvCouponInfo.setSingleLine(true);
        tvCouponInfo.setMarqueeRepeatLimit(-1);
        tvCouponInfo.setHorizontallyScrolling(true);
    }

    private void onResultSuccess(Message msg) {
        double balance = 0;
        try {
            // If the reply does not parse, balance stays 0, and that 0 is still shown and cached
            // below.
            balance = Double.parseDouble(msg.obj.toString());
        } catch (Exception e) {
            AppLog.e(e);
        }
        account = balance;
        // The double is printed as-is, so a reply of "12" shows "¥12.0".
        balanceTV.setText(String.format("¥%s", account));
        LocalStorage.setBalance(this, balance);
    }

    /**
     * 获取配置信息成功
     */
    private void onGetConfigInfosSuccess(Message msg) {
        List<ConfigInfo> configLists = (List<ConfigInfo>) msg.obj;
        if (configLists != null) {
            // The switch state comes from whether an AutoPayment entry under Notification exists
            // in the config list, not from any value the entry holds.
            ConfigInfo configInfo = ToolsUtils.getConfigInfoByClassName(
                    configLists, "Notification", "AutoPayment");
            // The switch is set before flag becomes true, so this programmatic change is ignored
            // by the checked-change listener.
            switchButton.setChecked(configInfo != null);
            flag = true;
            ((App) getApplication()).setAutoPay(configInfo != null);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending replies so that none of them touch views after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
