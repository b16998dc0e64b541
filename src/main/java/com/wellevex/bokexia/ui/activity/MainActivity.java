/*
 * Serves as the home screen: it shows the date, weather, banner slideshow, car-photo panel and a
 * row of feature shortcuts that each open another activity. onCreate binds the views, sizes the
 * slideshow and wires the clicks to this activity, then starts MessageService. onStart registers
 * the car-location receiver and, for a logged-in user, starts one location fix. That fix launches
 * the weather and banner requests, whose results come back through the handler by message code.
 * Each onResume redraws the account badge and chooses between the stored car photo and the search
 * button.
 */
package com.wellevex.bokexia.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_GetBannerApi;
import com.wellevex.bokexia.api.NA_GetWeatherApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.message.MessageService;
import com.wellevex.bokexia.message.UserMessage;
import com.wellevex.bokexia.model.Account;
import com.wellevex.bokexia.model.BannerInfo;
import com.wellevex.bokexia.model.WeatherData;
import com.wellevex.bokexia.service.LocationService;
import com.wellevex.bokexia.utils.DateHelper;
import com.wellevex.bokexia.utils.LocalStorage;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.view.SlideShowView;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * One onClick handles the home views and the popup menu rows, so the popup rows' ids must stay
 * distinct from the home view ids.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    // 我的停车 - 更多
    private ImageView myWellevexImg, moreImg;
    // 天气描述
    private TextView weatherDescTv;
    // 当日温度
    private TextView temperatureTv;
    // 当前日期
    private TextView dateTv;

    // 底部操作列表
    private View lockerManagementImg, main_park, mainPay, main_rent, main_search;
    //爱车位置、拍照按钮
    private View mainSearchImg;
    private TextView carLocationTv;
    private ImageView carLocationImg;
    // 轮播画图
    private SlideShowView slideShowView;
    // 轮播上滑窗口
    private View tips;
    private PushAgent mPushAgent;
    private boolean hasRegisterUmeng = false;

    /**
     * Re-read from App in showBadge on every resume, so it follows logins that happen on other
     * screens.
     */
    private Account user;
    private LocationService locService;

    /**
     * Null until the first tap on the more button, then kept and reused.
     */
    private PopupWindow popupWindow;

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;

    // 爱车位置更新的广播通知
    private BroadcastReceiver carReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Calls onResume directly so the badge and car-photo panel pick up the newly stored
            // location photo without the screen being reopened.
            if (intent.getAction().equals("com.wellevex.bokexia.carlocation"))
                onResume();
        }
    };
    private RelativeLayout locationRl;
    private RelativeLayout photoRl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        user = App.getInstance().getAccount();

        findViews();

        setListeners();

        startService();
    }

    /**
     * Message codes that let the handler tell a weather result from a banner result; GET_BANNER is
     * also passed to the banner request.
     */
    private static final int GET_WEATHER = 1;
    private static final int GET_BANNER = 2;

    /**
     * Created on the main thread during activity construction, so handleMessage runs there and may
     * touch views; msg.obj must match the type each code is cast to.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GET_WEATHER) {
                updateWeatherViews((WeatherData) msg.obj);
            } else if (msg.what == GET_BANNER) {
                slideShowView.update((List<BannerInfo>) msg.obj);
            }
        }
    };

    // The first position fetches the weather and the banners for it; the requests are signed, so
    // this runs each time home shows with a user logged in.
    private BDLocationListener locListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Unregistering and stopping before the requests means only the first fix of each
            // start triggers them, however many fixes the service delivers.
            locService.unregisterListener(this);
            locService.stop();
            new NA_GetWeatherApi(handler, getApplication(), location).getData();
            new NA_GetBannerApi(handler, getApplication()).get(GET_BANNER, location);
        }
    };

    private void startLocation() {
        locService = App.getInstance().locationService;
        locService.registerListener(locListener);
        locService.start();
    }

    private void findViews() {
        // 获取控件
        myWellevexImg = (ImageView) findViewById(R.id.myWellevex);
        moreImg = (ImageView) findViewById(R.id.more);
        weatherDescTv = (TextView) findViewById(R.id.weaterDesc);

        temperatureTv = (TextView) findViewById(R.id.temperature);

        dateTv = (TextView) findViewById(R.id.date);
        // The date and limit text are set once at creation and are not refreshed on resume.
        dateTv.setText(DateHelper.getCurrentDate());

        TextView limits = (TextView) findViewById(R.id.limits);
        limits.setText(DateHelper.getCurrentLimit());

        lockerManagementImg = findViewById(R.id.lockerManagement);
        main_park = findViewById(R.id.main_park);
        mainPay = findViewById(R.id.mainPay);
        main_rent = findViewById(R.id.main_rent);
        main_search = findViewById(R.id.main_search);

        //爱车位置、拍照按钮
        mainSearchImg = findViewById(R.id.main_search_img);

        // 轮播画报
        slideShowView = (SlideShowView) findViewById(R.id.sideShowView);
        tips = findViewById(R.id.tips);
        //非活动中提示文字显示位置及拍照显示的容器
        locationRl = (RelativeLayout) findViewById(R.id.main_search_location_rl);
        photoRl = (RelativeLayout) findViewById(R.id.main_search_photo_rl);
        carLocationTv = (TextView) findViewById(R.id.main_search_location);
        carLocationImg = (ImageView) findViewById(R.id.main_search_photo);

        customScale();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerMessageBroadCast();
        // Without a login no fix is requested, so the weather and banner views keep their layout
        // contents.
        if (App.getInstance().isLogin()) startLocation();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a "logout" extra that is true has any effect: it finishes this screen. Any other
        // new intent is ignored.
        boolean logout = intent.getBooleanExtra("logout", false);
        if (logout) {
            finish();
        }
    }

    private void registerMessageBroadCast() {
        // register car location broad cast
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.wellevex.bokexia.carlocation");
        registerReceiver(carReceiver, mFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so the receiver is live only between onStart and
        // onStop.
        if (null != carReceiver) {
            unregisterReceiver(carReceiver);
        }
    }

    private void startService() {
        // start message service
        Intent intent = new Intent(this, MessageService.class);
        startService(intent);
    }

    private void customScale() {
        // 获取屏幕宽度
        WindowManager wm = this.getWindowManager();

        // The slide height keeps a 72:48 ratio rounded to the nearest pixel. Width 1080 gives
        // 720.5 and then 720; width 1000 gives 667.17 and then 667. The tips view gets the same
        // params object, so it gets the same size.
        int width = wm.getDefaultDisplay().getWidth();
        // 这里的比例为宽:高=72:48
        int slideHeight = (int) (width * 48 / 72f + 0.5);
        ViewGroup.LayoutParams params = slideShowView.getLayoutParams();
        params.width = width;
        params.height = slideHeight;
        slideShowView.setLayoutParams(params);
        tips.setLayoutParams(params);
    }

    private void setListeners() {
        // 菜单
        moreImg.setOnClickListener(this);

        // 个人中心
        myWellevexImg.setOnClickListener(this);

        // 底部功能项
        lockerManagementImg.setOnClickListener(this);
        main_park.setOnClickListener(this);
        mainPay.setOnClickListener(this);
        main_rent.setOnClickListener(this);
        main_search.setOnClickListener(this);
    }

    private void updateWeatherViews(WeatherData weatherData) {
        // 天气、气温赋值
        if (null != weatherData) {
            // DateHelper.isDay picks the day or the night description from the same WeatherData.
            if (DateHelper.isDay()) {
                weatherDescTv.setText(weatherData.getDay2());
            } else {
                weatherDescTv.setText(weatherData.getNight2());
            }

            // The range is written only when both bounds are present; for example night "12" and
            // day "20" give "12℃~20℃". Otherwise the earlier text stays.
            if (!TextUtils.isEmpty(weatherData.getNight1())
                    && !TextUtils.isEmpty(weatherData.getDay1())) {
                temperatureTv.setText(weatherData.getNight1() + "℃" + "~"
                        + weatherData.getDay1() + "℃");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 关于
            case R.id.lockerManagement:
                onClickLockerManagement();
                break;

            // 车险信息
            case R.id.main_rent:
                onClickRent();
                break;

            // 马上停车
            case R.id.main_park:
                onClickMainPark();
                break;
            //本地拍照
            case R.id.main_search:
                onClickMainSearch();
                break;
            // 支付
            case R.id.mainPay:
                onClickPay();
                break;

            // 我的僖会
            case R.id.myWellevex:
                onClickMyWellevex();
                break;

            // 点击菜单
            case R.id.more:
                showPopupWindow(v);
                break;
            // These rows get this listener only in showPopupWindow, and they can be clicked only
            // while the popup is showing, so popupWindow is set when they are dismissed here.
            case R.id.antiTheftLt:
                onClickAntiTheft();
                popupWindow.dismiss();
                break;
            case R.id.sysLt:
                onClickSys();
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    private void onClickMainSearch() {
        RedirectUtil.toPhotoActivity(this);
    }

    private void onClickSys() {
        onSC_SysClick();
        RedirectUtil.redirectToQRcodeActivity(this);
    }

    private void onClickRent() {
        startActivity(new Intent(MainActivity.this, Main_InsuranceActivity.class));
    }

    private void onClickPay() {
        RedirectUtil.redirectToPayActivity(this);
    }

    /**
     * 我的僖会
     */
    private void onClickMyWellevex() {
        RedirectUtil.redirectToUserCenterActivity(this);
    }

    private void onClickLockerManagement() {
        startActivity(new Intent(MainActivity.this, Main_AboutActivity.class));
    }

    /**
     * 马上停车
     */
    private void onClickMainPark() {
        RedirectUtil.redirectToMainParkActivity(this);
    }

    private void onClickAntiTheft() {
        RedirectUtil.redirectToAntiTheftActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Double-press exit. A press at t=10000 with mExitTime 0 is 10000 > 2000 apart, so it
            // shows the toast, stores 10000 and consumes the event. A press at 11500 is 1500
            // apart, so it finishes the activity.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this, "再按一次返回键退出程序", Toast.LENGTH_SHORT)
                        .show();
                mExitTime = System.currentTimeMillis();
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The Umeng analytics pause and resume calls are paired across onPause and onResume to
        // time this page.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        showBadge();
        if (!TextUtils.isEmpty(LocalStorage.locationPhoto(this))) {
            mainSearchImg.setVisibility(View.GONE);
            locationRl.setVisibility(View.GONE);
            photoRl.setVisibility(View.VISIBLE);
            Picasso.with(this).load("file://" + LocalStorage.locationPhoto(this)).into(carLocationImg);
        } else {
            mainSearchImg.setVisibility(View.VISIBLE);
            locationRl.setVisibility(View.GONE);
            photoRl.setVisibility(View.GONE);
        }
    }

    private void showBadge() {
        user = App.getInstance().getAccount();
        if (App.getInstance().isLogin()) {
            List<UserMessage> messagesTemp = null;
            // Matches this user's UserMessage rows with viewed=0 and show=1. The badge icon shows
            // if any such row exists or the stored coupon count is above zero. When nobody is
            // logged in, the icon is left as it was.
            String where = "viewed=0 and show=1 and userid=" + user.getPrivatekey();
            messagesTemp = DataSupport.where(where).find(UserMessage.class);
            boolean show = false;
            if (LocalStorage.couponAccount(this) > 0
                    || (messagesTemp != null && messagesTemp.size() > 0)) {
                show = true;
            }

            myWellevexImg
                    .setImageResource(show ? R.drawable.main_myepark_badge
                            : R.drawable.main_myepark);
        }
    }


    private void showPopupWindow(View v) {
        // Built once. The focusable flag lets the popup take key events, and the background
        // drawable lets outside taps and the back key dismiss it.
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(
                    R.layout.popwin_main, null);

            View antiTheftLt = contentView.findViewById(R.id.antiTheftLt);
            View sysLt = contentView.findViewById(R.id.sysLt);

            antiTheftLt.setOnClickListener(this);
            sysLt.setOnClickListener(this);

            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Restores the normal icon, undoing the pressed icon set after each show, however the
            // popup is dismissed.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    moreImg.setImageResource(R.drawable.main_sm_more);
                }
            });
        }

        // Anchors the popup under the tapped more button each time it is shown.
        popupWindow.showAsDropDown(v);

        moreImg.setImageResource(R.drawable.main_more_pressed);
    }

}
