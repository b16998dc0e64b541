/*
 * Shows one monthly rental car from the "monthInfo" extra and lets the user open the authorized
 * plates screen from the count line. onCreate fills in a missing plate list before findViews runs.
 * findViews writes every field and the count, and a tap on the count sends the same object as
 * "info" with request code AUTHORIZATION. onActivityResult takes the edited object back and
 * redraws only the count.
 */
package com.wellevex.bokexia.ui.activity.monthly;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.model.MonthlyCarInfo;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.view.BaseHeader;

import java.util.ArrayList;

/**
 * 月租详情：显示"monthInfo"传入的月租车信息，可进入授权车牌
 */
public class Monthly_DetailActivity extends BaseActivity {
	/**
	 * Request code that onActivityResult checks to pick out the authorization screen's reply.
	 */
	private static final int AUTHORIZATION = 1;
	private MonthlyCarInfo info;
	private TextView tvAuthCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monthly_act_detail);
		initTopBar();

		info = getIntent().getParcelableExtra("monthInfo");
		// 授权车牌界面在此列表上增删
		if (info.getCreatedbyapp() == null) {
			// Must run before findViews, because showAuthCount calls size() on this list.
			info.setCreatedbyapp(new ArrayList<String>());
		}
		findViews();
	}

	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("月租详情");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
			@Override
			public void onRightBtnClick() {
			}

			@Override
			public void onLeftBtnClick() {
				finish();
			}
		});
	}

	/**
	 * Sort 0 shows a fixed all-day text in place of monthlytimedesc; every other field is shown as
	 * given through %s.
	 */
	private void findViews() {
		((TextView) findViewById(R.id.tvParkName)).setText(info.getParkname());
		((TextView) findViewById(R.id.tvMonthType)).setText(getMonthType());
		((TextView) findViewById(R.id.tvCarNo)).setText(String.format("车  牌  号：%s", info.getCarno()));
		((TextView) findViewById(R.id.tvTimeDesc)).setText(String.format("免费时段：%s",
				info.getMonthlysort() == 0 ? "全天，不限时段" : info.getMonthlytimedesc()));
		((TextView) findViewById(R.id.tvEndTime)).setText(String.format("到期日期：%s", info.getTilldate()));
		((TextView) findViewById(R.id.tvSpaceDesc)).setText(String.format("车位信息：%s", info.getSpacedesc()));
		((TextView) findViewById(R.id.tvMonthFee)).setText(String.format("月  租  费：%s元/月", info.getMonthfee()));
		((TextView) findViewById(R.id.tvOvertimeFee)).setText(String.format("超时收费：%s", info.getOvertimefee()));

		tvAuthCount = (TextView) findViewById(R.id.tvAuthCount);
		showAuthCount();
		tvAuthCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Monthly_DetailActivity.this, Monthly_AuthorizationActivity.class);
				intent.putExtra("info", info);
				startActivityForResult(intent, AUTHORIZATION);
			}
		});
	}

	/**
	 * Maps monthlysort to a label: 0, 1, 3 and 4 have names, and any other value, such as 2, gives
	 * an empty string.
	 */
	private String getMonthType() {
		switch (info.getMonthlysort()) {
		case 0:
			return "全月租";
		case 1:
			return "时段月租";
		case 3:
			return "忙时月租";
		case 4:
			return "闲时月租";
		}
		return "";
	}

	private void showAuthCount() {
		tvAuthCount.setText(String.format("授权车牌：%d个", info.getCreatedbyapp().size()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 授权车牌界面返回修改后的信息
		if (requestCode == AUTHORIZATION && resultCode == RESULT_OK) {
			// The returned object replaces info, so a later tap on the count passes the edited
			// list on again.
			info = data.getParcelableExtra("info");
			showAuthCount();
		}
	}
}
