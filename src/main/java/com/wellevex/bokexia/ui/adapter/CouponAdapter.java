/*
 * Binds a list of CouponInfo records to read-only coupon cards in an AdapterView. The constructor
 * computes one shared LinearLayout.LayoutParams from the window width. getView reuses recycled
 * rows through a ViewHolder kept in the view tag, styles each card by the coupon's state, and
 * fills in the amount, the park restriction and the expiry text. Rows report themselves as
 * disabled, so the list shows coupons without taking item clicks.
 */
package com.wellevex.bokexia.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.model.CouponInfo;
import com.wellevex.bokexia.utils.ToolsUtils;

import java.util.ArrayList;

public class CouponAdapter extends BaseAdapter {

    /**
     * Held by reference, so changes the caller makes to this list show on the next redraw;
     * getCount and getView read it directly.
     */
    private ArrayList<CouponInfo> couponList;
    private LayoutInflater inflater;

    /**
     * One LayoutParams instance, built once in the constructor and shared by the card layout of
     * every row.
     */
    private LinearLayout.LayoutParams params;
    private Resources res;

    public CouponAdapter(Context context, ArrayList<CouponInfo> couponList, int windowWidth) {
        res = context.getResources();

        this.couponList = couponList;
        inflater = LayoutInflater.from(context);

        // Card width is the window width less 24 dp, which matches the 12 dp left and right
        // margins set below.
        int width = windowWidth - ToolsUtils.dip2px(context, 24);
        // Height keeps a 3.6 : 1 ratio, and adding 0.5 before the int cast rounds to the nearest
        // pixel; for example a width of 1008 px gives 1008 / 3.6 = 280.0, so 280 px.
        int height = (int) ((width / 3.6f) + 0.5);
        params = new LinearLayout.LayoutParams(width, height);
        params.leftMargin = ToolsUtils.dip2px(context, 12);
        params.rightMargin = ToolsUtils.dip2px(context, 12);
        params.topMargin = ToolsUtils.dip2px(context, 10);
        params.bottomMargin = ToolsUtils.dip2px(context, 10);
    }

    @Override
    public int getCount() {
        return couponList.size();
    }

    @Override
    public Object getItem(int position) {
        return couponList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning false for every position makes ListView treat the rows as disabled, so they get no
     * selection highlight and no item click callbacks.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponInfo couponInfo = couponList.get(position);
        ViewHolder holder = null;
        // A null convertView means no row is being recycled, so the layout is inflated and its
        // child views are looked up once and cached in the tag; recycled rows take the cached
        // holder instead.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_user_coupon, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.coupon_tvName);
            holder.tvValue = (TextView) convertView.findViewById(R.id.coupon_tvValue);
            holder.tvParkName = (TextView) convertView.findViewById(R.id.coupon_tvParkName);
            holder.tvValidDate = (TextView) convertView.findViewById(R.id.coupon_tvValidDate);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.coupon_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each state from 0 to 3 sets the background and the name and value colors, so a recycled
        // row drops the previous coupon's styling; any other state value changes none of these,
        // and the row keeps what it had.
        switch (couponInfo.getState()) {
            case 0://过期
                holder.layout.setBackgroundResource(R.drawable.coupon_expired);
                holder.tvName.setTextColor(res.getColor(R.color.global_text_gray));
                holder.tvValue.setTextColor(res.getColor(R.color.global_text_gray));
                break;
            case 1://正常
                holder.layout.setBackgroundResource(R.drawable.coupon_valid);
                holder.tvName.setTextColor(res.getColor(R.color.header_bg));
                holder.tvValue.setTextColor(res.getColor(R.color.header_bg));
                break;
            case 2://锁定
                holder.layout.setBackgroundResource(R.drawable.coupon_lock);
                holder.tvName.setTextColor(res.getColor(R.color.header_bg));
                holder.tvValue.setTextColor(res.getColor(R.color.header_bg));
                break;
            case 3://不可用
                holder.layout.setBackgroundResource(R.drawable.coupon_used);
                holder.tvName.setTextColor(res.getColor(R.color.global_text_gray));
                holder.tvValue.setTextColor(res.getColor(R.color.global_text_gray));
                break;
        }
        // Applied on every bind, so inflated and recycled cards get the same computed size.
        holder.layout.setLayoutParams(params);
        // Concatenating with an empty string turns the amount into its string form, whatever
        // numeric type the getter returns.
        holder.tvValue.setText(couponInfo.getCouponmoney() + "");


        // A park name equal to the literal "000000" shows the generic label, and any other name is
        // wrapped into the park-restricted text. getParkname() must not return null here, or
        // equals throws NullPointerException.
        if (couponInfo.getParkname().equals("000000")) {
            holder.tvParkName.setText("通用");
        } else {
            holder.tvParkName.setText("限" + couponInfo.getParkname() + "使用");
        }

        holder.tvValidDate.setText("有效期至：" + couponInfo.getExpiretime());

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        TextView tvValue;
        TextView tvName;
        TextView tvParkName;
        LinearLayout layout;
        TextView tvValidDate;
    }
}
