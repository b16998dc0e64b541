/*
 * Routes the app between its screens. Each public method builds an explicit Intent for one
 * activity class, may attach extras, and hands it to executeRedirect or to one of the redirect
 * overloads, which call Context.startActivity. Many entry points first ask isLogin, which reads
 * the Account kept on the App application object, and open the login page in place of the
 * requested one when that check fails. Data reaches the target mostly as intent extras or a
 * Bundle, but the add-vehicle helper parks its list on App instead. redirectByMessage turns a
 * message's transfer field into either a numbered screen or a web page.
 */
package com.wellevex.bokexia.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.Account;
import com.wellevex.bokexia.model.GiftInfo;
import com.wellevex.bokexia.model.MonthTimeForSale;
import com.wellevex.bokexia.model.PayForParkingModel;
import com.wellevex.bokexia.ui.activity.Account_ChargeMoneyActivity;
import com.wellevex.bokexia.ui.activity.Account_MainActivity;
import com.wellevex.bokexia.ui.activity.MainActivity;
import com.wellevex.bokexia.ui.activity.ParkMap_MainActivity;
import com.wellevex.bokexia.ui.activity.ble.Ble_AddActivity;
import com.wellevex.bokexia.ui.activity.ble.LockerMainActivity;
import com.wellevex.bokexia.ui.activity.message.MessageActivity;
import com.wellevex.bokexia.ui.activity.message.Message_SettingActivity;
import com.wellevex.bokexia.ui.activity.monthly.MonthlyTime_BuyActivity;
import com.wellevex.bokexia.ui.activity.monthly.MonthlyTime_MainActivity;
import com.wellevex.bokexia.ui.activity.monthly.Monthly_MainActivity;
import com.wellevex.bokexia.ui.activity.monthly.Monthly_SettingActivity;
import com.wellevex.bokexia.ui.activity.pay.Coupon_GiftActivity;
import com.wellevex.bokexia.ui.activity.pay.Pay_ParkingActivity;
import com.wellevex.bokexia.ui.activity.pay.Pay_PayWayActivity;
import com.wellevex.bokexia.ui.activity.pay.Pay_SuccessActivity;
import com.wellevex.bokexia.ui.activity.qrcode.QRcodeActivity;
import com.wellevex.bokexia.ui.activity.search.LS_LocationActivity;
import com.wellevex.bokexia.ui.activity.search.LS_SearchCarActivity;
import com.wellevex.bokexia.ui.activity.search.Search_CarMainActivity;
import com.wellevex.bokexia.ui.activity.search.Search_LocationMainActivity;
import com.wellevex.bokexia.ui.activity.search.Search_LocationPhotoActivity;
import com.wellevex.bokexia.ui.activity.sys.AntiTheft_IdentityActivity;
import com.wellevex.bokexia.ui.activity.sys.AntiTheft_MainActivity;
import com.wellevex.bokexia.ui.activity.sys.AntiTheft_SettingActivity;
import com.wellevex.bokexia.ui.activity.sys.LoginActivity;
import com.wellevex.bokexia.ui.activity.sys.Login_AddVehicleActivity;
import com.wellevex.bokexia.ui.activity.sys.SplashActivity;
import com.wellevex.bokexia.ui.activity.sys.VehicleNo_GetbackActivity;
import com.wellevex.bokexia.ui.activity.sys.VehicleNo_GetbackMainActivity;
import com.wellevex.bokexia.ui.activity.sys.WebBrower;
import com.wellevex.bokexia.ui.activity.user.UserCenterActivity;
import com.wellevex.bokexia.ui.activity.user.User_AddVehicleActivity;
import com.wellevex.bokexia.ui.activity.user.User_AutoPayActivity;
import com.wellevex.bokexia.ui.activity.user.User_CarManagementActivity;
import com.wellevex.bokexia.ui.activity.user.User_ChangeVehicleInfoActivity;
import com.wellevex.bokexia.ui.activity.user.User_CouponActivity;
import com.wellevex.bokexia.ui.activity.user.User_InfoSettingActivity;
import com.wellevex.bokexia.ui.activity.user.User_MapManagementActivity;
import com.wellevex.bokexia.ui.activity.user.User_MyBalanceActivity;
import com.wellevex.bokexia.ui.activity.user.User_RebindMobileActivity;
import com.wellevex.bokexia.ui.activity.user.User_SettingActivity;
import com.wellevex.bokexia.ui.activity.user.User_UserInfoActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

