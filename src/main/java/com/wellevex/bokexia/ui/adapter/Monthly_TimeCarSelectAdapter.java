/*
 * Lets the user tick several car plates, with ticking decided by the caller: tapping an unticked,
 * toggleable plate only passes it to the OnCarSelectListener, which answers through enable to tick
 * it or disable to lock it out. Tapping a ticked plate unticks it locally, and with no listener
 * set taps never tick anything. getSelectCar joins ticked plates into a comma-terminated string
 * that can be passed back as the constructor's cars argument, since that is matched by substring.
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

/**
 * Multi-select list of car plates. selectList holds the tick state; checkList marks plates that
 * can still be toggled, and disable clears it until notify replaces the plates.
 */
public class Monthly_TimeCarSelectAdapter extends BaseAdapter {
    private List<String> carList;
    private LayoutInflater inflater;
    private List<Boolean> selectList;
    private List<Boolean> checkList;
    private Resources res;
    private OnCarSelectListener selectListener;

    public Monthly_TimeCarSelectAdapter(Context context, List<String> carList, String cars) {
        this.carList = carList;
        inflater = LayoutInflater.from(context);
        res = context.getResources();
        selectList = new ArrayList<>();
        checkList = new ArrayList<>();
        for (int i = 0; i < carList.size(); i++) {
            // A plate starts ticked if it occurs anywhere in cars as a substring, e.g. cars
            // "A1,B2," ticks "A1" and "B2".
            selectList.add(cars.contains(carList.get(i)));
            checkList.add(true);
        }
    }

    @Override
    public int getCount() {
        return carList.size();
    }

    @Override
    public Object getItem(int position) {
        return carList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final String carNo = carList.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_monthly_notify, null);
            holder = new ViewHolder();
            holder.tvCar = (TextView) convertView.findViewById(R.id.tvValue);
            holder.ivSelect = (ImageView) convertView.findViewById(R.id.ivSelect);
            holder.viewLine = convertView.findViewById(R.id.viewLine);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvCar.setText(carNo);
        // Plates locked by disable are drawn in textGray.
        if (!checkList.get(position)) {
            holder.tvCar.setTextColor(res.getColor(R.color.textGray));
        }
        // The tick image follows selectList and is set on every bind, so recycled rows show the
        // current state.
        holder.ivSelect.setImageResource(selectList.get(position) ? R.drawable.paid_check : R.drawable.paid_uncheck);
        holder.viewLine.setVisibility(View.GONE);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locked plates ignore taps entirely; for toggleable ones, an unticked plate with
                // a listener is only reported, and every other case unticks.
                if (checkList.get(position)) {
                    if (selectListener != null && !selectList.get(position)) {
                        selectListener.onSelect(carNo);
                    } else {
                        selectList.set(position, false);
                        notifyDataSetChanged();
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Replaces the plates, clears all ticks and makes every new plate toggleable again.
     */
    public void notify(List<String> carList) {
        this.carList = carList;
        selectList.clear();
        checkList.clear();
        for (int i = 0; i < carList.size(); i++) {
            selectList.add(false);
            checkList.add(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears every tick but keeps the locks set by disable.
     */
    public void resetStatus() {
        for (int i = 0; i < carList.size(); i++) {
            selectList.set(i, false);
        }
        notifyDataSetChanged();
    }

    public String getSelectCar() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selectList.size(); i++) {
            if (selectList.get(i)) {
                // Each plate is followed by a comma, e.g. ticked "A1" and "B2" give "A1,B2,"; with
                // nothing ticked the result is the empty string.
                sb.append(carList.get(i) + ",");
            }
        }
        return sb.toString();
    }

    public void setSelectListener(OnCarSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * carNo must be in carList; indexOf otherwise returns -1 and List.set throws
     * IndexOutOfBoundsException.
     */
    public void enable(String carNo) {
        int index = carList.indexOf(carNo);
        selectList.set(index, true);
        notifyDataSetChanged();
    }

    /**
     * Unticks and locks the plate so later taps are ignored; only notify(List) makes it toggleable
     * again.
     */
    public void disable(String carNo) {
        int index = carList.indexOf(carNo);
        selectList.set(index, false);
        checkList.set(index, false);
        notifyDataSetChanged();
    }

    public interface OnCarSelectListener {
        void onSelect(String car);
    }

    class ViewHolder {
        private TextView tvCar;
        private ImageView ivSelect;
        private View viewLine;
    }
}
