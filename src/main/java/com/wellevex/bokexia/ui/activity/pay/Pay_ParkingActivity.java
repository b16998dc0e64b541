/*
 * Android screen where the user pays the parking fee for one of their registered vehicles. On
 * creation it loads the plate list, then the fee for the first plate. The fee reply fills the
 * views, may fetch coupons, and rebuilds the pay-type radios; deduction and coupon choices then
 * recompute the amount due. Paying checks that the fee is fresh and the wallet balance is enough,
 * asks the server for an order, shows a confirm dialog and starts the chosen channel. Every result
 * path ends in confirmOrder or cancelOrder for the stored orderNumber. All server replies arrive
 * on the shared handler, keyed by the msg.what codes below.
 */
package com.wellevex.bokexia.ui.activity.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.wellevex.bokexia.R;
import com.wellevex.bokexia.alipay.AlipayHelper;
import com.wellevex.bokexia.alipay.Result;
import com.wellevex.bokexia.api.NA_CancelOrderNoApi;
import com.wellevex.bokexia.api.NA_ConfirmOrderNoApi;
import com.wellevex.bokexia.api.NA_GetCouponListApi;
import com.wellevex.bokexia.api.NA_GetMoneyInfoApi;
import com.wellevex.bokexia.api.NA_GetTNForParkApi;
import com.wellevex.bokexia.api.NA_GetVehicleListApi;
import com.wellevex.bokexia.api.NA_LockCouponApi;
import com.wellevex.bokexia.api.NA_PayplatformEbopaycallbackApi;
import com.wellevex.bokexia.api.V3_GetConfigInfoApi;
import com.wellevex.bokexia.api.V3_WalletBalanceApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.ConfigInfo;
import com.wellevex.bokexia.model.CouponInfo;
import com.wellevex.bokexia.model.MoneyInfo;
import com.wellevex.bokexia.model.MoneyInfo.Deduction;
import com.wellevex.bokexia.model.PayForParkingModel;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.ui.activity.ParkMap_FeeActivity;
import com.wellevex.bokexia.ui.activity.user.User_AutoPayActivity;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.LocalStorage;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.Timehelper;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.utils.ToolsUtils;
import com.wellevex.bokexia.view.ActionSheetDialog;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.CustomProgressDialog;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Pay_ParkingActivity extends BaseActivity implements OnClickListener {

  /**
   * Handler message codes for the data requests; GET_COUPON_LIST is also the request code for the
   * coupon picker screen.
   */
  private static final int                GET_VEHICLE_LIST    = 11;
  private static final int                GET_MONEY           = 12;
  private static final int                GET_ACCOUNT         = 13;
  private static final int                GET_COUPON_LIST     = 14;
  private static final int                GET_TN_FOR_PARK     = 15;
  /**
   * Used only as the request code for the deduction picker, never as a handler message.
   */
  private static final int                GET_DEDUCTION_LIST  = 16;

  /**
   * Message code for the auto-pay configuration reply.
   */
  private static final int                GET_AUTO_CONFIG     = 4;
  private static final int                UPDATE_COUPON       = 5;
  /**
   * cancelOrder and confirmOrder both send this code, and the handler has no case for it, so those
   * replies only dismiss a loading dialog.
   */
  private static final int                CANCEL_ORDER        = 6;
  private static final int                CONFIRM_ORDER       = 7;
  /**
   * Request code for the auto-pay settings screen; onActivityResult re-reads the flag when it
   * returns.
   */
  private static final int                MANAGE_AUTOPAY      = 8;

  /**
   * Codes for the Alipay result, posted from the background pay thread, and for the wallet-balance
   * payment reply.
   */
  private static final int                PAY_BY_ALIPAY       = 21;
  private static final int                PAY_BY_WELLEVEX        = 22;

  private Button                          btnPay;
  private Button                          btnChange;

  private TextView                        tvVehicle;
  private TextView                        tvParkName;
  private TextView                        tvEnterTime;
  private TextView                        tvExitTime;
  private TextView                        tvSpanTime;
  private TextView                        tvMoney;
  private TextView                        tvAllMoney;
  private TextView                        tvDeduction;
  private TextView                        tvCoupon;
  private TextView                        tvMsg;
  private TextView                        tvExpansion;
  private ImageView                       ivParkFee;
  private LinearLayout                    layoutExpansion;

  private Drawable                        down;
  private Drawable                        up;
  private Drawable                        go_to;

  /**
   * Time the fee was last loaded; payMoney treats a fee 60 seconds or older as stale.
   */
  private long                            oldTime;
  /**
   * Tag of the checked radio: 0 UnionPay, 1 WeChat, 2 Alipay, 3 wallet balance; -1 until a radio
   * is checked.
   */
  private int                             payType             = -1;

  private RadioGroup                      radioGroup_paytype;
  /**
   * Radios offered for the current fee, in display order; index 0 is the one still shown when the
   * list is collapsed.
   */
  private List<RadioButton>               payTypes;
  /**
   * All four radios in preference order, built once by resetPayTypes; handleSupports copies it
   * into payTypes and then removes unsupported entries.
   */
  private List<RadioButton>               payRadios;
  private RadioButton                     rbUnion;
  private RadioButton                     rbAlipay;
  private RadioButton                     rbWx;
  private RadioButton                     rbEbo;

  private MoneyInfo                       moneyInfo;
  /**
   * Selected deduction, or null for none; read by reduceMoney and payMoney.
   */
  private Deduction                       deduction;
  private NA_GetVehicleListApi            getVehicleListApi;
  private NA_GetMoneyInfoApi              getMoneyInfoApi;
  private NA_GetCouponListApi             getCouponListApi;
  private NA_GetTNForParkApi              getTNforParkApi;
  private NA_PayplatformEbopaycallbackApi eboPayApi;

  private NA_CancelOrderNoApi             cancelOrderNoApi;
  private NA_ConfirmOrderNoApi            confirmOrderNoApi;

  private V3_GetConfigInfoApi             getConfigInfoApi;
  
  /**
   * Balance from the last onGetAccount reply; 0.0 before the first reply arrives.
   */
  private double                          walletBalance;
  private V3_WalletBalanceApi             walletBalanceApi;

  private ArrayList<String>               vehicleNoList       = new ArrayList<String>();
  /**
   * Empty until a fee loads; ivParkFee clicks are ignored while it is empty.
   */
  private String                          parkCode            = "";
  
  private NA_LockCouponApi           updateCouponApi;
  private ArrayList<CouponInfo>        couponInfos         = new ArrayList<CouponInfo>();
  /**
   * Selected coupon; a coupon with an empty id stands for the choice not to use a coupon.
   */
  private CouponInfo                      couponInfo;

  private CustomProgressDialog            loadingDialog;
  /**
   * Auto-pay flag; while true the pay button stays disabled, deductions are not made clickable,
   * and coupon changes are sent to the server.
   */
  private boolean                         autoConfig;
  /**
   * Order number set in handlePay and used later by the WeChat receiver, the Alipay and UnionPay
   * result handlers, and close().
   */
  private String                          orderNumber;

  /**
   * True when the fee is reloaded after going stale; onGetMoneyInfo then keeps the coupon list and
   * pay types it already has.
   */
  private boolean                         loadAgain;
  
  /**
   * Receives every API reply on the main thread and routes it by msg.what; the codes -11 and -1
   * are shared across all requests.
   */
  private Handler                         handler             = new Handler() {

                                                                @Override
                                                                public void dispatchMessage(Message msg) {
                                                                  // Each request opens a loading dialog right after it
                                                                  // is sent, so any reply closes it first, whatever
                                                                  // its code.
                                                                  if (loadingDialog != null && loadingDialog.isShowing()) {
                                                                    loadingDialog.dismiss();
                                                                  }
                                                                  switch (msg.what) {
                                                                  case GET_VEHICLE_LIST:
                                                                    onGetVehicleList(msg);
                                                                    break;
                                                                  case GET_MONEY:
                                                                    onGetMoneyInfo(msg);
                                                                    break;
                                                                  case GET_ACCOUNT:
                                                                    onGetAccount(msg);
                                                                    break;
                                                                  case GET_COUPON_LIST:
                                                                    onGetCoupon(msg);
                                                                    break;
                                                                  case GET_AUTO_CONFIG:
                                                                    onGetConfigInfo(msg);
                                                                    break;
                                                                  case GET_TN_FOR_PARK:
                                                                    onGetTNForPark(msg);
                                                                    break;
                                                                  case CONFIRM_ORDER:
                                                                    close();
                                                                    break;
                                                                  case PAY_BY_ALIPAY:
                                                                    onPayByAlipay(msg);
                                                                    break;
                                                                  case PAY_BY_WELLEVEX:
                                                                    onPayByWellevex(msg);
                                                                    break;
                                                                  // Reply from updateCoupon: the server accepted the
                                                                  // coupon, which comes back in msg.obj and is then
                                                                  // applied locally.
                                                                  case UPDATE_COUPON:
                                                                    ToastUtils.showWithShortTime("优惠券修改成功", mContext);
                                                                    couponInfo = (CouponInfo) msg.obj;
                                                                    setCoupon(couponInfo);
                                                                    break;
                                                                  // The session has expired: go to the account screen
                                                                  // and close this one.
                                                                  case -11: // 登录失效
                                                                    RedirectUtil.redirectToAccount_MainActivity(Pay_ParkingActivity.this);
                                                                    finish();
                                                                    break;
                                                                  // A failed request carries its error text in
                                                                  // msg.obj.
                                                                  case -1: // 请求失败
                                                                    ToastUtils.showWithShortTime(msg.obj.toString(), Pay_ParkingActivity.this);
                                                                    break;
                                                                  }
                                                                }
                                                              };

  /**
   * The call order matters: views must be bound before resetPayTypes builds radios into the group.
   * Fee loading starts with the plate list, and its replies come back through the handler.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Starts from the cached flag; the configuration reply below may overwrite it.
    autoConfig = ((App) getApplication()).isAutoPay();

    setContentView(R.layout.pay_act_parking);

    initTopBar();

    findViews();

    // Starts the chain: plate list, then the fee for the first plate, then coupons and pay types.
    getVehicleNoList();

    // Builds the four radios and checks the preferred one; this must run before any fee reply
    // calls handleSupports.
    resetPayTypes();

    resetCoupon();
    resetDeduction();

    if (getConfigInfoApi == null) {
      getConfigInfoApi = new V3_GetConfigInfoApi(handler, getApplication());
    }
    // The reply sets autoConfig from the server, stores it in App, and refreshes the button and
    // the hint.
    getConfigInfoApi.query(GET_AUTO_CONFIG);

    // tvMoney is still empty here, so this disables the pay button until a fee has loaded.
    buttonEnable(btnPay, !autoConfig && !TextUtils.isEmpty(tvMoney.getText().toString()));
    
    setMsg();// 设置提示
  }
  
  /**
   * Registers for the WeChat result broadcast; paired with onStop, so the receiver listens only
   * between onStart and onStop.
   */
  @Override
  protected void onStart(){
    super.onStart();
    IntentFilter mFilter = new IntentFilter();
    mFilter.addAction("com.wellevex.bokexia.wxpay");
    
    registerReceiver(wxPayReceiver, mFilter);
    
  }

  /**
   * Unregisters the receiver that onStart registered.
   */
  @Override
  protected void onStop(){
    super.onStop();
    if (wxPayReceiver != null) {
      unregisterReceiver(wxPayReceiver);
    }
  }
  
  /**
   * Turns the WeChat pay result broadcast into an order confirm or cancel for orderNumber.
   */
  private BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      if(intent.getAction().equals("com.wellevex.bokexia.wxpay")){
        // Only errCode 0 confirms; any other value cancels, including a missing extra, which reads
        // as -1.
        int result = intent.getIntExtra("errCode", -1);
        if(result ==0){
          confirmOrder(orderNumber);
        }else{
          cancelOrder(orderNumber);
        }
        
      }
    }
    
  };

  /**
   * Binds the views and click listeners, creates the radio lists that resetPayTypes fills, and
   * loads the arrow drawables.
   */
  private void findViews() {
    btnPay = (Button) findViewById(R.id.btnPay);
    btnChange = (Button) findViewById(R.id.btnChange);
    tvVehicle = (TextView) findViewById(R.id.tvVehicle);
    tvParkName = (TextView) findViewById(R.id.tvParkname);
    tvEnterTime = (TextView) findViewById(R.id.tvEnterTime);
    tvExitTime = (TextView) findViewById(R.id.tvExitTime);
    tvSpanTime = (TextView) findViewById(R.id.tvSpantime);
    tvMoney = (TextView) findViewById(R.id.tvMoney);
    tvDeduction = (TextView) findViewById(R.id.tvDeduction);
    tvCoupon = (TextView) findViewById(R.id.tvCoupon);
    tvAllMoney = (TextView) findViewById(R.id.tvAllMoney);
    TextView tvAutoPay = (TextView) findViewById(R.id.tvAutoPay);
    tvMsg = (TextView) findViewById(R.id.tvMsg);
    ivParkFee = (ImageView) findViewById(R.id.ivParkFee);
    radioGroup_paytype = (RadioGroup) findViewById(R.id.radioGroup_paytype);
    tvExpansion = (TextView) findViewById(R.id.tvExpansion);
    layoutExpansion = (LinearLayout) findViewById(R.id.layout_expansion);

    // These lists must exist before resetPayTypes and handleSupports run.
    payTypes = new ArrayList<RadioButton>();
    payRadios = new ArrayList<RadioButton>();

    // add listeners
    radioGroup_paytype.setOnCheckedChangeListener(new PayTypeCheckedChangeListener());

    btnPay.setOnClickListener(this);
    btnChange.setOnClickListener(this);

    tvDeduction.setOnClickListener(this);
    tvCoupon.setOnClickListener(this);

    tvAutoPay.setOnClickListener(this);
    ivParkFee.setOnClickListener(this);
    layoutExpansion.setOnClickListener(this);

    // setCompoundDrawables draws with the drawable's own bounds, so each arrow gets its intrinsic
    // size here.
    go_to = getResources().getDrawable(R.drawable.user_goto);
    go_to.setBounds(0, 0, go_to.getMinimumWidth(), go_to.getMinimumHeight());
    
    up = getResources().getDrawable(R.drawable.paytype_up);
    up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());
    
    down = getResources().getDrawable(R.drawable.paytype_down);
    down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
    
    
  }
  
  /**
   * Sets the title; the left header button closes the screen, and the right one does nothing.
   */
  private void initTopBar() {
    BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
    baseHeader.setMiddleLabel("停车缴费");
    baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
      @Override
      public void onLeftBtnClick() {
        Pay_ParkingActivity.this.finish();
      }

      @Override
      public void onRightBtnClick() {
      }
    });
  }
  
  /**
   * 获取车牌列表
   */
  private void getVehicleNoList() {
    // API objects are created on first use and reused after that; each posts its reply to the
    // shared handler.
    if (getVehicleListApi == null) {
      getVehicleListApi = new NA_GetVehicleListApi(handler, getApplication());
    }
    getVehicleListApi.get(GET_VEHICLE_LIST);
    // The dialog opens after the request is sent; the handler dismisses it when the reply arrives.
    loadingDialog = DialogUtils.getCustomDialog("正在获取车牌列表", this);
  }

  /**
   * Handles the plate list: with no plates it prompts the user to add one; otherwise it selects
   * the first plate and loads its fee.
   */
  private void onGetVehicleList(Message msg) {
    vehicleNoList.clear();
    // msg.obj is expected to be an ArrayList<String> of plate numbers.
    vehicleNoList.addAll((ArrayList<String>) msg.obj);

    if (vehicleNoList.size() == 0) {
      showConfirmDialog("车牌列表为空，请添加车牌！", "添加", new OnClickListener() {
        @Override
        public void onClick(View v) {
          RedirectUtil.redirectToUser_AddVechicleActivity(Pay_ParkingActivity.this, null);
        }
      });
    } else {
      // loadAgain is set to false so the first fee load also fetches coupons and rebuilds the pay
      // types.
      tvVehicle.setText(vehicleNoList.get(0));
      loadAgain = false;
      getMoney(vehicleNoList.get(0));
    }
  }

  /**
   * 获取费用
   * 
   * @param vehicleNo
   */
  private void getMoney(String vehicleNo) {
    if (getMoneyInfoApi == null) {
      getMoneyInfoApi = new NA_GetMoneyInfoApi(handler, getApplication());
    }
    getMoneyInfoApi.get(GET_MONEY, vehicleNo);
    loadingDialog = DialogUtils.getCustomDialog("正在获取费用……", this);
  }

  /**
   * msg.arg1 0 means success: fill the fee views, then set up coupons, pay types and deductions.
   * Any other value clears the page and shows msg.obj as the error.
   */
  private void onGetMoneyInfo(Message msg) {
    switch (msg.arg1) {
      case 0: // 请求成功
        moneyInfo = (MoneyInfo) msg.obj;
        tvParkName.setText(moneyInfo.getParkname());
        tvEnterTime.setText(moneyInfo.getEntertime());
        tvExitTime.setText(moneyInfo.getExittime());
        tvSpanTime.setText(Timehelper.getParkTime(moneyInfo.getAlltime()));
        // Starts the 60-second freshness window that payMoney checks.
        oldTime = System.currentTimeMillis();

        tvMoney.setText(String.format("%s元", moneyInfo.getMoney()));
        tvAllMoney.setText(String.format("%s", moneyInfo.getMoney()));

        // A reload after a stale fee skips these steps, so the coupon list and the pay types stay
        // as the user left them.
        if (!loadAgain) {
          if (moneyInfo.getEnablecoupon() == 1) {
            getCoupon(moneyInfo.getParkcode(), moneyInfo.getVehicleno());
          }

          // Rebuilds the radios from the park's supported types; this also refreshes the wallet
          // balance.
          handleSupports(moneyInfo.getPaysupports());
        }

        // Deductions exist: keep the current one if it is still offered, otherwise pick the first
        // on a fresh load, or pick none when the old choice has vanished.
        if (moneyInfo.getDeductions() != null && moneyInfo.getDeductions().size() > 0) {
          tvDeduction.setText("请选择抵扣券");
          if (!autoConfig) {
            tvDeduction.setClickable(true);
            tvDeduction.setCompoundDrawables(null, null, go_to, null);
          }

          // The first deduction becomes the default only when nothing was chosen before.
          if (deduction == null) {// 默认选择第一张抵扣券
            deduction = moneyInfo.getDeductions().get(0);
          }
          // Uses equals: a deduction chosen earlier that is not in the new list is dropped.
          if (!moneyInfo.getDeductions().contains(deduction)) {
            deduction = null;
          }

          setDeduction(deduction);
        }

        parkCode = moneyInfo.getParkcode();
        ivParkFee.setVisibility(View.VISIBLE);

        // Manual mode enables pay and falls through to setMsg.
        if (!autoConfig) {
          buttonEnable(btnPay, true);
          break;
        }
        // In auto-pay mode the method returns here: the button stays as it was and setMsg is not
        // called on this path.
        return;
      default:
        // resetInfo first offers all four types, then the next line narrows them to UnionPay and
        // balance.
        resetInfo();
        handleSupports(Arrays.asList(0, 3));
        ToastUtils.showWithShortTime(msg.obj.toString(), this);
        break;
    }
    setMsg();// 设置提示
  }

  /**
   * 抵价后金额
   */
  private void reduceMoney() {
    // Computes the amount due from the fee, the deduction and the coupon, writes it to tvAllMoney,
    // and sets the pay types to match. Example: fee 10, deduction of type 0 worth 3, coupon worth
    // 2 gives 5.0.
    if (moneyInfo != null) {
      double money = moneyInfo.getMoney();
      if (deduction != null) {
        // A deduction of type 1 covers the whole fee; other types subtract their amount.
        if (deduction.getType() == 1) {
          money = 0;
        } else {
          money -= deduction.getMoney();
        }
      }

      if (couponInfo != null) {
        money -= couponInfo.getCouponmoney();
      }

      // Clamped so that deductions and coupons larger than the fee give 0 rather than a negative
      // amount.
      if (money < 0) {
        money = 0;
      }

      // With nothing to pay, only type 3 is offered; each call here also triggers a balance
      // request through handleSupports.
      if (money == 0) {
        handleSupports(Collections.singletonList(3));
      } else {
        handleSupports(moneyInfo.getPaysupports());
      }

      tvAllMoney.setText(String.format("%s", money));
    }
  }

  /**
   * 获取优惠券
   * 
   * @param parkCode
   * @param carNo
   */
  private void getCoupon(String parkCode, String carNo) {
    // Sends the coupon request for this park and plate; no loading dialog is opened for it.
    if (getCouponListApi == null) {
      getCouponListApi = new NA_GetCouponListApi(handler, getApplication());
    }
    getCouponListApi.get(GET_COUPON_LIST, parkCode, carNo);
  }

  /**
   * Replaces the coupon list, then re-runs setDeduction so that coupon availability is checked
   * against the new list.
   */
  private void onGetCoupon(Message msg) {
    couponInfos = (ArrayList<CouponInfo>) msg.obj;

    setDeduction(deduction);

    // In auto-pay mode the first coupon in the list is applied without asking the user.
    if (autoConfig) {
      couponInfo = couponInfos.get(0);
      setCoupon(couponInfo);
    }
  }

  /**
   * True only when a fee has loaded and it offers at least one deduction.
   */
  private boolean haveDeduction() {
    return moneyInfo != null && moneyInfo.getDeductions() != null && moneyInfo.getDeductions().size() > 0;
  }

  /**
   * 设置抵扣券
   * 
   * @param ded
   */
  private void setDeduction(Deduction ded) {
    // Stores the deduction, updates its label, and decides whether coupons can be used with it.
    // Null means no deduction.
    this.deduction = ded;
    if (ded == null) {
      tvDeduction.setText(haveDeduction() ? "请选择抵扣券" : "暂无可用抵扣券");
      enableCoupon(true);
    } else {
      tvDeduction.setText(ded.getName());
      // Example: a fee of 10 with a type 0 deduction worth 10 disables coupons; a type 1 deduction
      // always disables them.
      enableCoupon(ded.getType() == 0 && ded.getMoney() < moneyInfo.getMoney());// 抵扣券抵扣金额小于停车费才能使用优惠券
      reduceMoney();
    }
  }

  private void enableCoupon(boolean isEnable) {

    // Coupons are unavailable when neither auto-pay nor isEnable allows them, or when the list is
    // empty. That branch clears the selection without recomputing the amount due.
    if (!(autoConfig || isEnable) || couponInfos == null || couponInfos.size() <= 0) {
      couponInfo = null;
      tvCoupon.setText("暂无可用优惠券");
      tvCoupon.setClickable(false);
      tvCoupon.setCompoundDrawables(null, null, null, null);
    } else {
      tvCoupon.setText("请选择优惠券");
      tvCoupon.setClickable(true);
      tvCoupon.setCompoundDrawables(null, null, go_to, null);

      // Keeps the earlier coupon only if the new list still contains it; setCoupon then recomputes
      // the amount due.
      if (!couponInfos.contains(couponInfo)) {
        couponInfo = null;
      }

      setCoupon(couponInfo);
    }
  }

  /**
   * 设置优惠券
   * 
   * @param couponInfo
   */
  private void setCoupon(CouponInfo couponInfo) {
    // Stores the coupon, recomputes the amount due, then labels the row: no selection, the opt-out
    // entry (empty id), or the discount amount.
    this.couponInfo = couponInfo;

    reduceMoney();

    if (couponInfo == null) {
      tvCoupon.setText("请选择优惠券");
    } else {
      // An empty coupon id is the opt-out entry from the picker.
      if (TextUtils.isEmpty(couponInfo.getCouponid())) {
        tvCoupon.setText("不使用优惠券");
      } else {
        tvCoupon.setText(String.format("优惠%s元", couponInfo.getCouponmoney()));

        setMsg();
      }
    }
  }

  /**
   * 获取余额
   */
  private void getAccount() {
    if (walletBalanceApi == null) {
      walletBalanceApi = new V3_WalletBalanceApi(handler, getApplication());
    }
    walletBalanceApi.query(GET_ACCOUNT);
  }

  /**
   * Stores the parsed balance locally and updates the balance radio's label and the hint. If the
   * reply cannot be parsed, the balance is taken as 0.
   */
  private void onGetAccount(Message msg) {
    double balance = 0;
    // A reply that does not parse as a number is logged, and the balance becomes 0.
    try {
      balance = Double.valueOf(msg.obj.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }

    walletBalance = balance;
    LocalStorage.setBalance(this, walletBalance);

    // Updates only the balance radio found in payTypes; when that type is not offered, its label
    // keeps the old amount.
    for (RadioButton radio : payTypes) {
      if (Integer.parseInt(radio.getTag().toString()) == 3) { // 余额支付
        radio.setText(String.format("余额支付（余额:%s元）", walletBalance));
        break;
      }
    }
    
    // The auto-pay hint compares this balance with the amount due.
    setMsg();
  }

  /**
   * button是否可用
   * 
   * @param button
   * @param enable
   */
  private void buttonEnable(Button button, boolean enable) {
    // Acts only on a change of state, so repeated calls are cheap.
    if (button.isEnabled() != enable) {
      button.setEnabled(enable);
      if (enable) {
        button.setBackgroundResource(R.drawable.bg_button);
      } else {
        button.setBackgroundResource(R.drawable.bg_btn_disable);
      }
      // Setting a background resource can apply the drawable's padding, so the padding is reset to
      // zero.
      button.setPadding(0, 0, 0, 0);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.btnChange:
      // Choosing another plate clears the fee, coupons and deductions, then does a full reload for
      // that plate.
      if (vehicleNoList != null && vehicleNoList.size() != 0) {
        DialogUtils.showActionSheet(this, vehicleNoList.toArray(new String[vehicleNoList.size()]), new ActionSheetDialog.OnSheetItemClickListener() {

          @Override
          public void onClick(int which) {
            resetInfo();
            resetCoupon();
            resetDeduction();
            loadAgain = false;
            tvVehicle.setText(vehicleNoList.get(which));
            getMoney(vehicleNoList.get(which));
          }
        });
      }
      break;
    case R.id.btnPay:
      // payType stays -1 only when no radio has been checked.
      if (payType == -1) {
        ToastUtils.showWithShortTime("暂无支付方式", this);
      } else {
        payMoney();
      }
      break;
    case R.id.ivParkFee:
      // Opens the fee schedule only after a fee has loaded, since it needs the park code.
      if (!TextUtils.isEmpty(parkCode)) {
        Intent intent = new Intent(this, ParkMap_FeeActivity.class);
        intent.putExtra("parkname", tvParkName.getText().toString());
        intent.putExtra("parkcode", parkCode); // 停车场编号
        intent.putExtra("parkowner", 0);
        startActivity(intent);
      }
      break;

    case R.id.tvDeduction:
      showDeductionList();

      break;
    case R.id.tvCoupon:
      showCouponList();

      break;

    // The result is handled under MANAGE_AUTOPAY in onActivityResult.
    case R.id.tvAutoPay:
      Intent intent = new Intent(this, User_AutoPayActivity.class);
      startActivityForResult(intent, MANAGE_AUTOPAY);
      break;

    case R.id.layout_expansion:
      expansion();
      break;
    }
  }
  
  /**
   * Toggles the pay-type list by its label text. Collapsing shows only the first offered radio;
   * expanding shows the rest. Radios not in payTypes stay hidden either way.
   */
  private void expansion() {
    // The label currently reads collapse, so the list is expanded and gets collapsed now.
    if (tvExpansion.getText().toString().equals("收起")) {
      tvExpansion.setText("更多支付方式");
      tvExpansion.setCompoundDrawables(null, null, down, null);
      
      payTypes.get(0).setVisibility(View.VISIBLE);
      // Index 0 stays visible, so the preferred offered method is always on screen.
      for (int i = 1; i < payTypes.size(); i++) {
        payTypes.get(i).setVisibility(View.GONE);
      }
      
    } else {
      tvExpansion.setText("收起");
      tvExpansion.setCompoundDrawables(null, null, up, null);
      
      // Index 0 is left as it is; collapsing has already made it visible.
      for (int i = 1; i < payTypes.size(); i++) {
        payTypes.get(i).setVisibility(View.VISIBLE);
      }
    }
  }
  
  /**
   * 重置页面信息
   */
  private void resetInfo() {
    // Clears the fee views, shows all four pay types, and disables pay until a new fee loads.
    tvParkName.setText("");
    tvEnterTime.setText("");
    tvExitTime.setText("");
    tvSpanTime.setText("");
    tvMoney.setText("");
    // Set to "0.0" rather than empty so that setMsg can still parse it as a number.
    tvAllMoney.setText("0.0");

    parkCode = "";

    ivParkFee.setVisibility(View.GONE);

    // 按全部支付方式重新整理列表
    handleSupports(Arrays.asList(0, 1, 2, 3));

    // Stays disabled until onGetMoneyInfo enables it for a new fee.
    buttonEnable(btnPay, false);
    setMsg();
  }

  /**
   * 重置抵扣券
   */
  private void resetDeduction() {
    // Clears the deduction and makes its row unclickable; onGetMoneyInfo turns it back on when
    // deductions are offered.
    deduction = null;
    tvDeduction.setText("暂无可用抵扣券");
    tvDeduction.setCompoundDrawables(null, null, null, null);
    tvDeduction.setClickable(false);
  }

  /**
   * 重置优惠券
   */
  private void resetCoupon() {
    // With the list emptied, enableCoupon takes its disabled branch and clears couponInfo.
    couponInfos.clear();
    enableCoupon(false);
    setMsg();
  }

  private void showConfirmDialog(String title, String optName, OnClickListener listener) {
    DialogUtils.showMsgDialog(this, title, optName, listener);
  }

  private void showAlertDialog(String title) {
    DialogUtils.showConfirmDialog(this, title);
  }

  /**
   * 显示抵扣券列表
   */
  private void showDeductionList() {
    // Returns without opening the picker when the loaded fee has no deductions.
    if (moneyInfo.getDeductions() == null || moneyInfo.getDeductions().size() == 0) {
      return;
    }

    // The picker gets the deductions as JSON and returns the choice under "deduction", handled in
    // onActivityResult.
    Intent intent = new Intent(this, Pay_SelectDeductionActivity.class);
    intent.putExtra("deductionList", new Gson().toJson(moneyInfo.getDeductions()));
    startActivityForResult(intent, GET_DEDUCTION_LIST);

  }

  /**
   * 显示优惠券列表
   */
  private void showCouponList() {
    // The picker gets the coupon list as JSON and returns the choice under "couponInfo".
    if (couponInfos == null || couponInfos.size() == 0) {
      return;
    }
    Intent intent = new Intent(this, Pay_SelectCouponActivity.class);
    intent.putExtra("couponList", new Gson().toJson(couponInfos));
    startActivityForResult(intent, GET_COUPON_LIST);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results other than RESULT_OK are ignored, including those from the UnionPay screen under
    // code 10.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
      case GET_COUPON_LIST:
        String info = data.getStringExtra("couponInfo");
        if (!TextUtils.isEmpty(info)) {
          CouponInfo couponInfo = new Gson().fromJson(data.getStringExtra("couponInfo"), CouponInfo.class);
          // Choosing the coupon that is already selected, matched by coupon id, changes nothing.
          if (this.couponInfo != null && couponInfo.getCouponid().equals(this.couponInfo.getCouponid())) {
            return;
          }
          
          // In auto-pay mode the coupon is first locked on the server; it is applied only when the
          // UPDATE_COUPON reply arrives.
          if (autoConfig) {
            updateCoupon(couponInfo);
          } else {
            this.couponInfo = couponInfo;
            setCoupon(couponInfo);
          }
        }
        break;
      case GET_DEDUCTION_LIST:
        String dinfo = data.getStringExtra("deduction");
        // An empty extra means the user chose no deduction: coupons become available and the
        // amount due is recomputed.
        if (TextUtils.isEmpty(dinfo)) {
          tvDeduction.setText("不使用抵扣券");
          deduction = null;
          enableCoupon(true);
          reduceMoney();
        } else {
          Deduction deduction = new Gson().fromJson(dinfo, Deduction.class);
          // Choosing the deduction that is already selected, matched by id, changes nothing.
          if (this.deduction != null && deduction.getId().equals(this.deduction.getId())) {
            return;
          }
          
          this.deduction = deduction;
          setDeduction(deduction);
        }
        break;
      case MANAGE_AUTOPAY:
        // Reads the flag the settings screen may have changed; the fee is reloaded only when the
        // flag differs.
        boolean mAutoConfig = App.getInstance().isAutoPay();

        // Reloading the fee also lets onGetMoneyInfo apply the new mode to the button and the
        // deduction row.
        if (autoConfig != mAutoConfig) {
          autoConfig = mAutoConfig;

          buttonEnable(btnPay, !autoConfig && !TextUtils.isEmpty(tvMoney.getText().toString()));

          if (!TextUtils.isEmpty(tvVehicle.getText().toString())) {
            getMoney(tvVehicle.getText().toString());
          }
        }

        break;
      // UnionPay result: "success" confirms the order, "fail" or "cancel" cancels it, and any
      // other value only shows the generic notice.
      case 10:
        /**
         * 获取支付结果通知
         */
        String str = data.getExtras().getString("pay_result");
        String payMsg = "支付通知";

        if ("success".equalsIgnoreCase(str)) {
          payMsg = "支付成功！";
          confirmOrder(orderNumber);
        } else if ("fail".equalsIgnoreCase(str)) {
          payMsg = "支付失败！";
          cancelOrder(orderNumber);
        } else if ("cancel".equalsIgnoreCase(str)) {
          payMsg = "支付取消";
          cancelOrder(orderNumber);
        }
        ToastUtils.showWithShortTime(payMsg, this);
        break;
      }
    }
  }

  /**
   * 支付成功跳转
   */
  public void close() {
    // Opens the success screen with the payment type and orderNumber, then closes this screen.
    Bundle bundle = new Bundle();
    bundle.putInt("type", Pay_SuccessActivity.PAY_PARKING);
    bundle.putString("order", orderNumber);
    RedirectUtil.redirectToPaySuccessActivity(this, bundle);
    finish();
  }

  /**
   * Checks freshness, a zero fee and the balance, then builds the order model and requests an
   * order from the server.
   */
  private void payMoney() {
    String enterTime = tvEnterTime.getText().toString();
    String exitTime = tvExitTime.getText().toString();

    // Example: a fee loaded at 10:00:00 and paid at 10:01:00 is 60000 ms old and must be reloaded;
    // the reload sets loadAgain, so coupons and pay types are kept.
    if (System.currentTimeMillis() - oldTime >= 60 * 1000) {
      showConfirmDialog("信息过期，请重新获取费用", "确定", new OnClickListener() {
        @Override
        public void onClick(View v) {
          loadAgain = true;
          getMoney(tvVehicle.getText().toString());
        }
      });
    } else {
      // The amount due comes from tvAllMoney, which already includes the deduction and the coupon.
      final String orderMoney = tvAllMoney.getText().toString();
      // The fee text is formatted as "<amount>元", so a fee of 0.0 reads "0.0元" and needs no
      // payment.
      if (tvMoney.getText().toString().startsWith("0")) {
        showAlertDialog("无需缴费，可以直接离场");
      } else {

        // A balance payment that exceeds the stored walletBalance offers a top-up instead of
        // creating an order.
        if (payType == 3 && Double.parseDouble(orderMoney) > walletBalance) {
          showConfirmDialog("你的账户余额不足，立即充值？", "确定", new OnClickListener() {

            @Override
            public void onClick(View v) {
              RedirectUtil.redirectToAccount_ChargeMoneyActivity(Pay_ParkingActivity.this);
            }
          });
        } else {
          final PayForParkingModel model = new PayForParkingModel();
          model.parkcode = parkCode;
          model.carno = tvVehicle.getText().toString();
          model.ordermoney = orderMoney;
          model.entertime = enterTime;
          model.exittime = exitTime;

          model.paymenttype = payType;
          model.orderdesc = "停车缴费";
          // The opt-out coupon has an empty id, so no coupon id is sent for it.
          if (couponInfo != null && !TextUtils.isEmpty(couponInfo.getCouponid())) {
            model.couponid = couponInfo.getCouponid();
          }
          if (deduction != null && !TextUtils.isEmpty(deduction.getId())) {
            model.deductionId = deduction.getId();
            // A type 1 deduction reports the whole fee as its value, matching reduceMoney, which
            // sets the amount due to zero.
            model.deductionMoney = deduction.getType() == 1 ? moneyInfo.getMoney() : deduction.getMoney();
          }
          
          if (getTNforParkApi == null) {
            getTNforParkApi = new NA_GetTNForParkApi(handler, getApplication());
          }
          getTNforParkApi.get(GET_TN_FOR_PARK, model);
          loadingDialog = DialogUtils.getCustomDialog("正在提交订单……", this);
        }
      }
    }
  }

  /**
   * The order reply is a JSONObject; the user confirms before handlePay starts the channel.
   * Declining cancels the order by the orderno in the reply, since orderNumber is not set yet.
   */
  private void onGetTNForPark(Message msg) {
    final JSONObject object = (JSONObject) msg.obj;

    DialogUtils.showMsgDialog(this, "确认支付？", "支付", new OnClickListener() {
      @Override
      public void onClick(View v) {
        handlePay(object);
      }
    }, new OnClickListener() {
      @Override
      public void onClick(View v) {
        cancelOrder(object.optString("orderno"));
      }
    }, false);
  }

  /**
   * 取消订单
   * 
   * @param orderNumber
   */
  private void cancelOrder(String orderNumber) {
    // The cancel request runs on its own; its reply is tagged CANCEL_ORDER and has no case in the
    // handler.
    if (cancelOrderNoApi == null) {
      cancelOrderNoApi = new NA_CancelOrderNoApi(handler, getApplication());
    }
    cancelOrderNoApi.cancel(CANCEL_ORDER, orderNumber);
  }

  /**
   * 确认订单
   * 
   * @param orderNumber
   */
  private void confirmOrder(String orderNumber) {
    // Sends the confirm request, then opens the success screen at once, without waiting for the
    // reply.
    if (confirmOrderNoApi == null) {
      confirmOrderNoApi = new NA_ConfirmOrderNoApi(handler, getApplication());
    }
    confirmOrderNoApi.confirm(CANCEL_ORDER, orderNumber);

    close();
  }

  /**
   * 处理支付
   * 
   * @param object
   */
  private void handlePay(JSONObject object) {
    // Stored so that whichever result path comes back later can confirm or cancel this order.
    orderNumber = object.optString("orderno");

    switch (payType) {
    // The server pays from the wallet; its reply arrives as PAY_BY_WELLEVEX.
    case 3: // 余额支付
      if (eboPayApi == null) {
        eboPayApi = new NA_PayplatformEbopaycallbackApi(handler, getApplication());
      }
      eboPayApi.pay(PAY_BY_WELLEVEX, orderNumber);
      break;
    case 1: // 微信支付
      try {
        // The WeChat request fields come from the "extre" object of the order reply. The outcome
        // returns later as the wxpay broadcast.
        JSONObject json = object.getJSONObject("extre");
        PayReq request = new PayReq();
        request.appId = json.getString("appId");
        request.partnerId = json.getString("partnerid");
        request.prepayId = json.getString("prepayid");
        request.nonceStr = json.getString("nonceStr");
        request.timeStamp = json.getString("timeStamp");
        request.packageValue = json.getString("package");
        request.sign = json.getString("paySign");

        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        msgApi.sendReq(request);
      } catch (JSONException e) {
        AppLog.e(e);
        // If a field is missing, the order is cancelled and an error toast is shown.
        cancelOrder(orderNumber);
        ToastUtils.showWithShortTime("支付错误", this);
      }
      break;
    case 2: // 支付宝支付
      // Alipay's PayTask.pay blocks, so it runs off the main thread, and its result string is
      // posted back to the handler.
      final String payInfo = AlipayHelper.getPayInfo_aplipay(object);
      Thread payThread = new Thread(new Runnable() {
        public void run() {
          PayTask alipay = new PayTask(Pay_ParkingActivity.this);
          // 调用支付接口，获取支付结果
          String result = alipay.pay(payInfo);
          handler.obtainMessage(PAY_BY_ALIPAY, result).sendToTarget();
        }
      });
      ((App) getApplication()).execute(payThread);
      break;
    case 0: // 银联支付
      try {
        // The UnionPay transaction number is in "extre"; the result comes back to onActivityResult
        // under code 10.
        String tn = object.getJSONObject("extre").getString("tn");
        UPPayAssistEx.startPay(this, null, null, tn, "00");
      } catch (JSONException e) {
        AppLog.e(e);
        cancelOrder(orderNumber);
        ToastUtils.showWithShortTime("支付错误", this);
      }
      break;
    }
  }

  /**
   * 处理支付宝支付结果
   * 
   * @param msg
   */
  private void onPayByAlipay(Message msg) {
    // Alipay status 9000 is success and 8000 is still processing; both confirm the order. Any
    // other status cancels it.
    Result result = new Result((String) msg.obj);
    String resultStatus = result.resultStatus;
    if (TextUtils.equals(resultStatus, "9000")) {
      ToastUtils.showWithShortTime("支付成功", this);
      confirmOrder(orderNumber);
    } else if (TextUtils.equals(resultStatus, "8000")) {
      ToastUtils.showWithShortTime("支付结果确认中", this);
      confirmOrder(orderNumber);
    } else {
      ToastUtils.showWithShortTime("支付失败", this);
      cancelOrder(orderNumber);
    }
  }

  /**
   * 处理余额支付结果
   * 
   * @param msg
   */
  private void onPayByWellevex(Message msg) {
    // Shows the server's reply text, then opens the success screen.
    ToastUtils.showWithShortTime(msg.obj.toString(), this);
    close();
  }

  /**
   * 获取自动支付配置信息
   * 
   * @param msg
   */
  private void onGetConfigInfo(Message msg) {
    // Auto-pay counts as on when the configuration list has the Notification/AutoPayment entry.
    List<ConfigInfo> configInfos = (List<ConfigInfo>) msg.obj;
    ConfigInfo configInfo = ToolsUtils.getConfigInfoByClassName(configInfos, "Notification", "AutoPayment");

    // The flag is cached in App, where onCreate and the settings result read it.
    autoConfig = configInfo != null;
    ((App) getApplication()).setAutoPay(autoConfig);
    buttonEnable(btnPay, !autoConfig && !TextUtils.isEmpty(tvMoney.getText().toString()));
    
    setMsg();// 设置提示
  }
  
  /**
   * 更新优惠券
   * 
   * @param couponInfo
   */
  private void updateCoupon(CouponInfo couponInfo) {
    // Sends the coupon to the server for this park and plate; the UPDATE_COUPON reply then applies
    // it.
    if (updateCouponApi == null) {
      updateCouponApi = new NA_LockCouponApi(handler, getApplication());
    }

    updateCouponApi.get(UPDATE_COUPON, couponInfo, parkCode, tvVehicle.getText().toString());
    loadingDialog = DialogUtils.getCustomDialog("操作中...", this);
  }

  private void setMsg() {
    // In auto-pay mode the hint switches to the low-balance text when the balance is below the
    // amount due. Example: a balance of 3.0 against a total of 5.0 shows pay_msg_2.
    if (autoConfig) {
      tvMsg.setText(R.string.pay_msg_1);
      if (!TextUtils.isEmpty(tvAllMoney.getText().toString()) && walletBalance < Double.parseDouble(tvAllMoney.getText().toString())) {
        tvMsg.setText(R.string.pay_msg_2);
      }
    } else {
      tvMsg.setText(R.string.pay_msg_default);
    }
  }

  /**
   * Stores the checked radio's tag as payType and saves it as the preferred method that
   * resetPayTypes places first.
   */
  class PayTypeCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
      RadioButton btn = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
      payType = Integer.valueOf(btn.getTag().toString());

      LocalStorage.setPayType(Pay_ParkingActivity.this, payType);
    }
  }

  /**
   * 处理支付方式
   * 
   * @param types
   */
  private void handleSupports(List<Integer> types) {
    // Starts again from every radio in preference order, then removes those not offered.
    payTypes.clear();
    payTypes.addAll(payRadios);

    // Each rebuild refreshes the wallet balance, which onGetAccount shows on the balance radio.
    getAccount();// 获取余额
    
    Map<Integer, Object> supports = new HashMap<Integer, Object>();
    // Holds the offered type numbers; a missing key means the matching radio is removed and
    // hidden.
    for (int i = 0; i < types.size(); i++) {
      supports.put(types.get(i), "");
    }
    // 银联支付
    if (supports.get(0) == null) {
      payTypes.remove(rbUnion);
      rbUnion.setVisibility(View.GONE);
    }

    // 微信支付
    if (rbWx != null) {
      // The WeChat and Alipay radios are removed and hidden whenever they exist, whatever the
      // types list holds.
      payTypes.remove(rbWx);
      rbWx.setVisibility(View.GONE);
    }

    // 支付宝支付
    if (rbAlipay != null) {
      payTypes.remove(rbAlipay);
      rbAlipay.setVisibility(View.GONE);
    }
    
    // 余额支付
    if (supports.get(3) == null) {
      payTypes.remove(rbEbo);
      rbEbo.setVisibility(View.GONE);
    }
    
    // The expand row appears only when there is more than one method to choose between.
    int visibility = View.GONE;
    if (payTypes.size() > 1) {
      visibility = View.VISIBLE;
    }
    layoutExpansion.setVisibility(visibility);
    
    // Checks the first offered radio, which updates payType, and leaves the list collapsed. With
    // nothing offered, the previous check stays.
    if (payTypes.size() > 0) {
      tvExpansion.setText("收起");
      radioGroup_paytype.check(payTypes.get(0).getId());
      
      expansion();
    }
  }

  /**
   * 获取支付按钮
   * 
   * @param type
   * @return
   */
  private RadioButton getRadioButton(int type) {
    // Returns the existing radio for a type; otherwise it builds a styled one with id and tag
    // equal to the type and adds it to the group.
    RadioButton radioButton = null;
    Drawable drawable = null;

    switch (type) {
    case 0: // 银联支付
      // An existing radio is returned as it is and not added to the group again.
      if (rbUnion != null) {
        radioButton = rbUnion;
        return radioButton;
      }else {
        radioButton = new RadioButton(this);
        drawable = getResources().getDrawable(R.drawable.paytype_union);
        radioButton.setText("银联支付");
      }
      break;
    case 1: // 微信支付
      if (rbWx != null) {
        radioButton = rbWx;
        return radioButton;
      }else {
        radioButton = new RadioButton(this);
        drawable = getResources().getDrawable(R.drawable.paytype_wx);
        radioButton.setText("微信支付");
      }
      break;
    case 2: // 支付宝支付
      if (rbAlipay != null) {
        radioButton = rbAlipay;
        return radioButton;
      }else {
        radioButton = new RadioButton(this);
        drawable = getResources().getDrawable(R.drawable.paytype_alipay);
        radioButton.setText("支付宝支付");
      }
      break;
    case 3: // 余额支付
      if (rbEbo != null) {
        radioButton = rbEbo;
        return radioButton;
      }else {
        radioButton = new RadioButton(this);
        drawable = getResources().getDrawable(R.drawable.paytype_ebo);
        radioButton.setText(String.format("余额支付（余额:%s元）", walletBalance));  
      }
      break;
    }
    
    // The view id equals the type, so handleSupports can check a radio through the type it stands
    // for.
    radioButton.setId(type);
    // The icon is sized to 19dp; setCompoundDrawables uses these bounds.
    drawable.setBounds(0, 0, ToolsUtils.dip2px(this, 19), ToolsUtils.dip2px(this, 19));
    radioButton.setCompoundDrawables(drawable, null, null, null);
    radioButton.setButtonDrawable(R.drawable.bg_radio_payway);
    RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, ToolsUtils.dip2px(this, 48));
    layoutParams.leftMargin = ToolsUtils.dip2px(this, 15);
    radioButton.setLayoutParams(layoutParams);
    radioButton.setCompoundDrawablePadding(ToolsUtils.dip2px(this, 10));
    radioButton.setGravity(Gravity.CENTER_VERTICAL);
    radioButton.setPadding(ToolsUtils.dip2px(this, 15), 0, 0, 0);
    radioButton.setTextColor(getResources().getColor(R.color.text_color));
    radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    radioButton.setTag(type);
    // On Jelly Bean the left padding is raised to 30dp.
    if(Build.VERSION.SDK_INT==Build.VERSION_CODES.JELLY_BEAN){
        int paddingLeft = ToolsUtils.dip2px(mContext, 30);
        radioButton.setPadding(paddingLeft, 0, 0, 0);
    }
    // Radios appear in the group in the order they are first created, which is the preference
    // order from resetPayTypes.
    radioGroup_paytype.addView(radioButton);

    return radioButton;
  }

  /**
   * 重置支付方式列表
   */
  private void resetPayTypes() {
    // Builds all four radios, with the last-used type first and the rest in a fixed order.
    payRadios.clear();
    
    // 上次使用的支付方式排在第一位
    int last = LocalStorage.payType(this);
    // Example: a stored type of 2 gives the order Alipay, WeChat, balance, UnionPay. A value
    // outside 0 to 3 gives WeChat, balance, UnionPay, Alipay.
    switch(last){
    case 0:
      rbUnion = getRadioButton(0);
      payRadios.add(rbUnion);
      break;
    case 1:
      rbWx = getRadioButton(1);
      payRadios.add(rbWx);
      break;
    case 2:
      rbAlipay = getRadioButton(2);
      payRadios.add(rbAlipay);
      break;
    case 3:
      rbEbo = getRadioButton(3);
      payRadios.add(rbEbo);
      break;
    }
    
    // Each following check skips the type that was already placed first.
    if (last != 1) {
      rbWx = getRadioButton(1);
      payRadios.add(rbWx);
    }
    
    if (last != 3) {
      rbEbo = getRadioButton(3);
      payRadios.add(rbEbo);
    }
    
    if (last != 0) {
      rbUnion = getRadioButton(0);
      payRadios.add(rbUnion);
    }
    
    if (last != 2) {
      rbAlipay = getRadioButton(2);
      payRadios.add(rbAlipay);
    }
    
    // The label is set to collapse so that the expansion call below collapses the list down to the
    // first radio.
    layoutExpansion.setVisibility(View.VISIBLE);
    tvExpansion.setText("收起");
    // payTypes is still empty here, since this runs once from onCreate; checking the first radio
    // sets payType through the listener.
    payTypes.addAll(payRadios);
    radioGroup_paytype.check(payTypes.get(0).getId());
    expansion();
  }
}
