/*
 * Shows the plates authorized through the app for one monthly-car record received in the "info"
 * extra, and lets the user add or remove them. Adding opens Info_SettingActivity for text entry
 * and takes the plate from its result. Deleting comes from the adapter's callback. Both paths go
 * through operate, whose reply on the handler updates info's plate list and the adapter. Leaving
 * the screen always returns the possibly changed info with RESULT_OK.
 */
package com.wellevex.bokexia.ui.activity.monthly;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_AddMonthlyCarViaAppApi;
import com.wellevex.bokexia.model.MonthlyCarInfo;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.ui.activity.sys.Info_SettingActivity;
import com.wellevex.bokexia.ui.adapter.Monthly_AuthVehicleAdapter;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.CustomProgressDialog;

public class Monthly_AuthorizationActivity extends BaseActivity implements Monthly_AuthVehicleAdapter.OnDeleteAuthListener {
	/**
	 * Progress dialog for the request in flight; the handler's dismiss() closes it whatever the
	 * reply.
	 */
	private CustomProgressDialog dialog = null;
	private Monthly_AuthVehicleAdapter adapter;

	private NA_AddMonthlyCarViaAppApi addApi;

	private static final int ADD_VEHICLE = 1;

	private MonthlyCarInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.monthly_act_authorization);
		initTopBar();

		findViews();
	}

	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("授权车牌信息");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
			@Override
			public void onRightBtnClick() {
			}

			@Override
			public void onLeftBtnClick() {
				onBackPressed();
			}
		});
	}

	private void findViews() {
		TextView tvAddVehicle = (TextView) findViewById(R.id.tvAddVehicle);
		ListView listView = (ListView) findViewById(R.id.listView);

		info = getIntent().getParcelableExtra("info");

		// Requires an "info" extra; the adapter is built from its created-by-app plate list, which
		// onOperateSuccess later edits.
		adapter = new Monthly_AuthVehicleAdapter(this, info.getCreatedbyapp());
		adapter.setOnDeleteAuthListener(this);
		listView.setAdapter(adapter);

		tvAddVehicle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "添加授权车辆");
				// Type 1 plus an empty content and a hint ask the settings screen for a plate
				// entry; its result comes back as ADD_VEHICLE.
				bundle.putInt("type", 1);
				bundle.putString("content", "");
				bundle.putString("hint", "请输入车牌号");
				Intent intent = new Intent(Monthly_AuthorizationActivity.this, Info_SettingActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, ADD_VEHICLE);
			}
		});
	}

	/**
	 * 操作车辆授权 1:授权,0:取消授权
	 */
	private void operate(int type, String carNo) {
		// The API is created lazily and then reused; the request carries the record's user id, the
		// plate, the type and the park code.
		if (addApi == null)
			addApi = new NA_AddMonthlyCarViaAppApi(handler, getApplication());
		dialog = DialogUtils.getCustomDialog("操作中", this);
		addApi.operate(String.valueOf(info.getUserid()), carNo, type, info.getParkcode());
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dismiss();
			switch (msg.what) {
			case 1:
				onOperateSuccess(msg);
				break;
			case -1:
				ToastUtils.showWithShortTime(msg.obj.toString(), Monthly_AuthorizationActivity.this);
				break;
			}
		};
	};

	private void onOperateSuccess(Message msg) {
		// arg1 of 1 means the plate in obj was added; any other value removes that plate from the
		// list by value.
		if (msg.arg1 == 1) {
			info.getCreatedbyapp().add(msg.obj.toString());
			ToastUtils.showWithShortTime("添加授权车牌成功", this);
		} else {
			info.getCreatedbyapp().remove(msg.obj.toString());
			ToastUtils.showWithShortTime("删除授权车牌成功", this);
		}
		adapter.notifyDataSetChanged();
	}

	private void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled entries are ignored; a confirmed plate arrives in the "content" extra and is
		// sent as an authorize request.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ADD_VEHICLE:
				operate(1, data.getStringExtra("content"));
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops replies still queued so none of them touch the dialog or the adapter after the
		// screen is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onBackPressed() {
		// The header's back button also comes here, so every exit hands the edited info back to
		// the caller.
		Intent intent = new Intent();
		intent.putExtra("info", info);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void delete(String carNo) {
		// Sends a revoke request (type 0) for the plate chosen in the list.
		operate(0, carNo);
	}

}
