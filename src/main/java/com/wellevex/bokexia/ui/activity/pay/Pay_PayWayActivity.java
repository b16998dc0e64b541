/*
 * Takes payment for one of four order purposes passed in the launching intent (recharge, monthly
 * fee, monthly time, monthly-time renewal), offers the payment methods the order supports as radio
 * buttons, and asks the server for an order number. Control runs from onCreate into
 * handleSupports, which builds the buttons, then through the OK tap and pay(), which starts an
 * order request. The reply comes back through mHandler to handlerPayResult, and after the user
 * confirms, handlePay sends the order to UnionPay, WeChat, Alipay or the wallet balance. Each
 * channel's result confirms or cancels the order number held in orderNumber, and a success leads
 * to the pay-success screen through close(). The fields payType, paymentpurpose, obj and
 * orderNumber are shared by every step, so they must be set before the later steps read them.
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
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.wellevex.bokexia.R;
import com.wellevex.bokexia.alipay.AlipayHelper;
import com.wellevex.bokexia.alipay.Result;
import com.wellevex.bokexia.api.NA_CancelOrderNoApi;
import com.wellevex.bokexia.api.NA_ConfirmOrderNoApi;
import com.wellevex.bokexia.api.NA_GetChargeOrderNoApi;
import com.wellevex.bokexia.api.NA_GetMonthlyTimeFeeOrderNoApi;
import com.wellevex.bokexia.api.NA_GetMonthlyTimeRenewOrderNo;
import com.wellevex.bokexia.api.NA_GetmonthlyfeeordernoApi;
import com.wellevex.bokexia.api.NA_PayplatformEbopaycallbackApi;
import com.wellevex.bokexia.api.V3_WalletBalanceApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.Account;
import com.wellevex.bokexia.model.PayForMonthlyModel;
import com.wellevex.bokexia.model.PayForMonthlyTimeModel;
import com.wellevex.bokexia.model.PayForParkingModel;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.LocalStorage;
import com.wellevex.bokexia.utils.NetWorkUtils;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.utils.ToolsUtils;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.CustomProgressDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付相关
 */
public class Pay_PayWayActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener {

	/**
	 * Request codes passed to the API objects come back as Message.what in mHandler; CANCEL_ORDER
	 * and CONFIRM_ORDER have no case there, so their replies only dismiss the progress dialog.
	 */
	private static final int CANCEL_ORDER = 11;
	private static final int CONFIRM_ORDER = 12;
	private static final int GET_CHARGE_ORDER_NO = 9;
	private static final int GET_MONTYLY_ORDER_NO = 10;
	public static final int GET_BALANCE = 8;

