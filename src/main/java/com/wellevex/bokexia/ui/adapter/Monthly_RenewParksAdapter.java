/*
 * Lists parks where a monthly card can be renewed, or a single placeholder row when there are
 * none. getCount reports one row for an empty list, and getItemViewType then returns 0 for it,
 * else 1, so ListView recycles placeholder and park rows separately; getViewTypeCount returns 2 to
 * allow both. Rows are display only, since isEnabled is false for every position.
 */
package com.wellevex.bokexia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.model.CanRenewParkInfo;

import java.util.List;

public class Monthly_RenewParksAdapter extends BaseAdapter {
    private List<CanRenewParkInfo.RenewParkInfo> parkInfos;
    private LayoutInflater inflater;
    private Context context;

    public Monthly_RenewParksAdapter(Context context, List<CanRenewParkInfo.RenewParkInfo> parkInfos) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.parkInfos = parkInfos;
    }

    @Override
    public int getCount() {
        // An empty list still yields one row so the placeholder layout shows; e.g. size 0 gives 1,
        // size 3 gives 3.
        return parkInfos.size() == 0 ? 1 : parkInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than a RenewParkInfo, so it also works for the
        // placeholder row.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, never on the position itself.
        return parkInfos.size() == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0: // no renewable parks
                if (convertView == null) {
                    // The placeholder binds no data, so a recycled view is returned as it is.
                    convertView = inflater.inflate(R.layout.item_mothly_renew_empty, null);
                }
                break;
            case 1: // renewable park
                ViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_mothly_renew_park, null);
                    holder = new ViewHolder();
                    holder.tvName = (TextView) convertView.findViewById(R.id.tv_park_name);
                    holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_park_address);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Only reached when parkInfos is non-empty, where positions run from 0 to size -
                // 1.
                CanRenewParkInfo.RenewParkInfo parkInfo = parkInfos.get(position);
                holder.tvName.setText(parkInfo.getParkname());
                holder.tvAddress.setText(parkInfo.getAddress());
                break;
        }
        return convertView;
    }

    class ViewHolder {
        private TextView tvName;
        private TextView tvAddress;
    }
}
