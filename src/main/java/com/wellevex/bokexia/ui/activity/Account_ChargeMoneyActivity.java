/*
 * Recharge screen: the account field is prefilled with the logged-in user's mobile number, a grid
 * adapter supplies the chosen amount, and the confirm button validates both before handing them to
 * the payment-method screen. Meanwhile onCreate requests a coupon description, whose reply arrives
 * at the activity's handler as GET_CONPON and is shown as a scrolling line with its digits
 * coloured.
 */
package com.wellevex.bokexia.ui.activity;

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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_GetCouponDescriptionApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.Account;
import com.wellevex.bokexia.model.PayForParkingModel;
import com.wellevex.bokexia.ui.adapter.Amount_RechargeAdapter;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.utils.ToolsUtils;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.CustomProgressDialog;
import com.wellevex.bokexia.view.TagsGridView;

public class Account_ChargeMoneyActivity extends BaseActivity {
	public static final int GET_CONPON = 5;
	private EditText edvchargeusername;
	private Button btnOk;
	private Account user;
	private CustomProgressDialog dialog = null;
	private GridView gridView;
	private Amount_RechargeAdapter adapter;
	private BaseHeader baseHeader;
	private TextView tvCouponInfo;
	private LinearLayout layoutCouponInfo;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The account must be read before init, because init dereferences it to prefill the mobile
		// field.
		user = ((App) getApplication()).getAccount();
		setContentView(R.layout.account_act_chargemoney);
		init();
		// The reply comes back through handler with what = GET_CONPON, which fills and shows the
		// coupon banner.
		new NA_GetCouponDescriptionApi(handler, getApplication()).get(
				GET_CONPON, 4);
	}

	@SuppressWarnings("deprecation")
	private void init() {
		baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("充值");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

			@Override
			public void onRightBtnClick() {

			}

			@Override
			public void onLeftBtnClick() {
				Account_ChargeMoneyActivity.this.finish();
			}
		});

		edvchargeusername = (EditText) findViewById(R.id.edvchargeusername);

		gridView = (TagsGridView) findViewById(R.id.gridView);
		btnOk = (Button) findViewById(R.id.btnOk);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});

		// 充值账户为当前登录用户
		edvchargeusername.setText(user.getMobile());
		// Puts the cursor after the prefilled number, for example at index 11 for an 11-digit
		// mobile.
		edvchargeusername.setSelection(user.getMobile().length());
		adapter = new Amount_RechargeAdapter(this);
		gridView.setAdapter(adapter);

		tvCouponInfo = (TextView) findViewById(R.id.tvCouponInfo);
		layoutCouponInfo = (LinearLayout) findViewById(R.id.layoutCouponInfo);
	}

	private void submit() {
		String tempMoney = adapter.getChargeAmount();
		// The empty check must come first because Integer.parseInt("") would throw; after it, "5"
		// parses to 5 and is rejected with a toast, while "10" passes.
		if (tempMoney.equals("")) {
			ToastUtils.showWithShortTime("请填入充值金额", this);
			return;
		} else if (Integer.parseInt(tempMoney) < 10) {
			ToastUtils.showWithShortTime("充值金额需不低于10元", this);
			return;
		}

		String tempusername = edvchargeusername.getText().toString().trim();

		if (!validateMobile(tempusername)) {
			ToastUtils.showWithShortTime("请填入有效的充值账户", this);
			return;
		}

		charge();
	}

	private boolean validateMobile(String mobileStr) {
		// String.matches needs the whole string to match: exactly 11 digits, starting with 1, with
		// a second digit of 1-9. "13812345678" passes, "10812345678" fails on the 0, and a
		// 10-digit number fails on length.
		return !TextUtils.isEmpty(mobileStr)
				&& mobileStr.matches("1[1-9]{1}[0-9]{9}");
	}

	private void charge() {
		PayForParkingModel model = new PayForParkingModel();
		// The mobile number travels in the model's carno field and the amount in ordermoney. Both
		// are read again from the views and the adapter rather than taken from the values submit
		// checked.
		model.carno = edvchargeusername.getText().toString().trim();
		model.ordermoney = adapter.getChargeAmount();
		RedirectUtil.redirectToPay_PaywayActivity(this, model,
				1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void onGetCouponInfo(String desc) {

		layoutCouponInfo.setVisibility(View.VISIBLE);
		SpannableStringBuilder builder;
		ForegroundColorSpan colorSpan;
		int color = Color.parseColor("#FAA000");
		builder = new SpannableStringBuilder(desc);
		char[] cs = desc.toCharArray();
		// Each character that ToolsUtils.isNumeric accepts gets its own colour span covering only
		// index i to i + 1, so matching characters are coloured one by one and the rest keep the
		// default colour.
		for (int i = 0; i < cs.length; i++) {
			if (ToolsUtils.isNumeric(String.valueOf(cs[i]))) {
				colorSpan = new ForegroundColorSpan(color);
				builder.setSpan(colorSpan, i, i + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}
		tvCouponInfo.setText(builder);
		tvCouponInfo.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tvCouponInfo.setSingleLine(true);
		// A repeat limit of -1 makes the marquee repeat indefinitely; together with single-line
		// mode and horizontal scrolling, a long description scrolls instead of wrapping.
		tvCouponInfo.setMarqueeRepeatLimit(-1);
		tvCouponInfo.setHorizontallyScrolling(true);
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every message first closes the progress dialog if one is showing; only GET_CONPON is
			// then acted on.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case GET_CONPON:
				onGetCouponInfo(msg.obj.toString());
				break;
			}
		};

	};
}
