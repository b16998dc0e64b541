/*
 * Shows the screen that follows a payment. Its texts, visibility and exit route all depend on the
 * integer "type" extra from the launching intent. onCreate reads the extras and sets the header
 * title, then findViews binds the views and runs one setup method per type. Charge and parking
 * request a gift whose reply reaches the handler and is kept in giftInfo, and charge may also turn
 * on auto-payment. onBackPressed reads giftInfo to decide whether to open the coupon screen, so
 * the coupon appears only if the gift reply arrived before leaving.
 */
package com.wellevex.bokexia.ui.activity.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_GetGiftInfoApi;
import com.wellevex.bokexia.api.NA_SetSwitchInfoApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.GiftInfo;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.view.BaseHeader;

public class Pay_SuccessActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message code for the auto-payment reply; it must differ from GET_GIFT_INFO (3), because both
	 * replies arrive on the same handler.
	 */
	private final int UPDATE_AUTOPAY_STATUS_SUCCESS = 7;

	/**
	 * Values of the "type" extra; each minus one indexes titles, so 1 gives "充值" and 6 gives "缴费".
	 */
	public static final int PAY_CHARGE = 1;// 充值
	public static final int PAY_MONTH = 2;// 月租缴费
	public static final int PAY_MONTHTIME = 3;// 时段月租缴费
	public static final int PAY_MONTHTIMERENEW = 4;// 时段月租续费
	public static final int PAY_PARKING = 5;// 停车缴费
	public static final int PAY_DEBT = 6;// 补缴欠费

	private int type;
	/**
	 * Extras of the launching intent, kept so the setup methods can read the order number and
	 * amount after onCreate.
	 */
	private Bundle bundle;

	
	//TextView
	private TextView tvAutoPay;// 开启余额缴费
	private TextView tvPayName;// 缴费成功
	private TextView tvPayLabel;// 缴费状态
	private TextView tvAutoPayLabel;// 是否开启余额缴费

	//Button
	private Button btnConfirm;

	//LinearLayout
	private LinearLayout layoutShowAutoPay;
	/**
	 * Header titles indexed by type - 1; their order must match the PAY_ constants.
	 */
	private String[] titles = { "充值", "月租缴费", "车位租赁", "时段月租续费", "停车缴费", "缴费" };
	
	//api
	private NA_GetGiftInfoApi giftInfoApi;
	
	/**
	 * Set only by the gift reply and null until it arrives; onBackPressed skips the coupon screen
	 * while it is null.
	 */
	private GiftInfo giftInfo;
	
	//消息类型
	private static final int GET_GIFT_INFO = 3;
	
	/**
	 * Bound to the looper of the thread that builds the activity, so the reply cases below update
	 * views directly.
	 */
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case GET_GIFT_INFO:
				giftInfo = (GiftInfo) msg.obj;
				// Only charge and parking request a gift, so only these two types change the
				// button text.
				if (type == Pay_SuccessActivity.PAY_CHARGE) {
					btnConfirm.setText("您获得了一个充值红包");
				}
				if (type == Pay_SuccessActivity.PAY_PARKING) {
					btnConfirm.setText("您获得了一个分享红包");
				}
				break;
			case UPDATE_AUTOPAY_STATUS_SUCCESS:
				onAutoPay();
				break;
			default:
				break;
			}
		}
	};
	
	/*
	 * view和view事件监听加载函数
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_act_success);
		bundle = getIntent().getExtras();
		// Must be read before initTopBar and findViews, because both branch on type.
		type = bundle.getInt("type");
		initTopBar();
		findViews();
	}
	
	/*
	 * 查找view
	 */

	private void findViews() {
		tvPayName = (TextView) findViewById(R.id.tvPayName);
		tvPayLabel = (TextView) findViewById(R.id.tvPayLabel);
		tvAutoPayLabel = (TextView) findViewById(R.id.tvAutoPayLabel);
		tvAutoPay = (TextView) findViewById(R.id.tvAutoPay);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		layoutShowAutoPay = (LinearLayout) findViewById(R.id.layoutShowAutoPay);
		tvAutoPay.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		// A type outside 1 to 6 matches no case and leaves the layout as inflated.
		switch (this.type) {
		case PAY_CHARGE:
			onPayCharge();
			break;
		case PAY_MONTH:
		case PAY_MONTHTIME:
		case PAY_MONTHTIMERENEW:
			onPayMonth();
			break;
		case PAY_PARKING:
			onPayParking();
			break;
		case PAY_DEBT:
			onPayDebt();
			break;
		}
	}

	private void onPayParking() {
		layoutShowAutoPay.setVisibility(View.VISIBLE);
		tvPayName.setText("缴费成功");
		tvPayLabel.setVisibility(View.VISIBLE);
		tvPayLabel.setText("请于15分钟内出场");
		// Parking asks with gift type 3 and the "order" extra; onBackPressed passes the same 3 to
		// the coupon screen.
		getGift(bundle.getString("order"),3);
	}

	private void onPayMonth() {
		layoutShowAutoPay.setVisibility(View.GONE);
		tvPayName.setText("缴费成功");
	}

	private void onPayCharge() {
		layoutShowAutoPay.setVisibility(View.VISIBLE);
		tvPayName.setText("充值成功");
		App app = (App) getApplication();
		// Charge asks with gift type 4, the "orderno" extra and the "money" extra parsed as a
		// double, e.g. "50.00" becomes 50.0.
		getGift(bundle.getString("orderno"),4,Double.parseDouble(bundle.getString("money")));
		if (app.isAutoPay()) {
			tvAutoPay.setVisibility(View.GONE);// 隐藏开启余额支付
		} else {
			// Auto-payment is off, so an update is sent with this handler and
			// UPDATE_AUTOPAY_STATUS_SUCCESS as its reply code; the handler then calls onAutoPay to
			// change the label.
			new NA_SetSwitchInfoApi(handler, this.getApplication()).update("AutoPayment", 0 , UPDATE_AUTOPAY_STATUS_SUCCESS);
		}
	}

	private void onPayDebt() {
		layoutShowAutoPay.setVisibility(View.VISIBLE);
		tvPayName.setText("支付成功");
		tvAutoPay.setVisibility(View.GONE);
		tvAutoPayLabel.setText("补缴欠费成功，您现在可以继续使用e泊了！");
		tvAutoPayLabel.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	/*
	 * 设置标题
	 */

	private void initTopBar() {
		BaseHeader header = (BaseHeader) findViewById(R.id.headerContainer);
		// For example, type 5 gives titles[4], "停车缴费".
		header.setMiddleLabel(titles[this.type - 1]);
		header.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

			@Override
			public void onRightBtnClick() {
			}

			@Override
			public void onLeftBtnClick() {
				Pay_SuccessActivity.this.onBackPressed();
			}
		});
	}

	/*
	 * 设置用户余额自动支付
	 */

	private void onAutoPay() {
		tvAutoPayLabel.setText("已为你开启余额支付，即享不停车出场。");
	}
	
	/*
	 * 获取福利，赠送红包
	 */

	private void getGift(String orderNumber, int type) {
		// The API object is created on first use and reused by both overloads.
		if (giftInfoApi == null) {
			giftInfoApi = new NA_GetGiftInfoApi(handler, this.getApplication());
		}
		giftInfoApi.get(GET_GIFT_INFO, type, orderNumber);
	}
	
	/*
	 * 获取福利，赠送现金红包
	 */

	private void getGift(String orderNumber, int type, double money) {
		if (giftInfoApi == null) {
			giftInfoApi = new NA_GetGiftInfoApi(handler, this.getApplication());
		}
		giftInfoApi.get(GET_GIFT_INFO, type, orderNumber, money);
	}

	/*
	 * OnClickListener点击监听事件
	 */
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvAutoPay:
			RedirectUtil.redirectToUser_AutoPayActivity(this);
			break;
		case R.id.btnConfirm:
			onBackPressed();
			break;
		}
	}

	/*
	 * 回退按钮事件。
	 */
	
	@Override
	public void onBackPressed() {
		// App close runs first for every type; the debt type then does nothing further.
		App.getInstance().close();
		switch (type) {
		case PAY_CHARGE:
			RedirectUtil.redirectToAccount_MainActivity(this);
			if (giftInfo != null) {
				// Opens the account screen first and the coupon screen second, with the same gift
				// type 4 used in the request.
				RedirectUtil.redirectToCouponActivity(this, giftInfo,4);
			}
			break;
		case PAY_MONTH:
		case PAY_MONTHTIME:
		case PAY_MONTHTIMERENEW:
			RedirectUtil.redirectToMainActivity(this);
			break;
		case PAY_PARKING:
			RedirectUtil.redirectToAccount_MainActivity(this);
			if (giftInfo != null) {
				RedirectUtil.redirectToCouponActivity(this, giftInfo,3);
			}
			break;
		case PAY_DEBT:
			break;
		}
	}

}
