/*
 * Screen where a signed-in user binds a parking lock by entering its number and pickup code.
 * submit checks network, login and both fields, then passes the values to the bind API along with
 * this activity's handler. The handler closes the progress dialog, then either saves the returned
 * LockerInfo and moves to the lock main screen or shows the message carried in the reply. A link
 * opens a shop page in the in-app browser.
 */
package com.wellevex.bokexia.ui.activity.ble;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_ParkLockRegisterParkLockApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.LockerInfo;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.NetWorkUtils;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.CustomProgressDialog;

/**
 * 绑定车位锁
 */
public class Ble_AddActivity extends BaseActivity implements View.OnClickListener {
	private BaseHeader baseHeader;
	private EditText lockerpwd;
	private EditText lokcerID;
	private TextView lockerbuy;
	private Button btnOk;
	/**
	 * Reply code asked of the bind API for success; the handler treats any other code as a failure
	 * whose obj holds the text to show.
	 */
	private final static int BIND_LOCKER = 1;
	/**
	 * Created in submit and dismissed by the handler when any reply arrives.
	 */
	private CustomProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ble_act_add);
		findViews();
		setListeners();
	}

	private void setListeners() {
		lockerbuy.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}

	private void findViews() {
		baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("绑定车位锁");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
			@Override
			public void onRightBtnClick() {
			}

			@Override
			public void onLeftBtnClick() {
				finish();
			}
		});
		lokcerID = (EditText) findViewById(R.id.lokcerID);
		lockerpwd = (EditText) findViewById(R.id.lockerpwd);
		lockerbuy = (TextView) findViewById(R.id.lockerbuy);
		// Underlines the shop link text.
		lockerbuy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// 抗锯齿
		lockerbuy.getPaint().setAntiAlias(true);
		btnOk = (Button) findViewById(R.id.btnOk);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lockerbuy:
			RedirectUtil.redirectToWebBrower(this, "商城", "http://weidian.com/?userid=000000000&wfr=c");
			break;
		case R.id.btnOk:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交数据
	 */
	private void submit() {
		// Without network a tip is shown and nothing else happens; without login the user is sent
		// to the login screen.
		if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
			App app = (App) getApplication();
			if (app.isLogin()) {
				// Both fields are trimmed, so input of only spaces counts as empty.
				String lokcerIDStr = lokcerID.getText().toString().trim();
				String lockerpwdStr = lockerpwd.getText().toString().trim();
				if ((!TextUtils.isEmpty(lokcerIDStr)) && (!TextUtils.isEmpty(lockerpwdStr))) {
					// The dialog stays up until the handler receives the bind reply.
					dialog = DialogUtils.getCustomDialog("提交中……", this);
					NA_ParkLockRegisterParkLockApi parkLockInfoApi = new NA_ParkLockRegisterParkLockApi(handler,getApplication());
					parkLockInfoApi.bind(lokcerIDStr, lockerpwdStr, BIND_LOCKER);
				} else {
					ToastUtils.showWithShortTime("车位号或车位提取码不能为空！", this);
				}
			} else {
				RedirectUtil.redirectToLoginActivity(this);
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (msg.what == BIND_LOCKER) {
				// On success obj must be a LockerInfo; it is stored through saveThrows before the
				// redirect.
				LockerInfo lockerInfo = (LockerInfo) msg.obj;
				lockerInfo.saveThrows();
				ToastUtils.showWithShortTime("车位锁绑定成功！", Ble_AddActivity.this);
				RedirectUtil.redirectToLockerMainActivity(Ble_AddActivity.this);
				Ble_AddActivity.this.finish();
			} else {
				// Failure replies carry an object whose text is shown as is.
				ToastUtils.showWithShortTime(msg.obj.toString(), Ble_AddActivity.this);
			}

		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops replies already queued so they are not handled after the screen is destroyed.
		handler.removeCallbacksAndMessages(null);
	}
}
