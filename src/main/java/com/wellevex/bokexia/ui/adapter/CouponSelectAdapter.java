/*
 * Shows CouponInfo records as coupon cards from which the user picks one, keeping the pick in a
 * Boolean list that runs parallel to the coupon list. getView styles each card by state, shows a
 * check mark for the selected index, and installs a click handler. That handler clears all flags,
 * marks the tapped index, redraws and tells the registered OnCouponSelectListener. notify replaces
 * the data and clears the selection, resetStatus clears it in place, and getSelectCoupon reads it
 * back.
 */
package com.wellevex.bokexia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.model.CouponInfo;
import com.wellevex.bokexia.utils.ToolsUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponSelectAdapter extends BaseAdapter {

    private ArrayList<CouponInfo> couponList;
    private LayoutInflater inflater;
    /**
     * Holds one flag per coupon at the same index, and at most one flag is true after a click. Its
     * size must match couponList, since resetStatus indexes it by couponList.size(); the
     * constructor and notify keep the two lengths equal.
     */
    private List<Boolean> selectList;
    private LinearLayout.LayoutParams params;

    private OnCouponSelectListener selectListener;


    public CouponSelectAdapter(Context context, ArrayList<CouponInfo> couponList, int windowWidth) {
        this.couponList = couponList;
        inflater = LayoutInflater.from(context);
        selectList = new ArrayList<>();
        for (int i = 0; i < couponList.size(); i++)
            selectList.add(false);

        int width = windowWidth - ToolsUtils.dip2px(context, 24);
        // Keeps the same 3.6 : 1 card ratio on the width left after 24 dp of side margins; the +
        // 0.5 rounds before the cast, so a width of 720 gives 200.0 and then 200.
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CouponInfo couponInfo = couponList.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_user_coupon, null);
            holder = new ViewHolder();
            holder.tvValue = (TextView) convertView.findViewById(R.id.coupon_tvValue);
            holder.tvParkName = (TextView) convertView.findViewById(R.id.coupon_tvParkName);
            holder.tvValidDate = (TextView) convertView.findViewById(R.id.coupon_tvValidDate);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.coupon_layout);
            holder.ivSelect = (ImageView) convertView.findViewById(R.id.coupon_ivSelect);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the background follows the state here; the text colors stay as the layout defines
        // them.
        switch (couponInfo.getState()) {
            case 0://过期
                holder.layout.setBackgroundResource(R.drawable.coupon_expired);
                break;
            case 1://正常
                holder.layout.setBackgroundResource(R.drawable.coupon_valid);
                break;
            case 2://锁定
                holder.layout.setBackgroundResource(R.drawable.coupon_lock);
                break;
            case 3://不可用
                holder.layout.setBackgroundResource(R.drawable.coupon_used);
                break;
        }
        holder.layout.setLayoutParams(params);
        holder.tvValue.setText(couponInfo.getCouponmoney() + "");
        // The literal "000000" gets the generic label, and any other name gets the restricted-park
        // text; a null park name would throw.
        if (couponInfo.getParkname().equals("000000")) {
            holder.tvParkName.setText("通用");
        } else {
            holder.tvParkName.setText("限" + couponInfo.getParkname() + "使用");
        }

        holder.tvValidDate.setText("有效期至：" + couponInfo.getExpiretime());
        // Set on every bind so a recycled row does not keep the check mark of the coupon it showed
        // before.
        holder.ivSelect.setVisibility(selectList.get(position) ? View.VISIBLE : View.GONE);


        // A new listener is attached on each bind because it captures this position and coupon,
        // and a recycled view must not keep the old row's handler. Selection is exclusive:
        // resetStatus clears every flag before this one is set, and the listener, if registered,
        // runs after the redraw is requested.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetStatus();
                selectList.set(position, true);
                notifyDataSetChanged();
                if (selectListener != null)
                    selectListener.onSelect(couponInfo);
            }
        });
        return convertView;
    }

    /**
     * Swaps in a new coupon list and rebuilds the flags to the same length, all false, so any
     * earlier selection is dropped. Changing the list in place instead would let the flag list
     * fall out of step.
     */
    public void notify(ArrayList<CouponInfo> couponList) {
        this.couponList = couponList;
        selectList.clear();
        for (int i = 0; i < couponList.size(); i++)
            selectList.add(false);
        notifyDataSetChanged();
    }

    /**
     * Expects selectList to be at least as long as couponList; it clears every flag and then
     * requests a redraw.
     */
    public void resetStatus() {
        for (int i = 0; i < couponList.size(); i++)
            selectList.set(i, false);
        notifyDataSetChanged();
    }

    /**
     * Returns the coupon at the first true flag, or null when nothing is selected, as after
     * construction, notify or resetStatus.
     */
    public CouponInfo getSelectCoupon() {
        CouponInfo couponInfo = null;
        for (int i = 0; i < selectList.size(); i++) {
            if (selectList.get(i)) {
                couponInfo = couponList.get(i);
                break;
            }
        }
        return couponInfo;
    }

    class ViewHolder {
        TextView tvValue;
        TextView tvParkName;
        LinearLayout layout;
        TextView tvValidDate;
        ImageView ivSelect;
    }

    public void setSelectListener(OnCouponSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Invoked from the row click handler with the coupon just chosen.
     */
    public interface OnCouponSelectListener {
        void onSelect(CouponInfo couponInfo);
    }

}
