/*
 * Lists cars with their anti-theft state and a button that arms or disarms it through
 * NA_VerifingCodeApi. A click shows a progress dialog and starts the request with the row
 * position. The result arrives as a Message on the handler, which dismisses the dialog. A message
 * with what -1 is shown as a toast. For what 1, the handler either shows a dialog for status codes
 * above 1 or replaces the row's entry with the returned info and refreshes. The dialog field is
 * shared by all rows and holds the most recently opened one.
 */
package com.wellevex.bokexia.ui.adapter;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_VerifingCodeApi;
import com.wellevex.bokexia.model.AntiThiefInfo;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.NetWorkUtils;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.view.CustomProgressDialog;

import java.util.List;

public class AntiTheftAdapter extends BaseAdapter {

	private Context context;
	/**
	 * onSuccess edits this list in place, and it is the list the caller passed in.
	 */
	private List<AntiThiefInfo> datas;
	private CustomProgressDialog dialog = null;

	public AntiTheftAdapter(Context context, List<AntiThiefInfo> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			final ViewHolder holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_antitheft, null);
			holder.carNoTv = (TextView) convertView.findViewById(R.id.carNoTv);
			holder.dynamicCodeTv = (TextView) convertView.findViewById(R.id.dynamicCodeTv);
			holder.dynamicCodeLabel = (TextView) convertView.findViewById(R.id.dynamicCodeLabel);
			holder.defenseBtn = (Button) convertView.findViewById(R.id.defenseBtn);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.position = position;
		initView(holder);

		return convertView;
	}

	private void initView(final ViewHolder holder) {

		final AntiThiefInfo info = datas.get(holder.position);

		holder.carNoTv.setText(info.getCarno());

		// The button label set here is read back by the click handler to choose between enabling
		// and disabling.
		switch (info.getAntithiefstatus()) {
		case 0:// 未布防
			holder.defenseBtn.setText("布防");
			holder.dynamicCodeTv.setText("未布防");
			holder.dynamicCodeLabel.setText("状态");
			break;
		case 1: // 已布防
			// An empty verifying code shows the same status text as case 0.
			holder.dynamicCodeTv.setText(info.getVerifyingcode().equals("") ? "未布防" : info.getVerifyingcode());
			holder.defenseBtn.setText("撤防");
			holder.dynamicCodeLabel.setText("动态码");
			holder.carNoTv.setTag(holder.position);
			holder.dynamicCodeTv.setTag(holder.position);
			break;
		}

		// Each bind sets a new listener that replaces the old one, so it captures the current
		// row's info and holder.
		holder.defenseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetWorkUtils.isNetWorkConnectedWithTips(context)) {
					dialog = DialogUtils.getCustomDialog("操作中…", context);
					String label = holder.defenseBtn.getText().toString();
					// The "布防" label requests TYPE_ENABLE; any other label requests TYPE_DISABLE.
					new NA_VerifingCodeApi(handler, (Application) context.getApplicationContext(), info.getCarno(), label
							.equals("布防") ? NA_VerifingCodeApi.TYPE_ENABLE : NA_VerifingCodeApi.TYPE_DISABLE,
							holder.position).getData();
				}
			}
		});
	}

	/**
	 * Built without a Looper argument, this handler binds to the looper of the thread that creates
	 * the adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed before branching, so it closes for errors as well as
			// successes.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case -1:// 错误回调
				ToastUtils.showWithShortTime(msg.obj.toString(), context);
				break;
			case 1:// 成功回调
				handleResult(msg);
				break;

			}
		}
	};

	private void handleResult(Message msg) {
		AntiThiefInfo model = (AntiThiefInfo) msg.obj;
		// A status above 1 is an outcome code rather than an armed state; for example, 3 opens the
		// dialog with the case-3 text.
		if (model.getAntithiefstatus() > 1) {
			onError(model);
		} else {
			onSuccess(msg.arg1, model);
		}
	}

	// 错误回调
	private void onError(AntiThiefInfo model) {
		// The text stays empty for codes other than 2 to 5.
		String tips = "";
		switch (model.getAntithiefstatus()) {
		case 2:
			tips = "无入场记录";
			break;
		case 3:
			tips = "停车场布防失败";
			break;
		case 4:
			tips = "布防数据存储失败";
			break;
		case 5:
			tips = "车辆已被其他人布防";
			break;
		}
		DialogUtils.showConfirmDialog(context, tips);
	}

	// 成功回调
	private void onSuccess(int position, AntiThiefInfo info) {
		// msg.arg1 is used as the row index. Removing and re-adding at that index keeps the row in
		// the same place with the new info.
		datas.remove(position);
		datas.add(position, info);
		notifyDataSetChanged();
	}

	class ViewHolder {
		int position;
		TextView carNoTv;
		TextView dynamicCodeLabel;
		TextView dynamicCodeTv;
		Button defenseBtn;
	}

}
