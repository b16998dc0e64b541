/*
 * Single-choice list of text options: selectList keeps one flag per item, and the flagged item is
 * drawn in header_bg while the rest use text_color. Tapping a row clears every flag, sets its own,
 * redraws and passes the item text to the OnItemSelectListener. notify(List, String) swaps in a
 * new list with "全部" put first and selects the entry equal to the string; notify(String) reselects
 * within the current items; getSelectItem reads back the first flagged item, or null.
 */
package com.wellevex.bokexia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellevex.bokexia.R;

import java.util.ArrayList;
import java.util.List;

public class Monthly_RenewalSelectAdapter extends BaseAdapter {
    private List<String> items;
    private LayoutInflater inflater;
    /**
     * Kept the same length as items; each method that replaces items rebuilds it, while
     * resetStatus only overwrites existing flags.
     */
    private List<Boolean> selectList;
    private int selectColor;
    private int defaultColor;
    private OnItemSelectListener selectListener;

    public Monthly_RenewalSelectAdapter(Context context, List<String> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        selectList = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            selectList.add(false);
        }

        selectColor = context.getResources().getColor(R.color.header_bg);
        defaultColor = context.getResources().getColor(R.color.text_color);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are disabled for ListView item clicks; selection runs through the click listener set on
     * each row view instead.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final String item = items.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sort_select, null);
            holder = new ViewHolder();
            holder.tvItem = (TextView) convertView.findViewById(R.id.tv_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvItem.setText(item);
        // The text color alone shows the selection, and it is set on every bind so recycled rows
        // never keep an old highlight.
        holder.tvItem.setTextColor(selectList.get(position) ? selectColor : defaultColor);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flags are cleared before this row's flag is set, so at most one item stays
                // selected after a tap.
                resetStatus();
                selectList.set(position, true);
                notifyDataSetChanged();
                if (selectListener != null)
                    selectListener.onSelect(item);
            }
        });
        return convertView;
    }

    public void notify(List<String> items, String item) {
        // The prefix is inserted into the caller's own list, which then becomes items; e.g.
        // ["A","B"] with item "B" gives items ["全部","A","B"] and flags [false,false,true].
        items.add(0, "全部");
        this.items = items;
        selectList.clear();
        for (int i = 0; i < items.size(); i++) {
            // Items equal to the given string are flagged; a null or unmatched string flags none,
            // and duplicate matches flag several, of which getSelectItem returns the first.
            selectList.add(items.get(i).equals(item));
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the current items and only moves the selection; a string not in the list leaves
     * nothing selected.
     */
    public void notify(String item) {
        selectList.clear();
        for (int i = 0; i < items.size(); i++) {
            selectList.add(items.get(i).equals(item));
        }
        notifyDataSetChanged();
    }

    public void resetStatus() {
        for (int i = 0; i < items.size(); i++) {
            selectList.set(i, false);
        }
        notifyDataSetChanged();
    }

    /**
     * Scans in list order and stops at the first flag, returning null when nothing is selected.
     */
    public String getSelectItem() {
        String result = null;
        for (int i = 0; i < selectList.size(); i++) {
            if (selectList.get(i)) {
                result = items.get(i);
                break;
            }
        }
        return result;
    }

    public void setSelectListener(OnItemSelectListener listener) {
        this.selectListener = listener;
    }

    public interface OnItemSelectListener {
        void onSelect(String item);
    }

    class ViewHolder {
        private TextView tvItem;
    }
}