//入口跳转代码入门
public class RedirectUtil {

    // 【场景服务】-【定位找车】主页面
    public static void toLS_SearchCarActivity(Context context) {
        // This is the login gate used by this and most screens below. When isLogin is false, the
        // user lands on LoginActivity and the intent for the requested screen is never built, so
        // that screen is not opened at all.
        if(!isLogin(context)){
            redirectToLoginActivity(context);
        }else{
            // LS_SearchCarActivity is a different screen from the Search_CarMainActivity opened by
            // redirectToSearchCarMainActivity, although both helpers carry the same section label.
            Intent intent=new Intent(context, LS_SearchCarActivity.class);
            executeRedirect(context, intent);
        }
    }
    //图片
    public static void toLocationMainActivity(Context context) {
        if(!isLogin(context)){
            redirectToLoginActivity(context);
        }else{
            Intent intent=new Intent(context, Search_LocationMainActivity.class);
            executeRedirect(context, intent);
        }
    }
    //图片页面
    public static void toPhotoActivity(Context context) {
        if(!isLogin(context)){
            redirectToLoginActivity(context);
        }else{
            Intent intent=new Intent(context, Search_LocationPhotoActivity.class);
            executeRedirect(context, intent);
        }
    }

    public static void toLS_LocationActivity(Context context) {
        if(!isLogin(context)){
            redirectToLoginActivity(context);
        }else{
            Intent intent=new Intent(context, LS_LocationActivity.class);
            executeRedirect(context, intent);
        }
    }

    // 【场景服务】-【定位找车】主页面
    public static void redirectToSearchCarMainActivity(Context context) {
        if(!isLogin(context)){
            redirectToLoginActivity(context);
        }else{
            Intent intent=new Intent(context, Search_CarMainActivity.class);
            executeRedirect(context, intent);
        }
    }
    // 网页浏览
    public static void redirectToWebBrower(Context context, String title, String url) {
        // There is no login check here. The page title and address travel as the "title" and "url"
        // string extras, and redirectByMessage also comes here for web links.
        Intent intent = new Intent(context, WebBrower.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);

        executeRedirect(context, intent);
    }

