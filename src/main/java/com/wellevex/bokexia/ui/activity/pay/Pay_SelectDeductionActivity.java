/*
 * Lets the user pick one deduction voucher or choose none, and returns the choice to the caller.
 * It reuses the coupon-selection layout and renames the "none" row. The list comes as a JSON array
 * in the "deductionList" extra and is shown by DeductionSelectAdapter, which reports picks through
 * onSelect. On confirm it returns RESULT_OK, adding the voucher as JSON under "deduction" only
 * when one was picked.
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
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.model.MoneyInfo;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.ui.adapter.DeductionSelectAdapter;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.view.BaseHeader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 选择抵扣券界面
 */
public class Pay_SelectDeductionActivity extends BaseActivity implements View.OnClickListener,
													DeductionSelectAdapter.OnDeductionSelectListener {

	private LinearLayout layoutNonuse;//不使用抵扣券按钮
	private CheckBox ivNonuse;//不使用抵扣券按钮项
	private Button btnUse;//使用按钮
	private ListView listView;//抵扣券列表
	private View emptyView;//没有抵扣券时显示内容
	/**
	 * Null both before any choice and after choosing "none"; the ticked "none" box tells the two
	 * apart.
	 */
	private MoneyInfo.Deduction deduction;//选中的抵扣券
	private DeductionSelectAdapter adapter;
	private ScrollView scrollView;//内容滚动容器
	private ArrayList<MoneyInfo.Deduction> deductionList = new ArrayList<MoneyInfo.Deduction>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares its layout with the coupon picker, so the view ids below are the coupon ones.
		setContentView(R.layout.pay_act_selectcoupon);
		initTopBar();
		findViews();
	}
	
	private void findViews(){
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		layoutNonuse = (LinearLayout) findViewById(R.id.layout_coupon_nonuse);
		TextView tvCouponUse = (TextView) findViewById(R.id.tvCouponUse);
		// The only label changed from the shared layout; its other texts stay as they are.
		tvCouponUse.setText("不使用抵扣券");
		ivNonuse = (CheckBox) findViewById(R.id.coupon_ivSelect);
		btnUse = (Button) findViewById(R.id.coupon_btnUse);
		listView = (ListView) findViewById(R.id.listview);
		emptyView = findViewById(R.id.empty_view);
		listView.setEmptyView(emptyView);
		// Parses the JSON array using the TypeToken's list type and replaces the field's initial
		// empty list.
		deductionList = new Gson().fromJson(getIntent().getStringExtra("deductionList"), new TypeToken<ArrayList<MoneyInfo.Deduction>>(){}.getType());
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		adapter = new DeductionSelectAdapter(this, deductionList, width);
		adapter.setSelectListener(this);
		listView.setAdapter(adapter);
		
		btnUse.setOnClickListener(this);
		layoutNonuse.setOnClickListener(this);
		
		// Deferred until after layout so the page opens scrolled to the top.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
	}
	
	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("选择抵扣券");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
			
			// The header's right button has no action on this screen.
			@Override
			public void onRightBtnClick() {
			}
			
			@Override
			public void onLeftBtnClick() {
				finish();
			}
		});
		
	}

	@Override
	public void onSelect(MoneyInfo.Deduction deduction) {
		this.deduction = deduction;
		// A list pick unticks "none", so only one kind of choice is active at a time.
		ivNonuse.setChecked(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_coupon_nonuse:
			//不使用抵扣券
			adapter.resetStatus();
			ivNonuse.setChecked(true);
			// Unlike the coupon picker, "none" clears the selection to null, so the result intent
			// carries no "deduction" extra and callers must treat its absence as no voucher.
			deduction = null;
			break;
		case R.id.coupon_btnUse:
			//使用抵扣券并传回支付界面
			if (deduction==null && !ivNonuse.isChecked()) {
				ToastUtils.showWithShortTime("请选择抵扣券", mContext);
				break;
			}
			Intent intent = new Intent();
			if (deduction!=null) {
				intent.putExtra("deduction", new Gson().toJson(deduction));
			}
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}
	
}
