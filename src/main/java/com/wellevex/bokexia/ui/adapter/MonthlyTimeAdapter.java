/*
 * Binds monthly-rental offers to list rows showing park name, description, monthly fee, address,
 * remaining lots and the distance from the last location given to setLocation. getView reuses each
 * row through a ViewHolder kept in the row's tag, so every view it touches is set again on each
 * bind. Rows with no lots left hide the distance, show ivNone and ignore taps; the others open the
 * purchase screen through RedirectUtil. setLocation does not refresh the list, so distances only
 * change on rows bound after it is called.
 */
package com.wellevex.bokexia.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.wellevex.bokexia.R;
import com.wellevex.bokexia.model.MonthTimeForSale;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.ToolsUtils;

import java.util.List;

public class MonthlyTimeAdapter extends BaseAdapter {
    private List<MonthTimeForSale.MonthlyTimeInfo> infos;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Set only by setLocation; while it is null the distance text stays empty.
     */
    private LatLng latLng;

    public MonthlyTimeAdapter(List<MonthTimeForSale.MonthlyTimeInfo> infos, Context context) {
        this.infos = infos;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means no row is free for reuse, so the layout is inflated and its
        // child views are looked up once and cached in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_monthly_time, null);
            holder = new ViewHolder();
            holder.tvParkName = (TextView) convertView.findViewById(R.id.tvParkName);
            holder.tvRentTime = (TextView) convertView.findViewById(R.id.tvRentTime);
            holder.tvRentFee = (TextView) convertView.findViewById(R.id.tvRentFee);
            holder.tvRentAddr = (TextView) convertView.findViewById(R.id.tvRentAddr);
            holder.tvRentDis = (TextView) convertView.findViewById(R.id.tvRentDis);
            holder.tvRentCount = (TextView) convertView.findViewById(R.id.tvRentCount);
            holder.ivNone = (ImageView) convertView.findViewById(R.id.ivNone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MonthTimeForSale.MonthlyTimeInfo info = infos.get(position);
        holder.tvParkName.setText(info.getParkname());
        holder.tvRentTime.setText(info.getDesc());
        // The fee is inserted as returned, e.g. monthfee "300" shows as "300元/月".
        holder.tvRentFee.setText(String.format("%s元/月", info.getMonthfee()));
        holder.tvRentAddr.setText(info.getParkaddr());
        // A parklot of zero or below counts as sold out; both branches set the visibility of
        // tvRentDis and ivNone so a recycled row never keeps the other state.
        if (info.getParklot() <= 0) {
            holder.tvRentDis.setVisibility(View.GONE);
            holder.tvRentCount.setText("");
            holder.ivNone.setVisibility(View.VISIBLE);
        } else {
            holder.tvRentDis.setVisibility(View.VISIBLE);
            holder.ivNone.setVisibility(View.GONE);
            // Cleared first so a recycled row shows no stale distance when the location or the
            // park coordinates are missing.
            holder.tvRentDis.setText("");
            if (latLng != null && !TextUtils.isEmpty(info.getLat()) && !TextUtils.isEmpty(info.getLng())) {
                // The park's coordinates arrive as strings and are parsed here; the Baidu distance
                // result is handed to ToolsUtils.getDistance for the text.
                double distance = DistanceUtil.getDistance(latLng, new LatLng(Double.parseDouble(info.getLat()), Double.parseDouble(info.getLng())));
                holder.tvRentDis.setText(ToolsUtils.getDistance(distance));
            }
            holder.tvRentCount.setText(String.format("剩余%s个", info.getParklot()));
        }

        // A new listener is attached on every bind so it captures this position's info; the lot
        // check repeats the sold-out rule so sold-out rows do nothing when tapped.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.getParklot() > 0)
                    RedirectUtil.redirectToMonthRent_BuyActivity(context, info);
            }
        });
        return convertView;
    }

    /**
     * Only latitude and longitude are kept from the location; rows already on screen keep their
     * old distance text until they are bound again.
     */
    public void setLocation(BDLocation location) {
        latLng = new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Holds the row's child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        private TextView tvParkName;
        private TextView tvRentTime;
        private TextView tvRentFee;
        private TextView tvRentCount;
        private TextView tvRentDis;
        private TextView tvRentAddr;
        private ImageView ivNone;
    }
}