    // 二维码 主页面
    public static void redirectToQRcodeActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            Intent intent = new Intent(context, QRcodeActivity.class);
            executeRedirect(context, intent);
        }
    }

    // 【用户中心】-【我的余额】主页面
    public static void redirectToUser_MyBalanceActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            Intent intent = new Intent(context, User_MyBalanceActivity.class);
            executeRedirect(context, intent);
        }
    }

    // 【用户中心】-【自动支付】主页面
    public static void redirectToUser_AutoPayActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            Intent intent = new Intent(context, User_AutoPayActivity.class);
            executeRedirect(context, intent);
        }
    }

    //优惠券界面
    public static void redirectToUser_CouponActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            Intent intent = new Intent(context, User_CouponActivity.class);
            executeRedirect(context, intent);
        }

    }

    // 【开始页面】主页面
    public static void redirectToSplashActivity(Context context) {
        // Several helpers, starting here, skip the login gate and open their screen
        // unconditionally.
        Intent intent = new Intent(context, SplashActivity.class);
        executeRedirect(context, intent);
    }

    // 【月租自动延期】主页面
    public static void redirectToMonthly_SettingActivity(Context context) {
        Intent intent = new Intent(context, Monthly_SettingActivity.class);
        executeRedirect(context, intent);
    }

    // 【车牌找回】-【填写车牌信息】主页面
    public static void redirectToUser_ChangeVechicleInfoActivity(Context context, String vechilceno) {
        Intent intent = new Intent(context, User_ChangeVehicleInfoActivity.class);
        // The extra key keeps the spelling "vechilceno"; the receiving screen sees the value only
        // under that exact key.
        intent.putExtra("vechilceno", vechilceno);

        executeRedirect(context, intent);
    }

    // 【用户中心】-【更换手机】主页面
    public static void redirectToUser_RebindMobileActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            Intent intent = new Intent(context, User_RebindMobileActivity.class);
            executeRedirect(context, intent);
        }

    }

    // 【消息设置】主页面
    public static void redirectToMessage_SettingActivity(Context context) {
        Intent intent = new Intent(context, Message_SettingActivity.class);
        executeRedirect(context, intent);
    }
    //消息栏
    // 【消息中心】主页面
    public static void redirectToMessageActivity(Context context) {
        // Unlike the other helpers, this one catches any exception thrown while checking login or
        // starting the activity and only logs its message. A failure here leaves the user where
        // they are instead of propagating to the caller.
        try {
            if (!isLogin(context)) {
                redirectToLoginActivity(context);
            } else {
                Intent intent = new Intent(context, MessageActivity.class);
                executeRedirect(context, intent);
            }
        }catch (Exception e){
            AppLog.e(e.getMessage());
        }
    }

    // 【我的月租车】主页面
    public static void redirectToMonthly_MainActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            Intent intent = new Intent(context, Monthly_MainActivity.class);
            executeRedirect(context, intent);
        }

    }

    // 【计费收费】-【计费缴费】主页面
    public static void redirectToPayActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            Intent intent = new Intent(context, Pay_ParkingActivity.class);
            executeRedirect(context, intent);
        }


    }

    // 【用户中心】-【设置】主页面
    public static void redirectToUser_SettingActivity(Context context) {
        Intent intent = new Intent(context, User_SettingActivity.class);
        executeRedirect(context, intent);
        }

    // 【车主闸】-【我的账户】-【账户管理】主页面
    public static void redirectToAccount_MainActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            Intent intent = new Intent(context, Account_MainActivity.class);
            executeRedirect(context, intent);
        }
    }

    // 【车牌找回】主页面
    public static void redirectToVehicleNo_GetbackMainActivity(Context context, String vehicleNo) {
        Intent intent = new Intent(context, VehicleNo_GetbackMainActivity.class);
        // Both getback helpers pass the plate under "vehicleNo", a different key from the
        // "vechilceno" used for the change-info screen.
        intent.putExtra("vehicleNo", vehicleNo);
        executeRedirect(context, intent);
    }

    // 【车牌找回】-【车牌申请找回】主页面
    public static void redirectToVehicleNo_GetbackActivity(Context context, String vehicleNo) {
        Intent intent = new Intent(context, VehicleNo_GetbackActivity.class);
        intent.putExtra("vehicleNo", vehicleNo);

        executeRedirect(context, intent);
    }

    // 【绑定车牌】-【车辆管理】-【增加车牌】主页面
    public static void redirectToUser_AddVechicleActivity(Context context, ArrayList<HashMap<String, Object>> listItem) {
        Intent intent = new Intent(context, User_AddVehicleActivity.class);
        // The list is not put on the intent. It is stored on the App object under the key "data"
        // before startActivity is called, so it is already in place when the new screen starts.
        saveData(context, "data", listItem);
        executeRedirect(context, intent);
    }

    // 【登录】-【绑定车牌】主页面
    public static void redirectToLoginWithNoPwd_AddVechicleActivity(Context context) {
        Intent intent = new Intent(context, Login_AddVehicleActivity.class);
        executeRedirect(context, intent);
    }

    /**
     * Hands an object to the App application object through putData; the cast assumes the
     * application class is App, just as isLogin does.
     */
    private static void saveData(Context context, String key, Object obj) {
        App application = (App) context.getApplicationContext();
        application.putData(key, obj);
    }

    // 【绑定车牌】-【车辆管理】主页面
    public static void redirectToUser_CarManagementActivity(Context context) {
        Intent intent = new Intent(context, User_CarManagementActivity.class);
        executeRedirect(context, intent);
    }

    // 【用户中心】-【地图管理】地图管理主页面
    public static void redirectToUser_MapManagementActivity(Context context) {
        Intent intent = new Intent(context, User_MapManagementActivity.class);
        executeRedirect(context, intent);
    }

    // 【计费收费】-【支付方式】主页面
    public static void redirectToPay_PaywayActivity(Context context,
                                                    PayForParkingModel obj, int type) {
        // Intent.putExtra only accepts a model object through its Serializable or Parcelable
        // overloads, so PayForParkingModel must be one of those for this to compile; type rides
        // beside it as an int extra.
        Intent intent = new Intent(context, Pay_PayWayActivity.class);
        intent.putExtra("obj", obj);
        intent.putExtra("type", type);

        executeRedirect(context, intent);
    }

    // 【车主闸】-【我的账户】-【账户充值】主页面
    public static void redirectToAccount_ChargeMoneyActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            Intent intent = new Intent(context, Account_ChargeMoneyActivity.class);
            executeRedirect(context, intent);
        }
    }

    // 【用户中心】-【绑定手机】主页面
    public static void redirectToUser_ChangeMobileActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            // Opens the same User_RebindMobileActivity as redirectToUser_RebindMobileActivity,
            // behind the same login gate, so the two helpers lead to one screen.
            Intent intent = new Intent(context, User_RebindMobileActivity.class);
            executeRedirect(context, intent);
        }
    }

    // 【用户中心】-【个人信息】主页面
    public static void redirectToUser_UserinfoActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            Intent intent = new Intent(context, User_UserInfoActivity.class);
            executeRedirect(context, intent);
        }
    }

    // 【用户中心】主页面
    public static void redirectToUserCenterActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            Intent intent = new Intent(context, UserCenterActivity.class);
            executeRedirect(context, intent);
        }
    }

    // 【智能防盗】-【锁车设置】主页面
    public static void redirectToAntiTheftSettingActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            Intent intent = new Intent(context, AntiTheft_SettingActivity.class);
            executeRedirect(context, intent);
        }

    }

    // 【智能防盗】主页面，未实名认证时先进入【实名认证】
    public static void redirectToAntiTheftActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            // isLogin has just returned true, so the account read here is non-null.
            App application = (App) context.getApplicationContext();
            Account account = application.getAccount();

            // Both the driver licence and the real name must be non-empty to reach the anti-theft
            // screen. If either is null or empty, the user goes to identity verification, which
            // runs its own login check again.
            if (TextUtils.isEmpty(account.getDriverlicence()) || TextUtils.isEmpty(account.getRealname())) {
                redirectToIdentityActivity(context);
            } else {
                Intent intent = new Intent(context, AntiTheft_MainActivity.class);

                executeRedirect(context, intent);
            }
        }
    }

    // 【车主闸】-【我的账户】-【采购智能钥匙】主页面
    public static void redirectToLockerAddActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            Intent intent = new Intent(context, Ble_AddActivity.class);

            executeRedirect(context, intent);
        }
    }

    // 【寻找停车点】-【周边车场】主页面
    public static void redirectToMainParkActivity(Context context) {

        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            Intent intent = new Intent(context, ParkMap_MainActivity.class);

            executeRedirect(context, intent);
        }
    }

    // 【智能钥匙】-【车牌锁】-【钥匙管理】主页面
    public static void redirectToLockerMainActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            Intent intent = new Intent(context, LockerMainActivity.class);
            executeRedirect(context, intent);
        }
    }

    // 【计费缴费】-【优惠券】主页面
    public static void redirectToCouponActivity(Context context, GiftInfo info,int type) {

        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            Intent intent = new Intent(context, Coupon_GiftActivity.class);
            // The coupon is sent as a JSON string built by Gson under "couponInfo", not as a
            // Serializable extra. type is attached only together with info, so with a null info
            // the screen opens with neither extra.
            if (info != null) {
                intent.putExtra("couponInfo", new Gson().toJson(info));
                intent.putExtra("type", type);
            }
            executeRedirect(context, intent);

        }

    }

    // 【主页】
    public static void redirectToMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);

        executeRedirect(context, intent);
    }

    // 【登录】
    public static void redirectToLoginActivity(Context context) {
        // Has no login check of its own, which lets every gated helper fall back to it without
        // looping back into a gate.
        Intent intent = new Intent(context, LoginActivity.class);

        executeRedirect(context, intent);
    }

    // 【实名认证】
    public static void redirectToIdentityActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            Intent intent = new Intent(context, AntiTheft_IdentityActivity.class);

            executeRedirect(context, intent);
        }
    }

    // 【月租车】-【续约】
    public static void redirectToMonthRent_MainActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            Intent intent = new Intent(context, MonthlyTime_MainActivity.class);

            executeRedirect(context, intent);
        }
    }

    // 【月租车】-【时段月租车】
    public static void redirectToMonthRent_BuyActivity(Context context,
                                                       MonthTimeForSale.MonthlyTimeInfo info) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            Intent intent = new Intent(context, MonthlyTime_BuyActivity.class);
            // The same Serializable-or-Parcelable requirement as for the payment-method extra
            // applies to MonthlyTimeInfo here.
            intent.putExtra("info", info);

            executeRedirect(context, intent);
        }

    }

    // 【计费缴费】-【支付成功】主页面
    public static void redirectToPaySuccessActivity(Context context, Bundle bundle) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            // The caller's Bundle becomes the intent's extras as is, so the keys the success
            // screen sees are whatever the caller chose.
            redirect(context, Pay_SuccessActivity.class,bundle);
        }
    }

    /**
     * Changes here reach every helper that builds its own Intent, but not the redirect overloads,
     * which call startActivity themselves.
     */
    public static void executeRedirect(Context context, Intent intent) {

        context.startActivity(intent);
    }

    /**
     * Opens clz with no extras and no login check.
     */
    public static void redirect(Context context, Class clz) {
        Intent redirectIntent = new Intent(context, clz);
        context.startActivity(redirectIntent);
    }

    /**
     * Works like the two-argument form but first copies every entry of param into the intent's
     * extras; the pay-success and info-setting helpers use it.
     */
    public static void redirect(Context context, Class clz, Bundle param) {
        Intent redirectIntent = new Intent(context, clz);
        redirectIntent.putExtras(param);
        context.startActivity(redirectIntent);
    }

    /**
     * Decides the logged-in state for every gated helper. It returns false when App holds no
     * Account, and otherwise true unless the account's private key is the empty string.
     */
    public static boolean isLogin(Context context) {
        App application = (App) context.getApplicationContext();
        Account account = application.getAccount();
        return (account == null) ? false : !account.getPrivatekey().equals("");
    }

    // 【修改】-【显示内容】
    public static void redirectToInfoSettingActivity(Context context, int type,
                                                     String title, String content, String hint) {
        // Opens the info-setting screen with no login check; its four arguments reach it as Bundle
        // entries keyed by their own parameter names.
        Bundle param = new Bundle();

        param.putInt("type", type);
        param.putString("title", title);
        param.putString("content", content);
        param.putString("hint", hint);

        redirect(context, User_InfoSettingActivity.class, param);
    }

    // transfer 为页面编号时跳转对应页面，为网址时打开网页
    public static void redirectByMessage(Context context, String name, String transfer) {
        try {
            // A numeric transfer picks a screen: 1 is account top-up, 2 is my balance and 3 is
            // monthly renewal. Any other number, such as 0 or 7, matches no case and nothing
            // happens. Each target applies its own login gate, so a logged-out user gets the login
            // page instead.
            switch (Integer.parseInt(transfer)) {
                case 1:
                    redirectToAccount_ChargeMoneyActivity(context);
                    break;
                case 2:
                    redirectToUser_MyBalanceActivity(context);
                    break;
                case 3:
                    redirectToMonthRent_MainActivity(context);
                    break;
            }
        } catch (NumberFormatException ex) {
            if (transfer.startsWith("http://") || transfer.startsWith("https://")) {
                redirectToWebBrower(context, name, transfer);
            }

        }
    }
}
