/*
 * Presents MoneyInfo.Deduction entries as selectable cards that reuse the coupon row layout, with
 * a single selection held in a Boolean list parallel to the deduction list. getView gives each
 * card the deduction background and shows either the deductionAll view or a colored name and
 * amount, depending on the entry's type. It also installs a click handler that clears all flags,
 * marks the tapped one, redraws and passes the deduction to the OnDeductionSelectListener. notify
 * swaps the data and clears the selection, resetStatus clears it in place, and getSelectCoupon
 * returns the chosen entry.
 */
package com.wellevex.bokexia.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.model.MoneyInfo;
import com.wellevex.bokexia.utils.ToolsUtils;

import java.util.ArrayList;
import java.util.List;

public class DeductionSelectAdapter extends BaseAdapter {

    private ArrayList<MoneyInfo.Deduction> deductionList;
    private LayoutInflater inflater;
    /**
     * Holds one flag per deduction at the same index. It must stay as long as deductionList,
     * because resetStatus loops over deductionList.size(); the constructor and notify keep the two
     * lengths equal.
     */
    private List<Boolean> selectList;
    private LinearLayout.LayoutParams params;
    private OnDeductionSelectListener selectListener;
    private int color;

    public DeductionSelectAdapter(Context context, ArrayList<MoneyInfo.Deduction> deductionList, int windowWidth) {
        this.deductionList = deductionList;
        inflater = LayoutInflater.from(context);
        selectList = new ArrayList<>();
        for (int i = 0; i < deductionList.size(); i++)
            selectList.add(false);

        int width = windowWidth - ToolsUtils.dip2px(context, 24);
        // Uses a 3.6 : 1 ratio on the width left after 24 dp of side margins, rounded by the + 0.5
        // before the cast; for example a width of 1008 gives 280.
        int height = (int) ((width / 3.6f) + 0.5);
        params = new LinearLayout.LayoutParams(width, height);
        params.leftMargin = ToolsUtils.dip2px(context, 12);
        params.rightMargin = ToolsUtils.dip2px(context, 12);
        params.topMargin = ToolsUtils.dip2px(context, 10);
        params.bottomMargin = ToolsUtils.dip2px(context, 10);

        // Parsed once here rather than on each bind; it colors the name and amount of entries
        // whose type is not 1.
        color = Color.parseColor("#f75f57");
    }

    @Override
    public int getCount() {
        return deductionList.size();
    }

    @Override
    public Object getItem(int position) {
        return deductionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MoneyInfo.Deduction deduction = deductionList.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_user_coupon, null);
            holder = new ViewHolder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.coupon_layout);
            holder.tvName = (TextView) convertView.findViewById(R.id.coupon_tvName);
            holder.tvValue = (TextView) convertView.findViewById(R.id.coupon_tvValue);
            holder.deductionAll = (TextView) convertView.findViewById(R.id.deductionAll);
            holder.tvParkName = (TextView) convertView.findViewById(R.id.coupon_tvParkName);
            holder.tvValidDate = (TextView) convertView.findViewById(R.id.coupon_tvValidDate);
            holder.ivSelect = (ImageView) convertView.findViewById(R.id.coupon_ivSelect);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every card uses this same background, whatever its type or selection.
        holder.layout.setBackgroundResource(R.drawable.coupon_deduction);
        holder.layout.setLayoutParams(params);
        // Type 1 shows only the deductionAll view, and every other type shows the name and amount
        // instead. Both branches set all three visibilities, so a recycled row that showed the
        // other type switches over fully.
        if (deduction.getType() == 1) {
            holder.deductionAll.setVisibility(View.VISIBLE);
            holder.tvName.setVisibility(View.GONE);
            holder.tvValue.setVisibility(View.GONE);
        } else {
            holder.tvName.setVisibility(View.VISIBLE);
            holder.tvValue.setVisibility(View.VISIBLE);
            holder.deductionAll.setVisibility(View.GONE);
            // Colors are set only in this branch because in the type 1 branch these views are
            // hidden.
            holder.tvValue.setTextColor(color);
            holder.tvName.setTextColor(color);
            // The %s specifier prints the money value's string form, and a null value prints as
            // "null".
            holder.tvValue.setText(String.format("%s", deduction.getMoney()));
        }
        // The deduction's name goes into the park-name view of the shared coupon layout.
        holder.tvParkName.setText(deduction.getName());

        holder.tvValidDate.setText(String.format("有效期至：%s", deduction.getTimeout()));
        // Set on every bind so a recycled row does not keep a stale check mark.
        holder.ivSelect.setVisibility(selectList.get(position) ? View.VISIBLE : View.GONE);


        // Replaced on each bind because it captures this position and deduction. resetStatus
        // clears every flag before this one is set, which keeps the selection to one entry, and
        // the listener is optional.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetStatus();
                selectList.set(position, true);
                notifyDataSetChanged();
                if (selectListener != null)
                    selectListener.onSelect(deduction);
            }
        });
        return convertView;
    }

    /**
     * Replaces the data and rebuilds the flag list at the new length, all false, so the old
     * selection is dropped; this keeps the two lists the same size.
     */
    public void notify(ArrayList<MoneyInfo.Deduction> deductionList) {
        this.deductionList = deductionList;
        selectList.clear();
        for (int i = 0; i < deductionList.size(); i++)
            selectList.add(false);
        notifyDataSetChanged();
    }

    /**
     * Clears every flag and requests a redraw; the click handler calls it before marking the
     * tapped row.
     */
    public void resetStatus() {
        for (int i = 0; i < deductionList.size(); i++)
            selectList.set(i, false);
        notifyDataSetChanged();
    }

    /**
     * Returns the Deduction at the first true flag, or null when none is selected.
     */
    public MoneyInfo.Deduction getSelectCoupon() {
        MoneyInfo.Deduction deduction = null;
        for (int i = 0; i < selectList.size(); i++) {
            if (selectList.get(i)) {
                deduction = deductionList.get(i);
                break;
            }
        }
        return deduction;
    }

    class ViewHolder {
        TextView tvName;
        TextView tvValue;
        TextView deductionAll;
        TextView tvParkName;
        LinearLayout layout;
        TextView tvValidDate;
        ImageView ivSelect;
    }


    public void setSelectListener(OnDeductionSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Called from the row click handler with the deduction just chosen.
     */
    public interface OnDeductionSelectListener {
        void onSelect(MoneyInfo.Deduction deduction);
    }

}
