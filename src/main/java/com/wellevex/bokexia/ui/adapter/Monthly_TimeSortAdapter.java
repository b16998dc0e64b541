/*
 * Backs a list of month counts "1" to maxMonth with a single-choice selection. selectList holds
 * one flag per entry, matched to items by index. getView paints a flagged row with white text on
 * the header colour, and any other row with dark grey on transparent. A tap clears every flag,
 * sets the tapped one, redraws the list and passes the row's text to the OnItemSelectListener.
 * notify(ArrayList) swaps in new entries with nothing selected, notify(String) selects by text,
 * and getSelectItem reads the current choice back.
 */
package com.wellevex.bokexia.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellevex.bokexia.R;

import java.util.ArrayList;
import java.util.List;

public class Monthly_TimeSortAdapter extends BaseAdapter {

    /**
     * Row labels; getCount and getView index this list and selectList by the same position, so the
     * two are rebuilt together.
     */
    private ArrayList<String> items = new ArrayList<>();
    private LayoutInflater inflater;

    private List<Boolean> selectList;
    private OnItemSelectListener selectListener;

    private int selectColor;
    private int backSelect;
    private int backTrans;
    private int defaultColor;

    /**
     * For maxMonth 3, items becomes "1","2","3" and selectList becomes true,false,false.
     */
    public Monthly_TimeSortAdapter(Context context, int maxMonth) {
        for (int i = 1; i <= maxMonth; i++) {
            items.add(String.valueOf(i));
        }
        inflater = LayoutInflater.from(context);
        selectList = new ArrayList<Boolean>();
        selectList.add(true); // Default select first one
        for (int i = 1; i < maxMonth; i++) {
            selectList.add(false);
        }

        selectColor = context.getResources().getColor(R.color.white);
        backSelect = context.getResources().getColor(R.color.header_bg);
        backTrans = context.getResources().getColor(R.color.transparent);
        // The unselected text colour is a fixed dark grey, not a resource.
        defaultColor = Color.parseColor("#404040");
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final String item = items.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_monthly_time_sort, null);
            holder = new ViewHolder();
            holder.tvItem = (TextView) convertView.findViewById(R.id.tv_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvItem.setText(item);

        holder.tvItem.setTextColor(selectList.get(position) ? selectColor : defaultColor);
        holder.tvItem.setBackgroundColor(selectList.get(position) ? backSelect : backTrans);

        // The listener is set again on every bind, so a recycled view reports its current position
        // and item, not those of the row it last showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first keeps at most one flag true. resetStatus already redraws once,
                // and the later notifyDataSetChanged picks up the new flag.
                resetStatus();
                selectList.set(position, true);
                notifyDataSetChanged();
                if (selectListener != null) {
                    selectListener.onSelect(item);
                }
            }
        });
        return convertView;
    }

    /**
     * Takes the caller's list itself as the new items and rebuilds selectList to its size with
     * every flag false. getSelectItem then returns null until a tap or notify(String).
     */
    public void notify(ArrayList<String> items) {
        this.items = items;
        selectList.clear();
        int len = items.size();
        //默认都为false
        for (int i = 0; i < len; i++) {
            selectList.add(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the flags by comparing each entry with item through equals. Every equal entry is
     * marked, and none is when nothing matches. item must not be null.
     */
    public void notify(String item) {
        selectList.clear();
        int len = items.size();
        for (int i = 0; i < len; i++) {
            selectList.add(item.equals(items.get(i)));
        }
        notifyDataSetChanged();
    }

    /**
     * Only indexes below items.size() are set, so selectList has to be at least that long.
     */
    public void resetStatus() {
        for (int i = 0; i < items.size(); i++) {
            selectList.set(i, false);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the text of the first flagged entry, or null when no flag is set.
     */
    public String getSelectItem() {
        for (int i = 0; i < selectList.size(); i++) {
            if (selectList.get(i)) return items.get(i);
        }
        return null;
    }

    public void setSelectListener(OnItemSelectListener listener) {
        selectListener = listener;
    }

    public interface OnItemSelectListener {
        void onSelect(String item);
    }

    class ViewHolder {
        TextView tvItem;
    }
}
