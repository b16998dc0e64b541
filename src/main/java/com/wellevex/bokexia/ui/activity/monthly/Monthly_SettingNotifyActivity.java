/*
 * Lets the user turn the monthly-fee expiry reminder off or pick how many days ahead it fires,
 * saving the choice on the server and then in LocalStorage. Tapping the close row sends one switch
 * request. Picking a list item sends a switch request and also a config request carrying the day
 * count. Every reply goes to one handler, which sets a flag for the finished request and calls
 * update. Update stores the result and closes the screen only after the requests it needs have
 * succeeded.
 */
package com.wellevex.bokexia.ui.activity.monthly;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_SetConfigInfoApi;
import com.wellevex.bokexia.api.NA_SetSwitchInfoApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.ui.adapter.MonthlyNotifyAdapter;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.LocalStorage;
import com.wellevex.bokexia.utils.NetWorkUtils;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.CustomProgressDialog;

/**
 * 提醒设置
 *
 */
public class Monthly_SettingNotifyActivity extends BaseActivity implements MonthlyNotifyAdapter.OnNotifySelectListener {

	/**
	 * Reply code for the switch request, matched in the handler. Code 3 below is for the day-count
	 * request.
	 */
	private static final int REQUEST_CODE_UPDATE = 2;
	private ImageView ivSelect;
	private MonthlyNotifyAdapter adapter;
	private ScrollView scrollView;
	private CustomProgressDialog dialog = null;
	/**
	 * Each flag is set when its request succeeds, and update checks them together.
	 */
	private boolean isSwitch, isUpdate;
	private static final int REQUEST_CODE_UPDATE_TIME = 3;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismiss();
			switch (msg.what) {
			case -1:
				ToastUtils.showWithShortTime(msg.obj.toString(), Monthly_SettingNotifyActivity.this);
				break;
			case REQUEST_CODE_UPDATE:
				isSwitch = true;
				update();
				break;
			case REQUEST_CODE_UPDATE_TIME:
				isUpdate = true;
				update();
				break;
			default:
				break;
			}
		}
	};

	private void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.wellevex.bokexia.ui.activity.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monthly_act_notifysetting);

		initTopBar();
		findViews();
	}

	private void findViews() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		RelativeLayout layoutClose = (RelativeLayout) findViewById(R.id.layoutClose);
		ListView listView = (ListView) findViewById(R.id.listView);

		ivSelect = (ImageView) findViewById(R.id.ivSelect);
		// A value of -1 is the default and means the reminder is off, so the close row shows its
		// check mark. The adapter gets the value minus one: a stored 3 becomes 2, and -1 becomes
		// -2.
		int time = getIntent().getIntExtra("time", -1);
		ivSelect.setVisibility((time == -1) ? View.VISIBLE : View.GONE);
		adapter = new MonthlyNotifyAdapter(this, time - 1);
		adapter.setSelectListener(this);
		listView.setAdapter(adapter);

		layoutClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ivSelect.setVisibility(View.VISIBLE);
				adapter.resetStatus();
				// The close row sends type 1, and onSelect sends type 0.
				setSwitchInfo(1);
			}
		});

		// Posted so the scroll runs after the pending layout pass, leaving the view at its top
		// once the list is filled.
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
	}

	/**
	 * 初始化标题栏
	 */
	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("到期提醒设置");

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

	/** 开关设置请求API */
	private NA_SetSwitchInfoApi setSwitchInfoApi;

	/**
	 * 设置开关配置请求
	 * @param type 开或关
	 */
	private void setSwitchInfo(int type) {
		if (validateAuth()) {
			String key = "MonthlyFeeNotify";

			if (setSwitchInfoApi == null) {
				setSwitchInfoApi = new NA_SetSwitchInfoApi(handler, getApplication());
			}
			dialog = DialogUtils.getCustomDialog("操作中……", this);
			setSwitchInfoApi.update(key, type, REQUEST_CODE_UPDATE);
		}
	}

	/** 设置配置信息请求API */
	private NA_SetConfigInfoApi setConfigInfoApi;

	/**
	 * 设置配置信息
	 * <p>
	 * 对MonthlyFee.DaysForMonthlyFeeNotify的操作
	 */
	private void setConfigInfo(String value) {

		if (validateAuth()) {
			String classificationName = "MonthlyFee";
			String configItemName = "DaysForMonthlyFeeNotify";

			if (setConfigInfoApi == null) {
				setConfigInfoApi = new NA_SetConfigInfoApi(handler, getApplication());
			}
			dialog = DialogUtils.getCustomDialog("操作中……", this);
			setConfigInfoApi.setConfigInfo(classificationName, configItemName, value, REQUEST_CODE_UPDATE_TIME);
		}
	}

	/** 允许登录请求前做的验证 */
	private boolean validateAuth() {
		// Returns false, and no request is sent, when the network check fails. It also returns
		// false after redirecting to login when no user is logged in.
		boolean allowLogin = false;
		App mApp = (App) getApplication();
		/* 没有网络提示，并退出登录请求 */
		if (!NetWorkUtils.isNetWorkConnectedWithTips(this)) {
			return allowLogin;
		} else if (!mApp.isLogin()) {
			RedirectUtil.redirectToLoginActivity(this);
			return allowLogin;
		}

		allowLogin = true;
		return allowLogin;
	}

	private void update() {
		int days;
		// Off path: the close row showed the check mark and the switch succeeded, so -1 is stored.
		// Pick path: onSelect hid the mark, so update needs both replies. Whichever reply arrives
		// first hits the return branch, and the second one stores adapter.getSelectTime().
		if (ivSelect.getVisibility() == View.VISIBLE && isSwitch) {
			days = -1;
		} else if (isSwitch && isUpdate) {
			days = adapter.getSelectTime();
		} else {
			return;
		}

		ToastUtils.showWithShortTime("操作成功", this);
		LocalStorage.setMonthlyNotify(this, days);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onSelect(int time) {
		ivSelect.setVisibility(View.GONE);
		setSwitchInfo(0);

		// Item 6 is sent as 7, which the settings screen's getTime shows as one week. Any other
		// value is sent unchanged.
		int t = time == 6 ? time + 1 : time;
		setConfigInfo(Integer.toString(t));
	}
}
