/*
 * Binds each consumption record to a list row. The title, type label and place text depend on the
 * record's purpose code. The money, time and payment method are set for every row. The signed-in
 * Account is read once from the App at construction and supplies the mobile number for purposes 1
 * and 5. Rows are recycled through a ViewHolder kept as the view's tag.
 */
package com.wellevex.bokexia.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.Account;
import com.wellevex.bokexia.model.RecordForConsumptionModel;

import java.util.ArrayList;
import java.util.List;

public class AccountRecordAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this with the caller's list, so changes the caller makes to that
	 * list appear after notifyDataSetChanged.
	 */
	private List<RecordForConsumptionModel> list = new ArrayList<>();

	private Context context = null;

	/**
	 * Indexed directly by the record's paytype, so that value must lie in 0 to 3; for example,
	 * paytype 1 selects the second label.
	 */
	private String[] payTypes = { "银联支付", "微信支付", "支付宝支付", "余额支付" };

	private Account account;

	/**
	 * The context's application context must be an App, or this cast throws ClassCastException.
	 */
	public AccountRecordAdapter(Context context, List<RecordForConsumptionModel> list) {
		this.context = context;
		this.list = list;
		App app = (App) context.getApplicationContext();
		account = app.getAccount();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is built only for a freshly inflated row; a recycled row brings its holder
		// along in the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_account_record, null);
			ViewHolder holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
			holder.type = (TextView) convertView.findViewById(R.id.list_item_type);
			holder.date = (TextView) convertView.findViewById(R.id.list_item_date);
			holder.park = (TextView) convertView.findViewById(R.id.list_item_park);
			holder.money = (TextView) convertView.findViewById(R.id.list_item_money);
			holder.paytype = (TextView) convertView.findViewById(R.id.list_item_paytype);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The position is stored in the holder so that updateViews can fetch the matching record.
		holder.position = position;
		updateViews(holder);
		return convertView;
	}

	private void updateViews(ViewHolder holder) {
		RecordForConsumptionModel item = list.get(holder.position);
		// Purpose 1 shows the recharge mobile as the title and the account mobile in the place
		// slot. Purpose 5 shows the account mobile as the title. Purposes 0, 2, 3 and 4 show the
		// car number and the park name.
		switch (item.getPurpose()) {
		case 0:
			holder.title.setText(item.getCarno());
			holder.type.setText("(临停缴费)");
			holder.park.setText(item.getParkname());
			break;
		case 1:
			holder.title.setText(item.getRechargemobile());
			holder.type.setText("(账户充值)");
			holder.park.setText(account.getMobile());
			break;
		case 2:
			holder.title.setText(item.getCarno());
			holder.type.setText("(支付月租)");
			holder.park.setText(item.getParkname());
			break;
		case 3:
			holder.title.setText(item.getCarno());
			holder.type.setText("(租用车位)");
			holder.park.setText(item.getParkname());
			break;
		case 4:
			holder.title.setText(item.getCarno());
			holder.type.setText("(自动缴费)");
			holder.park.setText(item.getParkname());
			break;
		case 5:
			holder.title.setText(account.getMobile());
			holder.type.setText("(时段月租)");
			holder.park.setText(item.getParkname());
			break;
		default:
			break;
		}
		// Appending an empty string turns the order amount into its string form for the TextView.
		holder.money.setText(item.getOrdermoney() + "");
		holder.date.setText(item.getOrdertime());
		holder.paytype.setText("(" + payTypes[item.getPaytype()] + ")");
	}

	class ViewHolder {
		int position;
		TextView title;
		TextView type;
		TextView date;
		TextView park;
		TextView money;
		TextView paytype;
	}

}
