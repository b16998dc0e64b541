/*
 * Common base for the app's activities. On creation it makes the status bar translucent on KitKat
 * and later, reports app start to the push agent and adds itself to App. While started, it listens
 * for an invalid-login broadcast that logs the user out and opens the login screen. Lifecycle
 * pauses and resumes go to analytics, and public helpers send named analytics events, some
 * directly and others through small private senders keyed by event id. getResources resets the
 * configuration on every call, and filter is a shared input filter that drops typed spaces.
 */
package com.wellevex.bokexia.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.WindowManager;

import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.view.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends AppCompatActivity {
    protected CustomProgressDialog dialog = null;
    /**
     * Holds this activity so the receiver and the event helpers have a context to pass.
     */
    protected FragmentActivity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // OR-ing keeps the window's existing flags while adding the translucent-status flag.
            layoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | layoutParams.flags);
        }
        mContext = this;

        // Runs on every activity creation, not only the first one.
        PushAgent.getInstance(this).onAppStart();

        App.getInstance().addActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter("com.wellevex.bokexia.invalidlogin");
        // Registered in onStart and removed in onStop, so only started activities react to the
        // broadcast. The two calls must stay paired, because unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(receiver);
        super.onStop();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.wellevex.bokexia.invalidlogin")) {
                ToastUtils.showWithShortTime("登录失效，请重新登录", context);
                App.getInstance().logout();
                RedirectUtil.redirectToLoginActivity(mContext);
                // Each started activity that receives the broadcast runs this handler; a receiving
                // context that is a MainActivity stays open, and all others finish.
                if (!(context instanceof MainActivity)) {
                    finish();
                }
            }

        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause report, so each visible period reaches analytics as a
        // resume/pause pair.
        MobclickAgent.onResume(this);
    }

    /*
     * 短信发送事件
     */
    public void onSmsEvent(String mobile, int value) {
        Map<String, String> m = new HashMap<String, String>();

        m.put("手机号", mobile);
        // The supplied number is sent as a string under "__ct__", alongside the mobile number.
        m.put("__ct__", String.valueOf(value));

        MobclickAgent.onEvent(this, "sms_send", m);
    }

    /*
     * 标记与搜索
     */
    public void onSC_MarkerAndSearchEvent(String page) {
        Map<String, String> m = new HashMap<String, String>();

        m.put("页面", page);
        // Count attributes are sent as the constant string "1", so each call reports a single
        // occurrence.
        m.put("使用次数", "1");
        MobclickAgent.onEvent(mContext, "sc_mark_spot", m);
    }

    /*
     * 记录扫码
     */
    /*
     * 记录扫码页面浏览
     */
    public void onSC_SweepRecordPageView() {
        Map<String, String> m = new HashMap<String, String>();

        m.put("页面", "扫码记录");
        m.put("曝光次数", "1");
        // The sweep-record helpers differ only in the attribute key they set; all of them report
        // the sc_scan_recoder event through onSweepRecordEvent.
        onSweepRecordEvent(m);
    }

    /**
     * 记录扫码修改按钮点击
     */
    public void onSC_SweepRecordModify() {
        Map<String, String> m = new HashMap<String, String>();

        m.put("页面", "扫码记录");
        m.put("点击修改次数", "1");
        onSweepRecordEvent(m);
    }

    /**
     * 记录扫码找车按钮点击
     */
    public void onSC_SweepRecordFind() {
        Map<String, String> m = new HashMap<String, String>();

        m.put("页面", "扫码记录");
        m.put("点击找车次数", "1");
        onSweepRecordEvent(m);
    }

    /**
     * 记录扫码完成找车按钮点击
     */
    public void onSC_SweepRecordFindFinish() {
        Map<String, String> m = new HashMap<String, String>();

        m.put("页面", "扫码记录");
        m.put("点击完成找车次数", "1");
        onSweepRecordEvent(m);
    }

    /**
     * 记录扫码下载微地图按钮点击
     */
    public void onSC_SweepRecordDownLoadMap() {
        Map<String, String> m = new HashMap<String, String>();

        m.put("页面", "扫码记录");
        m.put("下载微地图点击次数", "1");
        onSweepRecordEvent(m);
    }

    /*
     * 拍照记录
     */
    /*
     * 拍照记录页面浏览
     */
    public void onSC_TakePicturesPageView() {
        Map<String, String> m = new HashMap<String, String>();

        m.put("页面", "拍照记录");
        m.put("浏览次数", "1");
        // The photo-record helpers follow the same pattern: each sets one count key and sends
        // sc_take_pictures_record.
        onTakePicturesEvent(m);
    }

    /**
     * 拍照记录拍照按钮点击
     */
    public void onSC_TakePicturesClick() {
        Map<String, String> m = new HashMap<String, String>();

        m.put("页面", "拍照记录");
        m.put("拍照点击次数", "1");
        onTakePicturesEvent(m);
    }

    /**
     * 拍照记录重拍按钮点击
     */
    public void onSC_TakePicturesRe() {
        Map<String, String> m = new HashMap<String, String>();

        m.put("页面", "拍照记录");
        m.put("重拍点击次数", "1");
        onTakePicturesEvent(m);
    }

    /**
     * 拍照记录完成找车按钮点击
     */
    public void onSC_TakePicturesFinish() {
        Map<String, String> m = new HashMap<String, String>();

        m.put("页面", "拍照记录");
        m.put("完成找车点击次数", "1");
        onTakePicturesEvent(m);
    }

    /*
     * 扫一扫
     */
    /**
     * 扫一扫点击
     */
    public void onSC_SysClick() {
        Map<String, String> m = new HashMap<String, String>();

        m.put("扫一扫点击次数", "1");
        // The scan, light, deduction and store helpers all report under the common_qrcode event id
        // and differ only by their count key.
        onSysEvent(m);
    }

    /*
     * 开灯
     */
    /**
     * 点击开灯按钮
     */
    public void onSC_SysLight() {
        Map<String, String> m = new HashMap<String, String>();

        m.put("点击开灯次数", "1");
        onSysEvent(m);
    }

    /*
     * 抵扣
     */
    /**
     * 直接抵扣
     */
    public void onSC_SysDeduction() {
        Map<String, String> m = new HashMap<String, String>();

        m.put("抵扣次数", "1");
        onSysEvent(m);
    }

    /*
     * 领取优惠劵
     */
    /**
     * 领取优惠券
     */
    public void onCP_New() {
        // The coupon and map helpers send a bare event id with no attributes.
        MobclickAgent.onEvent(this, "coupon_new");
    }

    /**
     * 搜索优惠券
     */
    public void onCP_Search() {
        MobclickAgent.onEvent(this, "coupon_finish");
    }

    /**
     * 分享优惠券
     */
    public void onCP_Share() {
        MobclickAgent.onEvent(this, "coupon_share");
    }

    /**
     * 我的优惠券
     */
    public void onCP_CouponList() {
        MobclickAgent.onEvent(this, "my_coupon");
    }

    /*
     * 导航
     */
    /**
     * 打开地图
     */
    public void onNavi_main() {
        MobclickAgent.onEvent(this, "map_main");
    }

    public void onNavi_icon() {
        MobclickAgent.onEvent(this, "图钉点击次数");
    }

    public void onNavi_road() {
        MobclickAgent.onEvent(this, "map_road");
    }

    /**
     * 停车场细节
     */
    public void onNavi_park_detail() {
        MobclickAgent.onEvent(this, "map_park_detail");
    }

    /**
     * 去这里
     */
    public void onNavi_navi() {
        MobclickAgent.onEvent(this, "map_navi");
    }

    public void onNavi_fee() {
        MobclickAgent.onEvent(this, "map_park_fee");
    }

    /**
     * 下载微地图
     */
    public void onNavi_map_down() {
        MobclickAgent.onEvent(this, "map_down_map");
    }

    public void onNavi_map() {
        MobclickAgent.onEvent(this, "map_show_map");
    }

    /**
     * 储值
     */
    public void onSC_SysStore() {
        Map<String, String> m = new HashMap<String, String>();

        m.put("储值次数", "1");
        onSysEvent(m);
    }

    // 扫一扫事件
    private void onSysEvent(Map<String, String> m) {
        MobclickAgent.onEvent(mContext, "common_qrcode", m);
    }

    // 拍照记录事件
    private void onTakePicturesEvent(Map<String, String> m) {
        MobclickAgent.onEvent(mContext, "sc_take_pictures_record", m);
    }

    // 扫码记录事件
    private void onSweepRecordEvent(Map<String, String> m) {
        MobclickAgent.onEvent(mContext, "sc_scan_recoder", m);
    }

    public void onSearchCar(long msec) {
        Map<String, String> m = new HashMap<String, String>();

        // The elapsed time is concatenated into a string, so 250 ms is sent as "250".
        m.put("算法所花时间(毫秒)", "" + msec);
        onSearchingRoute(m);
    }

    private void onSearchingRoute(Map<String, String> m) {
        MobclickAgent.onEvent(mContext, "timeforsearchingroute", m);
    }

    /*
     * 每次获取资源时重置为默认配置，忽略系统字体缩放等设置
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // On every call, a fresh Configuration reset to defaults replaces the current one. A user
        // font scale such as 1.3 therefore goes back to 1.0, and text sizes ignore the system
        // setting; the update runs each time anything asks for resources.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    protected InputFilter filter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                int dstart, int dend) {
            // Only input whose whole source is a single space is dropped by returning "";
            // returning null keeps the input unchanged, so a pasted "a b" still goes in with its
            // space.
            if (source.equals(" ")) {
                return "";
            }
            return null;
        }
    };

}
