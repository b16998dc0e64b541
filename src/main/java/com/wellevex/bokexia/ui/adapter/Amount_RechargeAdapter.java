/*
 * Offers five preset recharge amounts plus a final cell holding a text field for a custom amount,
 * six items in all, and reports the choice through getChargeAmount. The selection lives in three
 * fields: selectList holds one flag per preset, amount holds the typed text, and showEdit says
 * whether the field is visible. Click handlers and the text watcher change these fields and then
 * call notifyDataSetChanged, after which getView redraws every cell from them. Choosing a preset
 * clears the typed amount, while opening or typing into the field clears the preset flags.
 */
package com.wellevex.bokexia.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class Amount_RechargeAdapter extends BaseAdapter {
	
	/**
	 * Only the last position uses TYPE_LAST_VIEW; the two types are recycled separately, which is
	 * why getViewTypeCount returns 2.
	 */
	public interface ViewType {
		int TYPE_NORMAL = 0;
		int TYPE_LAST_VIEW = 1;
	}

	private final String[] amountArr = {"30", "50", "80", "100", "200"};
	private String amount = "";
	private Context context;

	private List<Boolean> selectList;

	private boolean showEdit = false;

	public Amount_RechargeAdapter(Context context) {
		this.context = context;
		selectList = new ArrayList<>();
		for (int i = 0; i < amountArr.length; i++) {
			// The "50" preset starts selected, so getChargeAmount returns "50" before any tap.
			selectList.add(amountArr[i].equals("50"));
		}
	}

	@Override
	public int getCount() {
		// The extra position is the custom-amount cell: five presets give six items, with the
		// field at index 5.
		return amountArr.length + 1;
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
	public int getItemViewType(int position){
		return position== amountArr.length?ViewType.TYPE_LAST_VIEW:ViewType.TYPE_NORMAL;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Whether the view was null is recorded before generateConvertView fills it in, so
		// listeners are attached only to new cells.
		boolean created = convertView == null;
		if (created) {
			convertView =generateConvertView(position);
		}
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.position = position;
		initItemView(holder);
		// Listeners are attached once, when the cell is made; they read holder.position when they
		// fire, so a rebind to another position needs none.
		if (created) {
			setListeners(convertView, holder);
		}
		return convertView;
	}

	private void initItemView(final ViewHolder holder) {
		int viewType = getItemViewType(holder.position);
		if (viewType == ViewType.TYPE_NORMAL) {
			holder.fixedAmountTv.setText(amountArr[holder.position] + "元");
			// INVISIBLE keeps the check image's space in the layout, so the amount text does not
			// shift when the selection moves.
			holder.rightImg.setVisibility(selectList.get(holder.position) ? View.VISIBLE : View.INVISIBLE);
		} else {
			// Setting the same text again would fire the watcher, which refreshes the grid again.
			if (!amount.equals(holder.customAmountEt.getText().toString())) {
				holder.customAmountEt.setText(amount);
			}
			holder.customAmountEt.setVisibility(showEdit?View.VISIBLE : View.GONE);
			if(showEdit)
			{
				// Focus returns to the field on every redraw while it is shown.
				holder.customAmountEt.requestFocus();
			}
		}
	}

	private void setListeners(final View convertView, final ViewHolder holder) {
		int viewType = getItemViewType(holder.position);
		if (viewType == ViewType.TYPE_NORMAL) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resetStatus();
					// holder.position is read when the click happens, so the flag set belongs to
					// the position the cell shows at that moment.
					selectList.set(holder.position, true);
					amount = "";
					showEdit = false;
					notifyDataSetChanged();
				}
			});
		} else {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Presets are cleared but amount is kept, so text typed earlier comes back
					// when the field reappears.
					resetStatus();
					showEdit = true;
					notifyDataSetChanged();
				}
			});

			holder.customAmountEt.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The watcher removes itself because the setText calls below would otherwise
					// re-enter onTextChanged. The finally block adds it back.
					holder.customAmountEt.removeTextChangedListener(this);
					amount = s.toString();
					try {
						// Emptying the field sets amount to "" and leaves the preset flags
						// untouched.
						if (!TextUtils.isEmpty(s.toString())) {
							 resetStatus();
							holder.customAmountEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
							// Text that is not an integer, or is longer than int can hold, throws
							// here. The catch then clears the field and the stored amount.
							int amountTemp = Integer.valueOf(s.toString());
							// For example, "0" or "10001" shows the toast and clears the field,
							// while "500" is kept and the cursor moves to its end.
							if (amountTemp < 1 || amountTemp > 10000) {
								ToastUtils.showWithShortTimeInCenter("金额只能为1~10000元",context);
								amount = "";
								holder.customAmountEt.setText("");
								holder.customAmountEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
							} else {
								holder.customAmountEt.setSelection(amount.length());
							}
						}
					}catch (Exception e){
						amount = "";
						holder.customAmountEt.setText("");
						holder.customAmountEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						AppLog.e(e);
					}finally{
						// This runs on each path, so the check images and the field's visibility
						// are redrawn from the new state.
						notifyDataSetChanged();
						holder.customAmountEt.addTextChangedListener(this);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}
	}

	/**
	 * Inflates the layout for the position's type. The holder fills only that type's views and
	 * leaves the others null.
	 */
	private View generateConvertView(int position) {
		View convertView;
		int type = getItemViewType(position);
		ViewHolder holder = new ViewHolder();
		if (type == ViewType.TYPE_NORMAL) {
			convertView = View.inflate(context, R.layout.adapter_rechargeamount, null);
			holder.fixedAmountTv = (TextView) convertView.findViewById(R.id.amount);
			holder.rightImg = (ImageView) convertView.findViewById(R.id.right);
		} else {
			convertView = View.inflate(context, R.layout.adapter_rechargeamount_edittext, null);
			holder.customAmountEt = (EditText) convertView.findViewById(R.id.customAmountEt);
		}
		convertView.setTag(holder);
		return convertView;
	}

	private void resetStatus() {
		for (int i = 0; i < amountArr.length; i++) {
			selectList.set(i, false);
		}
	}

	private class ViewHolder {
		int position;
		TextView fixedAmountTv;
		ImageView rightImg;
		EditText customAmountEt;
	}
	
	/**
	 * Returns the first flagged preset. With no flag set it returns the custom text, which is ""
	 * when nothing valid was typed; for example, all flags false and amount "250" give "250".
	 */
	public String getChargeAmount() {
		int selectPosition = -1;
		for (int i = 0; i < selectList.size(); i++) {
			if (selectList.get(i)) {
				selectPosition = i;
				break;
			}
		}
		return selectPosition == -1 ? amount : amountArr[selectPosition];
	}
}
