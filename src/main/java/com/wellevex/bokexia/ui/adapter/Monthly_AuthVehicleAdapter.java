/*
 * Lists authorised vehicle plates, one row per plate with a delete icon. Tapping the icon opens a
 * message dialog through DialogUtils, and the click listener handed to that dialog passes the
 * plate to the OnDeleteAuthListener set by setOnDeleteAuthListener. The adapter never removes the
 * plate from vehicleList itself, so whoever owns the list has to change it and refresh. isEnabled
 * returns false, so rows are not selectable and only the icon reacts.
 */
package com.wellevex.bokexia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.utils.DialogUtils;

import java.util.List;

public class Monthly_AuthVehicleAdapter extends BaseAdapter {
    private List<String> vehicleList;
    private LayoutInflater inflater;
    private Context context;
    /**
     * May stay null; confirming the dialog then does nothing.
     */
    private OnDeleteAuthListener listener;

    public Monthly_AuthVehicleAdapter(Context context, List<String> vehicleList) {
        this.context = context;
        this.vehicleList = vehicleList;
        inflater = LayoutInflater.from(context);
    }

    public void setOnDeleteAuthListener(OnDeleteAuthListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return vehicleList.size();
    }

    @Override
    public Object getItem(int position) {
        return vehicleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_month_vehicle, null);
            holder = new ViewHolder();
            holder.vehicleNo = (TextView) convertView.findViewById(R.id.tvVehicle);
            holder.delete = (ImageView) convertView.findViewById(R.id.ivDelete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Held final so both nested listeners capture this row's plate rather than whatever the
        // recycled view shows later.
        final String no = vehicleList.get(position);
        holder.vehicleNo.setText(no);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showMsgDialog(context, "您确定删除授权月租车吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.delete(no);
                        }
                    }
                });
            }
        });
        return convertView;
    }

    public interface OnDeleteAuthListener {
        void delete(String vehicleNo);
    }

    /**
     * Every row is disabled for ListView item clicks; deletion goes only through the icon's own
     * listener.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    class ViewHolder {
        private TextView vehicleNo;
        private ImageView delete;
    }
}
