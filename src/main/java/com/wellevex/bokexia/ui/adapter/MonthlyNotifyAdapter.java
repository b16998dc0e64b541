/*
 * Offers a fixed list of six reminder lead times, one to five days and one week, with a single
 * selection kept in a Boolean list. The constructor preselects a row from the stored value, and
 * getView labels each row and highlights the selected one. A click clears all flags, marks the row
 * and reports it to the OnNotifySelectListener. getSelectTime turns the selected row back into a
 * number of days.
 */
package com.wellevex.bokexia.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevex.bokexia.R;

import java.util.ArrayList;
import java.util.List;

public class MonthlyNotifyAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Resources res;
    private List<Boolean> selectList;
    /**
     * Fixed row count used by getCount, the flag list and every loop; index 5 is the one-week row.
     */
    private int size = 6;
    private OnNotifySelectListener selectListener;

    /**
     * selectValue is the lead time in days minus one (the caller passes time - 1). A value of 6
     * (one week) maps to the last row, index 5. A value of 5 also gives index 5 but is skipped, so
     * no row starts selected. Values from 0 to 4 (1 to 5 days) select the row with that index, and
     * out-of-range values (-2 for off) select nothing.
     */
    public MonthlyNotifyAdapter(Context context, int selectValue) {
        inflater = LayoutInflater.from(context);
        res = context.getResources();

        selectList = new ArrayList<>();
        int index = selectValue;
        if (index == 6)
            index = index - 1;
        for (int i = 0; i < size; i++)
            selectList.add(false);
        if (index >= 0 && index < size) {
            if (selectValue != 5)
                selectList.set(index, true);
        }
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public Object getItem(int position) {
        // The rows have no model object, so the position itself, boxed as an Integer, serves as
        // the item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_monthly_notify, null);
            holder = new ViewHolder();
            holder.tvValue = (TextView) convertView.findViewById(R.id.tvValue);
            holder.ivSelect = (ImageView) convertView.findViewById(R.id.ivSelect);
            holder.line = convertView.findViewById(R.id.viewLine);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows 0 to 4 read as 1 to 5 days, and row 5 is relabeled as one week inside the same
        // reminder text.
        String value = (position + 1) + "天";
        if (position == 5)
            value = "一周";
        holder.tvValue.setText(String.format("提前%s提醒", value));
        // Both branches set the check mark, the text color and the divider color, so a recycled
        // row drops the previous row's highlight.
        if (selectList.get(position)) {
            holder.ivSelect.setVisibility(View.VISIBLE);
            holder.tvValue.setTextColor(res.getColor(R.color.header_bg));
            holder.line.setBackgroundColor(res.getColor(R.color.header_bg));
        } else {
            holder.ivSelect.setVisibility(View.GONE);
            holder.tvValue.setTextColor(res.getColor(R.color.text_color));
            holder.line.setBackgroundColor(res.getColor(R.color.divider_line_bg));
        }
        // Attached on each bind because it captures the position. Exclusive selection comes from
        // resetStatus clearing every flag before this row is marked.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetStatus();
                selectList.set(position, true);
                notifyDataSetChanged();
                // The listener receives position + 1, so the first row reports 1 and the one-week
                // row reports 6.
                if (selectListener != null)
                    selectListener.onSelect(position + 1);
            }
        });
        return convertView;
    }

    /**
     * Clears every flag and requests a redraw; the click handler calls it before marking the new
     * row.
     */
    public void resetStatus() {
        for (int i = 0; i < size; i++)
            selectList.set(i, false);
        notifyDataSetChanged();
    }

    /**
     * Returns -1 when no row is selected. Otherwise rows 0 to 4 give 1 to 5, and for row 5 the
     * index is raised to 6 before adding one, so the one-week row returns 7.
     */
    public int getSelectTime() {
        int value = -1;
        for (int i = 0; i < size; i++) {
            if (selectList.get(i)) {
                // the last entry stands for one week
                if (i == 5)
                    i = i + 1;
                value = (i + 1);
                break;
            }
        }
        return value;
    }

    class ViewHolder {
        TextView tvValue;
        ImageView ivSelect;
        View line;
    }

    public void setSelectListener(OnNotifySelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Called from the row click handler with the tapped row's position plus one.
     */
    public interface OnNotifySelectListener {
        void onSelect(int days);
    }
}
