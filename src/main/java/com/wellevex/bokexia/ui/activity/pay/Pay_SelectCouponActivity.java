/*
 * Lets the user pick one coupon from a list or choose to use none, then returns the choice to the
 * caller. The coupon list arrives as a JSON array in the "couponList" extra and is shown through
 * CouponSelectAdapter, which calls back onSelect when an item is chosen. The "use" button returns
 * RESULT_OK with the chosen coupon as JSON under "couponInfo". It refuses to return when nothing
 * is chosen and "none" is unchecked.
 */
package com.wellevex.bokexia.ui.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.model.CouponInfo;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.ui.activity.user.User_CouponRuleActivity;
import com.wellevex.bokexia.ui.adapter.CouponSelectAdapter;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.view.BaseHeader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 选择优惠券界面
 */
public class Pay_SelectCouponActivity extends BaseActivity implements View.OnClickListener,
																CouponSelectAdapter.OnCouponSelectListener {

	private LinearLayout layoutNonuse;//不使用优惠券按钮
	private CheckBox ivNonuse;//不使用优惠券按钮项
	private Button btnUse;//使用按钮
	private ListView listView;//优惠券列表
	private View emptyView;//没有优惠券时显示内容
	private CouponSelectAdapter adapter;
	/**
	 * Set by onSelect or by the "none" row; a null value means the user has made no choice yet.
	 */
	private CouponInfo couponInfo;//选中的优惠券
	private ScrollView scrollView;//内容滚动容器
	private ArrayList<CouponInfo> couponList = new ArrayList<CouponInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_act_selectcoupon);
		initTopBar();
		findViews();
	}
	
	private void findViews(){
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		layoutNonuse = (LinearLayout) findViewById(R.id.layout_coupon_nonuse);
		ivNonuse = (CheckBox) findViewById(R.id.coupon_ivSelect);
		btnUse = (Button) findViewById(R.id.coupon_btnUse);
		listView = (ListView) findViewById(R.id.listview);
		emptyView = findViewById(R.id.empty_view);
		listView.setEmptyView(emptyView);
		// Gson parses the extra into the list type captured by the TypeToken, replacing the empty
		// list set in the field initializer.
		couponList = new Gson().fromJson(getIntent().getStringExtra("couponList"), new TypeToken<ArrayList<CouponInfo>>(){}.getType());
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		// The adapter receives the screen width in pixels, read just above.
		adapter = new CouponSelectAdapter(this, couponList, width);
		adapter.setSelectListener(this);
		listView.setAdapter(adapter);
		
		btnUse.setOnClickListener(this);
		layoutNonuse.setOnClickListener(this);
		
		// Posting runs after layout, so the scroll view starts at the top even when the list's
		// height pushes content down.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
	}
	
	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("选择优惠券");
		baseHeader.setRightText("使用规则");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
			
			@Override
			public void onRightBtnClick() {
				// The right header button opens the coupon rules screen and leaves this one open.
				startActivity(new Intent(Pay_SelectCouponActivity.this, User_CouponRuleActivity.class));
			}
			
			@Override
			public void onLeftBtnClick() {
				finish();
			}
		});
		
	}

	@Override
	public void onSelect(CouponInfo couponInfo) {
		this.couponInfo = couponInfo;
		// A list selection and the "none" box are mutually exclusive; choosing an item clears the
		// box.
		ivNonuse.setChecked(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_coupon_nonuse:
			//不使用优惠券
			adapter.resetStatus();
			ivNonuse.setChecked(true);
			// "None" is sent back as an empty coupon (empty string, 0) rather than left null, so
			// the result carries a couponInfo extra in both cases.
			couponInfo = new CouponInfo("", 0);
			break;
		case R.id.coupon_btnUse:
			//使用优惠券并传回支付界面
			if (couponInfo==null && !ivNonuse.isChecked()) {
				ToastUtils.showWithShortTime("请选择优惠券", mContext);
				break;
			}
			Intent intent = new Intent();
			if (couponInfo!=null) {
				intent.putExtra("couponInfo", new Gson().toJson(couponInfo));
			}
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}

}