	/**
	 * Values of the intent extra "type", which selects the model class cast from obj and the order
	 * API used in pay().
	 */
	public static final int TYPE_PAYFORRECHARGE = 1;
	public static final int TYPE_PAYFORMONTHLY = 2;
	public static final int TYPE_PAYFORMONTHTIME = 3;
	public static final int TYPE_PAYFORMONTHTIMERENEW = 4;
	private BaseHeader baseHeader;
	/**
	 * Payment method code from the checked button's tag (0 UnionPay, 1 WeChat, 2 Alipay, 3
	 * balance); it stays -1 until a button is checked, and onClick refuses to pay while it is -1.
	 */
	private int payType = -1;
	private RadioGroup radioGroup_paytype;
	private TextView tvwfeeofscore, tvwfeeofname;
	/**
	 * Set from the server reply in handlerPayResult and read later by the channel callbacks, the
	 * broadcast receiver and onActivityResult to confirm or cancel.
	 */
	private String orderNumber;
	private NA_CancelOrderNoApi cancelOrderNoApi;
	private NA_ConfirmOrderNoApi confirmOrderNoApi;
	private IWXAPI wxApi;
	private int paymentpurpose;
	private TextView tvExpansion;
	private Drawable up, down;
	private LinearLayout layoutExpansion;
	private Account user;
	/**
	 * Buttons in display order; index 0 is the preferred method that stays visible when the list
	 * is collapsed.
	 */
	private List<RadioButton> payTypes;
	private Parcelable obj;
	private V3_WalletBalanceApi welleVexAccountQueryApi;
	/**
	 * Read from LocalStorage first so the balance button has a label before the server reply
	 * updates it.
	 */
	private double walletBalance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_activity_paymoney);
		// The cached balance must be loaded and findViews must run before initWithIntentData,
		// because handleSupports builds buttons that use both the views and walletBalance.
		user = ((App) this.getApplication()).getAccount();
		walletBalance = LocalStorage.balance(this);
		findViews();
		initWithIntentData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// WeChat results arrive as this broadcast, so they are only received between onStart and
		// onStop, while the activity is visible.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.wellevex.bokexia.wxpay");
		registerReceiver(wxPayReceiver, mFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (wxPayReceiver != null) {
			unregisterReceiver(wxPayReceiver);
		}
	}

	/**
	 * An errCode extra of 0 confirms the current order; any other value, including the default -1
	 * when the extra is missing, cancels it.
	 */
	private BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.wellevex.bokexia.wxpay")) {
				if (intent.getIntExtra("errCode", -1) == 0) {
					confirmOrder(orderNumber);
				} else {
					cancelOrder(orderNumber);
				}
			}
		}
	};

	/**
	 * Created once and reused; the reply arrives in mHandler as GET_BALANCE and is handled by
	 * onGetBalanceSuccess.
	 */
	private void getBalance() {
		if (welleVexAccountQueryApi == null) {
			welleVexAccountQueryApi = new V3_WalletBalanceApi(mHandler,
					getApplication());
		}
		welleVexAccountQueryApi.query(GET_BALANCE);
	}

	private void initWithIntentData() {
		Intent intent = getIntent();
		// A missing or unknown type matches no case below, so no buttons are built and the fee
		// name is left as "".
		paymentpurpose = intent.getIntExtra("type", 0);
		obj = intent.getParcelableExtra("obj");
		String paymentname = "";
		payTypes = new ArrayList<RadioButton>();
		switch (paymentpurpose) {
		case TYPE_PAYFORRECHARGE:
			PayForParkingModel chargeModel = ((PayForParkingModel) obj);
			paymentname = String.format("账户充值（%s） ", chargeModel.carno);
			tvwfeeofscore.setText(chargeModel.ordermoney);
			// A recharge offers UnionPay only (code 0) whatever the model holds, while the other
			// purposes take their list from the model's paysupports.
			handleSupports(Collections.singletonList(0));
			break;
		case TYPE_PAYFORMONTHLY:
			PayForMonthlyModel monthly = (PayForMonthlyModel) obj;
			paymentname = monthly.orderdesc;
			tvwfeeofscore.setText(monthly.ordermoney);
			handleSupports(monthly.paysupports);
			break;
		case TYPE_PAYFORMONTHTIME:
			PayForMonthlyTimeModel monthlyTime = (PayForMonthlyTimeModel) obj;
			paymentname = monthlyTime.orderdesc;
			tvwfeeofscore.setText(monthlyTime.ordermoney);
			handleSupports(monthlyTime.paysupports);
			break;
		case TYPE_PAYFORMONTHTIMERENEW:
			PayForMonthlyModel renewModel = (PayForMonthlyModel) obj;
			paymentname = renewModel.orderdesc;
			tvwfeeofscore.setText(renewModel.ordermoney);
			handleSupports(renewModel.paysupports);
			break;
		}
		tvwfeeofname.setText(paymentname);
	}

	private void findViews() {
		baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("支付");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
			@Override
			public void onRightBtnClick() {
			}

			@Override
			public void onLeftBtnClick() {
				finish();
			}
		});

		radioGroup_paytype = (RadioGroup) findViewById(R.id.radioGroup_paytype);
		tvwfeeofname = (TextView) findViewById(R.id.tvwfeeofname);
		tvwfeeofscore = (TextView) findViewById(R.id.tvwfeeofscore);
		Button btnOk = (Button) findViewById(R.id.btnOk);

		radioGroup_paytype.setOnCheckedChangeListener(this);
		btnOk.setOnClickListener(this);

		tvExpansion = (TextView) findViewById(R.id.tvExpansion);
		layoutExpansion = (LinearLayout) findViewById(R.id.layout_expansion);
		layoutExpansion.setOnClickListener(this);
		// Bounds must be set explicitly because setCompoundDrawables, used in expansion(), draws
		// nothing for a drawable without bounds.
		up = getResources().getDrawable(R.drawable.paytype_up);
		up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());
		down = getResources().getDrawable(R.drawable.paytype_down);
		down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnOk:
			// payType is still -1 when no button was ever checked, for example when the order
			// lists no supported methods.
			if (payType == -1) {
				ToastUtils.showWithShortTime("暂无支付方式", this);
			} else {
				dialog = DialogUtils.getCustomDialog("订单获取中...", this);
				pay();
			}
			break;
		case R.id.layout_expansion:
			expansion();
			break;
		default:
			break;

		}
	}

	/**
	 * The label text doubles as the state flag: "收起" means expanded. Collapsing reads
	 * payTypes.get(0), so it relies on at least one button, which handleSupports ensures before
	 * calling it, and the toggle row is hidden when there are fewer than two buttons.
	 */
	private void expansion() {
		// 如果是展开，收起更多
		if (tvExpansion.getText().toString().equals("收起")) {
			tvExpansion.setText("更多支付方式");
			tvExpansion.setCompoundDrawables(null, null, down, null);
			payTypes.get(0).setVisibility(View.VISIBLE);
			for (int i = 1; i < payTypes.size(); i++) {
				payTypes.get(i).setVisibility(View.GONE);
			}
		} else {
			tvExpansion.setText("收起");
			tvExpansion.setCompoundDrawables(null, null, up, null);
			for (int i = 1; i < payTypes.size(); i++) {
				payTypes.get(i).setVisibility(View.VISIBLE);
			}
		}
	}

	private void cancelOrder(String orderNumber) {
		if (cancelOrderNoApi == null) {
			cancelOrderNoApi = new NA_CancelOrderNoApi(mHandler,
					getApplication());
		}
		cancelOrderNoApi.cancel(CANCEL_ORDER, orderNumber);
	}

	/**
	 * close() runs right after the request is sent and does not wait for the server reply.
	 */
	private void confirmOrder(String orderNumber) {
		if (confirmOrderNoApi == null) {
			confirmOrderNoApi = new NA_ConfirmOrderNoApi(mHandler,
					getApplication());
		}
		confirmOrderNoApi.confirm(CANCEL_ORDER, orderNumber);
		close();
	}

	/**
	 * If msg.obj does not parse as a number, the balance becomes 0 and that 0 is stored.
	 */
	private void onGetBalanceSuccess(Message msg) {
		double balance = 0;
		try {
			balance = Double.valueOf(msg.obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		walletBalance = balance;
		LocalStorage.setBalance(this, walletBalance);
		// Finds the balance button by its tag 3 and relabels it; if balance is not offered,
		// nothing changes.
		for (RadioButton radio : payTypes) {
			if(Integer.parseInt(radio.getTag().toString())==3){
				radio.setText(String.format("余额支付（余额:%s元）", walletBalance));
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending replies so a late server or Alipay message does not reach a finished
		// activity.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// RadioGroup.check in handleSupports also fires this listener, so the first button built
		// sets payType without any tap.
		RadioButton btn = (RadioButton) radioGroup.findViewById(radioGroup
				.getCheckedRadioButtonId());
		payType = Integer.valueOf(btn.getTag().toString());
		// Stored so the next visit puts this method first in handleSupports.
		LocalStorage.setPayType(this, payType);
	}

	/**
	 * Message.what for the Alipay result posted from the worker thread, and for the reply to the
	 * balance-pay request.
	 */
	private final int HANDLER_RESULT_ALIPAY = 5;
	private final int REQUEST_CODE_WELLEVEX_PAY = 6;
	private CustomProgressDialog dialog = null;

	@SuppressWarnings("static-access")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case GET_CHARGE_ORDER_NO:
			case GET_MONTYLY_ORDER_NO:
				handlerPayResult(msg);
				break;
			case HANDLER_RESULT_ALIPAY:
				handlerAlipayResult(msg);
				break;
			case REQUEST_CODE_WELLEVEX_PAY:
				close();
				break;
			case GET_BALANCE:
				onGetBalanceSuccess(msg);
				break;
			case -1: {
				ToastUtils.showWithShortTime(msg.obj.toString(),
						Pay_PayWayActivity.this);
			}
				break;
			}
		}
	};

	private void handlerAlipayResult(Message msg) {
		// msg.obj is the raw string returned by PayTask.pay in onAliPay.
		Result resultObj = new Result((String) msg.obj);
		String resultStatus = resultObj.resultStatus;
		// resultStatus 为“9000”或“8000”时按支付成功处理
		if (TextUtils.equals(resultStatus, "9000")
				|| TextUtils.equals(resultStatus, "8000")) {
			confirmOrder(orderNumber);
			close();
		} else {
			cancelOrder(orderNumber);
			Toast.makeText(Pay_PayWayActivity.this, "支付失败", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Only a recharge adds the amount and order number to the bundle; the other purposes pass just
	 * the type.
	 */
	public void close() {
		Bundle bundle = new Bundle();
		bundle.putInt("type", paymentpurpose);
		if (paymentpurpose == TYPE_PAYFORRECHARGE) {
			bundle.putString("money", ((PayForParkingModel) obj).ordermoney);
			bundle.putString("orderno", orderNumber);
		}
		RedirectUtil.redirectToPaySuccessActivity(Pay_PayWayActivity.this,
				bundle);
	}

	/**
	 * Both order-number codes end here; the dialog's second button cancels the new order on the
	 * server so it is not left open.
	 */
	private void handlerPayResult(Message msg) {
		final JSONObject object = (JSONObject) msg.obj;
		orderNumber = object.optString("orderno");
		DialogUtils.showMsgDialog(this, "确认支付？", "支付", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handlePay(object);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelOrder(orderNumber);
			}
		}, false);
	}

	/**
	 * Codes with no case here leave the order created but start no payment.
	 */
	private void handlePay(JSONObject object) {
		switch (payType) {
		case 0:
			onUnionPay(object);
			break;
		case 1:
			onWxPay(object);
			break;
		case 2:
			onAliPay(object);
			break;
		case 3:
			onEbopay();
			break;
		}
	}

	/**
	 * PayTask.pay blocks until the Alipay flow ends, so it runs on the App's executor and hands
	 * its result back to the main thread through mHandler.
	 */
	private void onAliPay(JSONObject object) {
		final String payInfo = AlipayHelper.getPayInfo_aplipay(object);
		// 异步调用支付
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(Pay_PayWayActivity.this);
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = HANDLER_RESULT_ALIPAY;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		((App) getApplication()).execute(payRunnable);
	}

	private void onUnionPay(JSONObject object) {
		try {
			// The reply must hold an "extre" object with a "tn" field; the result comes back in
			// onActivityResult with request code 10.
			String tn = object.getJSONObject("extre").getString("tn");
			UPPayAssistEx.startPay(this, null, null, tn, "00");
		} catch (JSONException e) {
			AppLog.e(e);
			cancelOrder(orderNumber);
			ToastUtils.showWithShortTime("支付错误", this);
		}
	}

	private void onWxPay(JSONObject object) {
		// The WeChat result is not returned here; it arrives later through wxPayReceiver.
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(this, null);
			wxApi.registerApp("YOUR_WX_APP_ID");
		}
		try {
			JSONObject json;
			// Any missing field in "extre" throws JSONException before sendReq, and the catch
			// cancels the order on the server.
			json = object.getJSONObject("extre");
			PayReq req = new PayReq();
			req.appId = "YOUR_WX_APP_ID";
			req.partnerId = json.getString("partnerid");
			req.prepayId = json.getString("prepayid");
			req.nonceStr = json.getString("nonceStr");
			req.timeStamp = json.getString("timeStamp");
			req.packageValue = json.getString("package");
			req.sign = json.getString("paySign");
			IWXAPI api = WXAPIFactory.createWXAPI(
					Pay_PayWayActivity.this,
					"YOUR_WX_APP_ID");
			api.sendReq(req);
		} catch (JSONException e) {
			AppLog.e(e);
			cancelOrder(orderNumber);
			ToastUtils.showWithShortTime("支付错误", this);
		}
	}

	/**
	 * The server pays from the wallet; its reply, code REQUEST_CODE_WELLEVEX_PAY, goes straight to
	 * close().
	 */
	private void onEbopay() {
		dialog = DialogUtils.getCustomDialog("泊客侠支付中……", this);
		new NA_PayplatformEbopaycallbackApi(mHandler, this.getApplication())
				.pay(REQUEST_CODE_WELLEVEX_PAY, orderNumber);
	}

	/**
	 * An amount that does not parse stays 0 and counts as enough. Example: balance 20.0 and order
	 * "25.00" gives false and shows the recharge prompt.
	 */
	private boolean isEnough(String orderMoney) {
		double orderMoneyDouble = 0;
		try {
			orderMoneyDouble = Double.valueOf(orderMoney);
		} catch (Exception e) {
			AppLog.e(e);
		}
		boolean isEnough = walletBalance >= orderMoneyDouble;
		if(!isEnough){
			DialogUtils.showMsgDialog(this, "你的账户余额不足，立即充值？",
					"确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							RedirectUtil.redirectToAccount_ChargeMoneyActivity(Pay_PayWayActivity.this);
						}
					});		
		}
		return isEnough;
	}

	private void pay() {
		// The dialog of the tap closes here: each request below shows its own, and the other paths show none.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// With no network nothing is sent, and the tips helper tells the user.
		if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
			switch (paymentpurpose) {
			// A recharge skips the balance check, and the name shown on screen is sent as the
			// order description.
			case TYPE_PAYFORRECHARGE:
				PayForParkingModel chargeModel = ((PayForParkingModel) obj);
				dialog = DialogUtils.getCustomDialog("正在创建订单……", this);
				new NA_GetChargeOrderNoApi(mHandler,
						getApplication()).getOrderNo(chargeModel.carno,
						chargeModel.ordermoney, tvwfeeofname.getText()
								.toString(), payType, GET_CHARGE_ORDER_NO);
				break;
			case TYPE_PAYFORMONTHLY:
				PayForMonthlyModel monthly = (PayForMonthlyModel) obj;
				// With balance payment and too little money, no order is created; isEnough has
				// already shown the recharge dialog.
				if(payType==3 && !isEnough(monthly.ordermoney)){
					ToastUtils.showWithShortTime("余额不足，请选择其他方式", this);
					break;
				}
				// The chosen method is written into the model so the order request carries it.
				monthly.paymenttype = payType;
				dialog = DialogUtils.getCustomDialog("正在创建订单……", this);
				new NA_GetmonthlyfeeordernoApi(mHandler, getApplication())
						.getOrderNo(GET_MONTYLY_ORDER_NO, monthly);
				break;
			case TYPE_PAYFORMONTHTIME:
				PayForMonthlyTimeModel monthTime = (PayForMonthlyTimeModel) obj;
				if(payType==3 && !isEnough(monthTime.ordermoney)){
					ToastUtils.showWithShortTime("余额不足，请选择其他方式", this);
					break;
				}
				monthTime.paymenttype = payType;
				dialog = DialogUtils.getCustomDialog("正在创建订单……", this);
				new NA_GetMonthlyTimeFeeOrderNoApi(mHandler,
						getApplication()).getOrderNo(GET_MONTYLY_ORDER_NO,
						monthTime);
				break;
			case TYPE_PAYFORMONTHTIMERENEW:
				PayForMonthlyModel monthTimeRenew = (PayForMonthlyModel) obj;
				if(payType==3 && !isEnough(monthTimeRenew.ordermoney)){
					ToastUtils.showWithShortTime("余额不足，请选择其他方式", this);
					break;
				}
				monthTimeRenew.paymenttype = payType;
				dialog = DialogUtils.getCustomDialog("正在创建订单……", this);
				new NA_GetMonthlyTimeRenewOrderNo(mHandler,
						getApplication()).getOrderNo(GET_MONTYLY_ORDER_NO,
						monthTimeRenew);
				break;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code other than RESULT_OK is ignored, leaving the order neither confirmed nor
		// cancelled.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 银联支付结果
			case 10:
				// A pay_result other than success, fail or cancel only shows the neutral "支付通知"
				// toast and leaves the order as is.
				String str = data.getExtras().getString("pay_result");
				String msg = "支付通知";
				if ("success".equalsIgnoreCase(str)) {
					msg = "支付成功！";
					confirmOrder(orderNumber);
				} else if ("fail".equalsIgnoreCase(str)) {
					msg = "支付失败！";
					cancelOrder(orderNumber);
				} else if ("cancel".equalsIgnoreCase(str)) {
					msg = "支付取消";
					cancelOrder(orderNumber);
				}
				ToastUtils.showWithShortTime(msg, this);
				break;
			}
		}
	}

	/**
	 * Rebuilds the buttons from scratch each time and also refreshes the balance.
	 */
	private void handleSupports(List<Integer> supports) {
		getBalance();
		payTypes.clear();
		radioGroup_paytype.removeAllViews();
		if (supports == null || supports.size() == 0) {
			return;
		}
		// The map acts as a set of supported codes, so duplicates in supports collapse to one.
		Map<Integer, Object> map = new HashMap<Integer, Object>();
		for (int i = 0; i < supports.size(); i++) {
			map.put(supports.get(i), "");
		}
		// The last method used goes first when it is supported. Example: supports [0, 2] with last
		// 2 gives Alipay then UnionPay.
		int last = LocalStorage.payType(this);
		if (map.get(last) != null) {
			RadioButton btn = getRadioButton(last);
			payTypes.add(btn);
		}
		if (last!=1&&map.get(1) != null) {
		}
		if (last!=3&&map.get(3) != null) {
		}
		if (last!=0&&map.get(0) != null) {
			RadioButton btn = getRadioButton(0);
			payTypes.add(btn);
		}
		if (last!=2&&map.get(2) != null) {
			RadioButton btn = getRadioButton(2);
			payTypes.add(btn);
		}
		// After the list is built, the label is set to "收起" so the next expansion() call collapses
		// it, which shows only the first button and sets the label to "更多支付方式".
		layoutExpansion.setVisibility(payTypes.size() > 1 ? View.VISIBLE
				: View.GONE);
		if (payTypes.size() > 0) {
			tvExpansion.setText("收起");
			radioGroup_paytype.check(payTypes.get(0).getId());
			expansion();
		}
	}
	
	/**
	 * Offers a fixed set with the last method first. Example: last 2 gives Alipay, WeChat,
	 * UnionPay; last 3 gives WeChat, UnionPay, Alipay and no balance button.
	 */
	private void getChargeSupports() {
		getBalance();
		payTypes.clear();
		radioGroup_paytype.removeAllViews();
		int last = LocalStorage.payType(this);
//		支付方式，0-银联支付；1-微信；2-支付宝；3-余额支付
		if (last!=3) {
			RadioButton btn = getRadioButton(last);
			payTypes.add(btn);
		}
		if (last!=1) {
			RadioButton btn = getRadioButton(1);
			payTypes.add(btn);
		}
		if (last!=0) {
			RadioButton btn = getRadioButton(0);
			payTypes.add(btn);
		}
		if (last!=2) {
			RadioButton btn = getRadioButton(2);
			payTypes.add(btn);
		}
		layoutExpansion.setVisibility(View.VISIBLE
				);
		tvExpansion.setText("收起");
		radioGroup_paytype.check(payTypes.get(0).getId());
		expansion();
	}

	/**
	 * type must be 0 to 3; any other value leaves drawable null and setBounds throws. The type is
	 * used as both the view id and the tag, which is how payType and the balance label find their
	 * buttons.
	 */
	private RadioButton getRadioButton(int type) {
		RadioButton radioButton = new RadioButton(this);
		Drawable drawable = null;
		switch (type) {
		case 2:
			drawable = getResources().getDrawable(R.drawable.paytype_alipay);
			radioButton.setText("支付宝支付");
			break;
		case 1:
			drawable = getResources().getDrawable(R.drawable.paytype_wx);
			radioButton.setText("微信支付");
			break;
		case 0:
			drawable = getResources().getDrawable(R.drawable.paytype_union);
			radioButton.setText("银联支付");
			break;
		case 3:
			drawable = getResources().getDrawable(R.drawable.paytype_ebo);
			radioButton.setText(String.format("余额支付（余额:%s元）", walletBalance));
			break;
		}
		radioButton.setId(type);
		// The icon is fixed at 19dp square, whatever its own size.
		drawable
				.setBounds(0, 0, ToolsUtils.dip2px(this, 19),
						ToolsUtils.dip2px(this, 19));
		radioButton.setCompoundDrawables(drawable, null, null, null);
		radioButton.setButtonDrawable(R.drawable.bg_radio_payway);
		RadioGroup.LayoutParams params;
		params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.FILL_PARENT,
				ToolsUtils.dip2px(this, 48));
		params.leftMargin = ToolsUtils.dip2px(this, 15);
		radioButton.setLayoutParams(params);
		radioButton.setCompoundDrawablePadding(ToolsUtils.dip2px(this, 10));
		radioButton.setGravity(Gravity.CENTER_VERTICAL);
		radioButton.setPadding(ToolsUtils.dip2px(this, 15), 0, 0, 0);
		radioButton.setTextColor(getResources().getColor(R.color.text_color));
		radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		radioButton.setTag(type);
		// On API 16 only, the left padding becomes 30dp instead of 15dp; the button is added to
		// the group in both branches.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
			int padding = ToolsUtils.dip2px(mContext, 30);
			radioButton.setPadding(padding, 0, 0, 0);
			radioGroup_paytype.addView(radioButton);
		} else {
			radioGroup_paytype.addView(radioButton);
		}
		return radioButton;
	}
}
