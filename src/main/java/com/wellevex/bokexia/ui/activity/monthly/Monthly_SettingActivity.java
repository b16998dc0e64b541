/*
 * Shows the expiry-reminder setting for monthly fees and keeps a locally stored day count in step
 * with the server. On creation it opens a loading dialog and requests the config list. The handler
 * closes the dialog on any reply, and then either derives and stores the day count and refreshes
 * the label, or toasts an error. Tapping the label opens Monthly_SettingNotifyActivity with the
 * stored count. The text that screen returns replaces the label.
 */
package com.wellevex.bokexia.ui.activity.monthly;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.V3_GetConfigInfoApi;
import com.wellevex.bokexia.model.ConfigInfo;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.LocalStorage;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.utils.ToolsUtils;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.CustomProgressDialog;

import java.util.List;

/**
 * 到期提醒
 *
 */
public class Monthly_SettingActivity extends BaseActivity {

	private static final int SETTING_TIME = 1;
	private TextView tvNotify;
	private CustomProgressDialog dialog = null;

	/**
	 * Runs on the main thread. A message with what 1 carries the config list in obj, and what -1
	 * carries an error whose toString is toasted.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			dismiss();
			switch (msg.what) {
			case SETTING_TIME:
				onGetConfigInfoSuccess(msg);
				break;
			case -1:
				ToastUtils.showWithShortTime(msg.obj.toString(), Monthly_SettingActivity.this);
				break;
			default:
				break;
			}
		}
	};

	private void onGetConfigInfoSuccess(Message msg) {
		List<ConfigInfo> list = (List<ConfigInfo>) msg.obj;
		if (null == list || list.size() == 0) {
			return;
		}

		// Entries are matched by classification and item name; the code below treats a null result
		// as a missing entry.
		ConfigInfo cfDays = ToolsUtils.getConfigInfoByClassName(list, "MonthlyFee", "DaysForMonthlyFeeNotify");
		ConfigInfo cfNotify = ToolsUtils.getConfigInfoByClassName(list, "Notification", "MonthlyFeeNotify");
		int cfDay = -1;
		// A notify entry without a days entry keeps -1.
		if (cfNotify != null && cfDays != null && !TextUtils.isEmpty(cfDays.getValue())) {
			cfDay = Integer.parseInt(cfDays.getValue());
		}
		// The count is stored before the label is set because getTime reads it back from
		// LocalStorage. For example, a notify entry plus a days value of "3" stores 3 and shows
		// the three-days label.
		LocalStorage.setMonthlyNotify(Monthly_SettingActivity.this, cfDay);

		if (cfNotify == null) {
			tvNotify.setText("关闭");
		} else {
			tvNotify.setText(getTime());
		}
	}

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
		setContentView(R.layout.monthly_act_setting);

		initTopBar();
		findViews();
		getConfigInfo();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("到期提醒");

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

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the stored count right away on every resume. On first start, the config reply that
		// arrives later may overwrite it.
		tvNotify.setText(getTime());
	}

	/**
	 * 查找控件
	 */
	private void findViews() {
		tvNotify = (TextView) findViewById(R.id.tvNotify);
		tvNotify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Monthly_SettingActivity.this, Monthly_SettingNotifyActivity.class);
				// The stored count is -1 when the reminder is off.
				intent.putExtra("time", LocalStorage.monthlyNotify(Monthly_SettingActivity.this));
				startActivityForResult(intent, 1);
			}
		});
	}

	private void getConfigInfo() {
		dialog = DialogUtils.getCustomDialog("加载中……", this);
		new V3_GetConfigInfoApi(handler, getApplication()).getData();
	}

	/**
	 * 获取当前时间选择
	 */
	private String getTime() {
		// Turns the count into a label: -1 means off, 7 gets the one-week wording, and any other
		// value, such as 3, becomes "提前3天提醒".
		int time = LocalStorage.monthlyNotify(this);
		if (time == -1) {
			return "关闭";
		} else if (time == 7) {
			return "提前一周提醒";
		} else {
			return "提前" + time + "天提醒";
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one used when the notify screen was started.
		if (resultCode == RESULT_OK && requestCode == 1) {
			tvNotify.setText(data.getStringExtra("content"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued replies so handleMessage cannot touch the views or dialog of a destroyed
		// screen.
		handler.removeCallbacksAndMessages(null);
	}
}
