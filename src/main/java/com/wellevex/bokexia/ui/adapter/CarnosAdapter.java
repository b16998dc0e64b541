/*
 * Lists car plates between a header row and a footer row, using three view types. Each entry is a
 * map with "tvvechicle" (the plate) and "flag". Flag "1" marks an own car, which shows an edit
 * icon and opens the edit screen on tap. Any other flag draws the plate in the shared colour with
 * a suffix. The footer opens the add-car screen with the current list, and the delete icon passes
 * the plate and flag to the listener set through setDeleteCarListener.
 */
package com.wellevex.bokexia.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CarnosAdapter extends BaseAdapter {
	public interface ViewType {
		int TYPE_HEADER = 0;
		int TYPE_FOOTER = 1;
		int TYPE_NORMAL = 2;
	}

	public interface OnDeleteCarListener {
		void delete(String carno, String flag);
	}

	/**
	 * The entry at index i appears at position i+1, because position 0 is the header.
	 */
	private ArrayList<HashMap<String, Object>> listItem;
	private Context context;
	private CustomProgressDialog customProgressDialog = null;
	private OnDeleteCarListener deleteCarListener;

	public CarnosAdapter(Context context, ArrayList<HashMap<String, Object>> listItem) {
		this.context = context;
		this.listItem = listItem;
	}

	@Override
	public int getCount() {
		// The header and footer add two rows: three cars give five positions, with 0 as the
		// header, 1 to 3 as the cars and 4 as the footer.
		return listItem.size() + 2;
	}

	public void setDeleteCarListener(OnDeleteCarListener listener) {
		deleteCarListener = listener;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return ViewType.TYPE_HEADER;
		}
		// With three cars, position 4 equals size+1 and is the footer. With an empty list the
		// count is 2, so position 1 is the footer.
		return listItem.size() == 0 || position == listItem.size() + 1 ? ViewType.TYPE_FOOTER : ViewType.TYPE_NORMAL;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = generateConvertView(position);
		}
		// Header and footer cells also carry a ViewHolderNormal, with null views, so this cast
		// holds for all three types.
		ViewHolderNormal holder = (ViewHolderNormal) convertView.getTag();
		holder.position = position;
		updateViews(convertView);
		return convertView;
	}

	private void updateViews(final View convertView) {
		final ViewHolderNormal holder = (ViewHolderNormal) convertView.getTag();
		final int position = holder.position;
		// Only normal rows touch the text and icons, because the header and footer holders have
		// none.
		if (getItemViewType(position) == ViewType.TYPE_NORMAL) {
			final Map<String, Object> itemMap = listItem.get(position - 1);
			holder.tvvechicle.setText(itemMap.get("tvvechicle").toString());
			if (itemMap.get("flag").equals("1")) {
				holder.imgedit.setVisibility(View.VISIBLE);
				holder.tvvechicle.setTextColor(context.getResources().getColor(R.color.text_color));
			} else {
				holder.imgedit.setVisibility(View.INVISIBLE);
				holder.tvvechicle.setTextColor(context.getResources().getColor(R.color.text_share));
				holder.tvvechicle.setText(itemMap.get("tvvechicle").toString() + "(共享)");
			}
			holder.imgdel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String carNo = itemMap.get("tvvechicle").toString();
					String flag = itemMap.get("flag").toString();
					// With no listener set, tapping the delete icon does nothing.
					if (deleteCarListener != null) deleteCarListener.delete(carNo, flag);
				}
			});
		}

		// This listener is set on every bind for all three types; the header case does nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ViewHolderNormal holder = (ViewHolderNormal) view.getTag();
				switch (getItemViewType(holder.position)) {
					case ViewType.TYPE_HEADER:
						break;
					case ViewType.TYPE_FOOTER:
						RedirectUtil.redirectToUser_AddVechicleActivity(context, listItem);
						break;
					case ViewType.TYPE_NORMAL:
						// The position captured at this bind maps back to the list index by
						// subtracting the header row.
						Map<String, Object> itemMap = listItem.get(position - 1);
						String carno = itemMap.get("tvvechicle").toString();
						if (itemMap.get("flag").equals("1")) {
							RedirectUtil.redirectToUser_ChangeVechicleInfoActivity(context, carno);
						}
						break;
				}
			}
		});
	}

	/**
	 * Only normal rows go through findViewNormal; header and footer get an empty holder so that
	 * getView's cast still works.
	 */
	private View generateConvertView(int position) {
		View convertView = null;
		switch (getItemViewType(position)) {
			case ViewType.TYPE_HEADER:
				convertView = View.inflate(context, R.layout.item_carnos_header, null);
				convertView.setTag(new ViewHolderNormal());
				break;
			case ViewType.TYPE_FOOTER:
				convertView = View.inflate(context, R.layout.item_carnos_footer, null);
				convertView.setTag(new ViewHolderNormal());
				break;
			case ViewType.TYPE_NORMAL:
				convertView = View.inflate(context, R.layout.item_carnos_normal, null);
				findViewNormal(convertView);
				break;
		}
		return convertView;
	}

	private void findViewNormal(View convertView) {
		ViewHolderNormal holder = new ViewHolderNormal();
		holder.imgdel = (ImageView) convertView.findViewById(R.id.imgdel);
		holder.imgedit = (ImageView) convertView.findViewById(R.id.imgedit);
		holder.tvvechicle = (TextView) convertView.findViewById(R.id.tvvechicle);
		convertView.setTag(holder);
	}

	/**
	 * All three view types share this holder; only normal rows fill its views.
	 */
	class ViewHolderNormal {
		int position;
		TextView tvvechicle;
		ImageView imgedit, imgdel;
	}

	private void dismiss() {
		if (customProgressDialog != null && customProgressDialog.isShowing()) {
			customProgressDialog.dismiss();
		}
	}
}
