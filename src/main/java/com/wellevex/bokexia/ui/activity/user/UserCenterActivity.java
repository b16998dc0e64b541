/*
 * A user center screen that shows the signed-in account's avatar, nickname, wallet balance,
 * auto-pay state and unread message count, and opens other screens when its rows are tapped.
 * onCreate caches the account, inflates the layout and wires the views. onStart registers the
 * new-message receiver, recounts unread messages, and then either loads the profile and starts the
 * balance and config queries or sends the user to login when the private key is empty. Both
 * queries answer through the shared Handler, and scrolling fades in the top bar background.
 */
package com.wellevex.bokexia.ui.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.V3_GetConfigInfoApi;
import com.wellevex.bokexia.api.V3_WalletBalanceApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.message.UserMessage;
import com.wellevex.bokexia.model.Account;
import com.wellevex.bokexia.model.ConfigInfo;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.LocalStorage;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.utils.ToolsUtils;
import com.wellevex.bokexia.view.scroll.ObservableScrollView;
import com.wellevex.bokexia.view.scroll.ObservableScrollViewCallbacks;
import com.wellevex.bokexia.view.scroll.ScrollState;
import com.wellevex.bokexia.view.scroll.ScrollUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 用户中心
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener,ObservableScrollViewCallbacks
{
    /**
     * Message code for the config query. It is passed to V3_GetConfigInfoApi.query and matched in
     * the handler, so it must stay distinct from 1 and -1, which carry balance results and errors.
     */
    public static final int GET_CONFIGS = 4;

    /* 返回按钮 */
    private ImageView btnReturn;
    /* 用户头像 */
    private ImageView ivAvatar;
    /* 用户姓名 */
    private TextView tvLogin;
    /* 自动支付状态文本 */
    private TextView tvAutoStatus;
    /* 其他优惠券标签 */
    private TextView tvCouponLabel;
    /* 其他消息标签 */
    private TextView tvMessageLabel;
    /* 用户信息 */
    private LinearLayout layoutUserInfo;
    /* 我的账户 */
    private LinearLayout layoutBalance;
    /* 我的自动支付 */
    private LinearLayout layoutAutoPay;
    /* 我的优惠券 */
    private LinearLayout layoutCoupon;
    private TextView tvMoneyNum;
    /**
     * Re-read from App in onCreate, onStart and showMessageAmount, so each use reflects the
     * current session rather than the one at creation.
     */
    private Account account = null;
    /* 车辆管理 */
    private LinearLayout layoutCarManage;
    // 地图中停车点管理界面
    private LinearLayout layoutMapManage;
    // 消息
    private LinearLayout layoutMessage;
    // 设置
    private LinearLayout layoutSetting;

    private RelativeLayout layoutTop;
    private ObservableScrollView scrollView;
    /**
     * Scroll distance in pixels, taken from bar_height, over which the header goes from fully
     * transparent to fully opaque.
     */
    private int mParallaxImageHeight;

    /* 广播接收者 */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent.getAction().equals("com.wellevex.bokexia.newmessage"))
                {
                    // Recounts unread messages from the local database, so the label updates while
                    // the screen is visible.
                    showMessageAmount();
                }
            }
        };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        account = ((App)this.getApplication()).getAccount();
        setContentView(R.layout.user_act_center);
        findViews();
        setListeners();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Hides the coupon label when the stored coupon count is 0. The auto-pay text comes from
        // the cached App flag until the config reply in the handler overwrites it.
        tvCouponLabel.setVisibility(LocalStorage.couponAccount(this) == 0 ? View.GONE : View.VISIBLE);
        tvAutoStatus.setText(App.getInstance().isAutoPay() ? "开启" : "关闭");

    }

    @Override
    protected void onStart()
    {

        super.onStart();

        // 注册广播接收者
        IntentFilter intentFilter = new IntentFilter("com.wellevex.bokexia.newmessage");
        // Registered here and unregistered in onStop so the calls stay paired. Broadcasts sent
        // while stopped are missed, but the showMessageAmount call below recounts on every start.
        registerReceiver(broadcastReceiver, intentFilter);

        showMessageAmount();

        account = ((App)this.getApplication()).getAccount();
        // An account with an empty private key counts as logged out and takes the else branch.
        if (account != null && !account.getPrivatekey().equals(""))
        {
            if (!TextUtils.isEmpty(account.getImg()))
            {
                // Picasso shows the default avatar while loading and on failure. When the image
                // URL is empty, no load is made and the layout's own image stays.
                Picasso.with(this).load(account.getImg()).placeholder(R.drawable.ic_avatar).error(R.drawable.ic_avatar)
                        .into(ivAvatar);
            }
            tvLogin.setText(account.getNickname());
            // Also fires the config query, so both replies arrive through the handler.
            getBalance();

        }
        else
        {
            RedirectUtil.redirectToLoginActivity(this);
            // Finishing means backing out of the login screen does not land on this screen without
            // an account.
            this.finish();

        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        if (broadcastReceiver != null)
        {
            unregisterReceiver(broadcastReceiver);
        }
    }

    private LinearLayout layoutMonthlyRent;

    /**
     * 
     * 范围：私有  
     * 描述: 初始化控件 
     *
     */
    private void findViews()
    {

        layoutMonthlyRent = (LinearLayout)findViewById(R.id.layoutMonthlyRent);

        btnReturn = (ImageView)findViewById(R.id.btnReturn);
        ivAvatar = (ImageView)findViewById(R.id.ivAvatar);
        tvLogin = (TextView)findViewById(R.id.tvLogin);
        tvAutoStatus = (TextView)findViewById(R.id.tvAutoStatus);
        layoutUserInfo = (LinearLayout)findViewById(R.id.layoutUserInfo);
        layoutBalance = (LinearLayout)findViewById(R.id.layoutBalance);
        layoutAutoPay = (LinearLayout)findViewById(R.id.layoutAutoPay);
        layoutCoupon = (LinearLayout)findViewById(R.id.layoutCoupon);
        tvMoneyNum = (TextView)findViewById(R.id.tvMoneyNum);
        layoutCarManage = (LinearLayout)findViewById(R.id.layoutCarManage);
        layoutMapManage = (LinearLayout)findViewById(R.id.layoutMapManage);
        layoutMessage = (LinearLayout)findViewById(R.id.layoutMessage);
        layoutSetting = (LinearLayout)findViewById(R.id.layoutSetting);
        tvCouponLabel = (TextView)findViewById(R.id.tvCouponLabel);
        tvMessageLabel = (TextView)findViewById(R.id.tvMessageLabel);
        // Shows the last stored balance at once. onResultSuccess replaces it when the network
        // reply arrives.
        tvMoneyNum.setText(LocalStorage.balance(this) + " 元");

        layoutTop = (RelativeLayout)findViewById(R.id.layoutTop);
        scrollView = (ObservableScrollView)findViewById(R.id.scrollView);
        scrollView.setScrollViewCallbacks(this);

        // Alpha 0 makes the header start fully transparent. onScrollChanged raises the alpha as
        // the content scrolls.
        layoutTop.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.header_bg)));
        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.bar_height);
    }

    private V3_WalletBalanceApi walletBalanceApi;

    /**
     * 
     * 范围：私有  
     * 描述: 获取余额
     *
     */
    private void getBalance()
    {
        // The balance API is created once and reused on later starts. The config API below is
        // created anew on every call.
        if (walletBalanceApi == null)
        {
            walletBalanceApi = new V3_WalletBalanceApi(handler, this.getApplication());

        }
        walletBalanceApi.query();
        new V3_GetConfigInfoApi(handler, this.getApplication()).query(GET_CONFIGS);
    }

    private Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                // Dispatch by code: 1 carries the balance string, -1 an error text to toast, and
                // GET_CONFIGS a config list.
                switch (msg.what)
                {
                case 1:
                    onResultSuccess(msg);
                    break;
                case -1:
                    ToastUtils.showWithShortTime(msg.obj.toString(), UserCenterActivity.this);
                    break;
                case GET_CONFIGS:
                    List<ConfigInfo> configLists = (List<ConfigInfo>)msg.obj;
                    if (configLists != null)
                        {
                        // Auto-pay counts as on exactly when a ConfigInfo for
                        // "Notification"/"AutoPayment" is found. The App flag is updated as well,
                        // so onResume shows the same state on return.
                        ConfigInfo configInfo = ToolsUtils.getConfigInfoByClassName(configLists, "Notification",
                                "AutoPayment");
                        tvAutoStatus.setText(configInfo != null ? "开启" : "关闭");
                        ((App)getApplication()).setAutoPay(configInfo != null);
                        }
                    break;

                default:
                    break;

                }

            }
        };

    /**
     * 
     * 范围：私有  
     * 描述: 获取余额后更新界面 
     * @param msg
     *
     */
    private void onResultSuccess(Message msg)
    {
        // If parsing fails, the error is logged and 0.0 is both shown and stored. For example, a
        // reply of "12.5" shows "12.5 元", and "12" shows "12.0 元" because a double is
        // concatenated.
        double balance = 0d;
        try
        {
            balance = Double.parseDouble(msg.obj.toString());
        }
        catch (Exception e)
        {
            AppLog.e(e);
        }
        tvMoneyNum.setText(balance + " 元");
        LocalStorage.setBalance(this, balance);
    }

    private void setListeners()
    {
        btnReturn.setOnClickListener(this);
        layoutUserInfo.setOnClickListener(this);
        layoutBalance.setOnClickListener(this);
        layoutAutoPay.setOnClickListener(this);
        layoutCoupon.setOnClickListener(this);
        layoutCarManage.setOnClickListener(this);
        layoutMonthlyRent.setOnClickListener(this);
        layoutMapManage.setOnClickListener(this);
        layoutMessage.setOnClickListener(this);
        layoutSetting.setOnClickListener(this);

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btnReturn:
            finish();
            break;
        case R.id.layoutCoupon:
            RedirectUtil.redirectToUser_CouponActivity(this);
            break;
        case R.id.layoutHeadAndName:
            RedirectUtil.redirectToUser_UserinfoActivity(this);
            break;
        case R.id.layoutUserInfo:
            RedirectUtil.redirectToUser_UserinfoActivity(this);
            break;
        case R.id.layoutBalance:
            RedirectUtil.redirectToUser_MyBalanceActivity(this);
            break;
        case R.id.layoutAutoPay:
            RedirectUtil.redirectToUser_AutoPayActivity(this);
            break;
        case R.id.layoutCarManage:
            RedirectUtil.redirectToUser_CarManagementActivity(this);
            break;
        case R.id.layoutMonthlyRent:
            RedirectUtil.redirectToMonthly_MainActivity(this);
            break;
        case R.id.layoutMapManage:
            RedirectUtil.redirectToUser_MapManagementActivity(this);
            break;
        case R.id.layoutMessage:
            RedirectUtil.redirectToMessageActivity(this);
            break;
        case R.id.layoutSetting:
            RedirectUtil.redirectToUser_SettingActivity(this);
            break;

        default:
            break;
        }
    }

    /**
     * 
     * 范围：私有  
     * 描述: 显示消息数目 
     *
     */
    private void showMessageAmount()
    {
        account = ((App)this.getApplication()).getAccount();
        if (account != null && !TextUtils.isEmpty(account.getPrivatekey()))
        {
            // Unread means not viewed, shown, and owned by this user's private key. The key is
            // bound to the ? placeholder rather than pasted into the clause.
            String where = "viewed=0 and show=1 and userid=?";
            List<UserMessage> messagesTemp = DataSupport.where(where, account.getPrivatekey()).find(UserMessage.class);
            // With three matches the label reads "3条新消息". INVISIBLE keeps the label's space in the
            // layout. Without an account the label is left unchanged.
            if (messagesTemp != null && messagesTemp.size() != 0)
            {
                tvMessageLabel.setVisibility(View.VISIBLE);
                tvMessageLabel.setText(messagesTemp.size() + "条新消息");
            }
            else
            {
                tvMessageLabel.setVisibility(View.INVISIBLE);

            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Reapplies the header alpha for the restored scroll position; otherwise the header would
        // stay at the transparent value set in findViews.
        onScrollChanged(scrollView.getCurrentScrollY(), false, false);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging)
    {
        int baseColor = getResources().getColor(R.color.header_bg);
        // Example: with a 150 px bar, scrollY 75 gives alpha 0.5 and scrollY 300 gives min(1, 2) =
        // 1, so the header stays opaque past one bar height.
        float alpha = Math.min(1, (float)scrollY / mParallaxImageHeight);
        layoutTop.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
    }

    @Override
    public void onDownMotionEvent()
    {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState)
    {
    }

}
