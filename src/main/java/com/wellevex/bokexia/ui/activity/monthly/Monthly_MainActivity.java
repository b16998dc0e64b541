/*
 * Lists the user's monthly rental cars. Each onResume, including the first one after onCreate,
 * asks NA_GetMonthlyCarsApi for the list when the device is online. The handler copies the reply
 * into carInfos, which the adapter shares, and then redraws. The header's right button opens the
 * expiry reminder settings.
 */
package com.wellevex.bokexia.ui.activity.monthly;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_GetMonthlyCarsApi;
import com.wellevex.bokexia.model.MonthlyCarInfo;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.ui.adapter.Monthly_CarAdapter;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.NetWorkUtils;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.view.BaseHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的月租车：列出用户的月租车，可续费、查看详情，右上角进入到期提醒
 */
public class Monthly_MainActivity extends BaseActivity {
	private static final int GET_MONTHLY_CARS = 2;
	private List<MonthlyCarInfo> carInfos = new ArrayList<MonthlyCarInfo>();
	private Monthly_CarAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monthly_act_main);
		initTopBar();

		ListView listView = (ListView) findViewById(R.id.listView);
		// tvEmpty shows whenever the adapter has no rows, such as before the first reply or after
		// a null result.
		listView.setEmptyView(findViewById(R.id.tvEmpty));
		adapter = new Monthly_CarAdapter(this, carInfos);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 续费后返回时刷新
		getMonthlyCars();
	}

	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("我的月租车");
		baseHeader.setRightText("到期提醒");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
			@Override
			public void onRightBtnClick() {
				RedirectUtil.redirectToMonthly_SettingActivity(Monthly_MainActivity.this);
			}

			@Override
			public void onLeftBtnClick() {
				finish();
			}
		});
	}

	private void getMonthlyCars() {
		if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
			// The dialog is the field inherited from BaseActivity; the handler closes it when any
			// reply comes in.
			dialog = DialogUtils.getCustomDialog("加载中……", this);
			new NA_GetMonthlyCarsApi(handler, getApplication()).get(GET_MONTHLY_CARS);
		}
	}

	/**
	 * Receives replies on the main thread: every message first closes the loading dialog, and -1
	 * carries an error text to toast.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case GET_MONTHLY_CARS:
				// Clears in place instead of assigning a new list, because the adapter holds this
				// same list object.
				carInfos.clear();
				if (msg.obj != null) {
					carInfos.addAll((List<MonthlyCarInfo>) msg.obj);
				}
				adapter.notifyDataSetChanged();
				break;
			case -1:
				ToastUtils.showWithShortTime(msg.obj.toString(), Monthly_MainActivity.this);
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending replies so none reaches the views of a destroyed screen.
		handler.removeCallbacksAndMessages(null);
	}
}
