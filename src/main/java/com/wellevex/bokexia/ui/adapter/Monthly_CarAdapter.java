/*
 * Shows the user's monthly parking cards and routes taps on the row and on its pay button.
 * monthlysort decides how a row reads: sorts 0, 1, 3 and 4 show a free period and an expiry date
 * with a renew button, while sort 2, a stored-value card, shows the plate and balance with a
 * top-up button. The button sends stored-value cards to the QR code screen; for other cards it
 * either shows a dialog, chosen by state, explaining why renewal is blocked, or opens
 * Monthly_RenewActivity. Tapping the row opens Monthly_DetailActivity for every sort except 2.
 * Both listeners are rebuilt on each bind so they act on the card at the current position.
 */
package com.wellevex.bokexia.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.model.MonthlyCarInfo;
import com.wellevex.bokexia.ui.activity.monthly.Monthly_DetailActivity;
import com.wellevex.bokexia.ui.activity.monthly.Monthly_RenewActivity;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.RedirectUtil;

import java.util.List;

public class Monthly_CarAdapter extends BaseAdapter {
    private List<MonthlyCarInfo> carInfos;
    private LayoutInflater inflater;
    private Context context;

    public Monthly_CarAdapter(Context context, List<MonthlyCarInfo> carInfos) {
        this.carInfos = carInfos;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return carInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return carInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_monthly_car, null);
            holder = new ViewHolder();
            holder.tvParkName = (TextView) convertView.findViewById(R.id.tvParkName);
            holder.tvMonthType = (TextView) convertView.findViewById(R.id.tvMonthType);
            holder.tvEndTime = (TextView) convertView.findViewById(R.id.tvEndTime);
            holder.tvVehicleNo = (TextView) convertView.findViewById(R.id.tvVehicleNo);
            holder.btnPay = (Button) convertView.findViewById(R.id.btnPay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MonthlyCarInfo carInfo = carInfos.get(position);
        holder.tvParkName.setText(carInfo.getParkname());
        // Only values 0 to 4 are handled; any other sort sets none of the four views, so they keep
        // whatever text the row already had.
        switch (carInfo.getMonthlysort()) {
            case 0: // 全月租
                holder.tvMonthType.setText("(全月租)");
                holder.tvVehicleNo.setText("免费时段：全天，不限时段");
                // tilldate is shown exactly as returned; no date formatting happens here.
                holder.tvEndTime.setText(String.format("到期日期：%s", carInfo.getTilldate()));
                holder.btnPay.setText("续费");
                break;
            case 1: // 时段月租
                holder.tvMonthType.setText("(时段月租)");
                holder.tvVehicleNo.setText(String.format("免费时段：%s", carInfo.getMonthlytimedesc()));
                holder.tvEndTime.setText(String.format("到期日期：%s", carInfo.getTilldate()));
                holder.btnPay.setText("续费");
                break;
            case 2: // 储值用户
                holder.tvMonthType.setText("(储值用户)");
                holder.tvVehicleNo.setText(String.format("车  牌  号：%s", carInfo.getCarno()));
                // The balance is inserted as returned by getBalancemoney, with no currency or
                // decimal formatting.
                holder.tvEndTime.setText(String.format("余额  %s", carInfo.getBalancemoney()));
                holder.btnPay.setText("充 值");
                break;
            case 3: // 忙时月租
                holder.tvMonthType.setText("(忙时月租)");
                holder.tvVehicleNo.setText(String.format("免费时段：%s", carInfo.getMonthlytimedesc()));
                holder.tvEndTime.setText(String.format("到期日期：%s", carInfo.getTilldate()));
                holder.btnPay.setText("续费");
                break;
            case 4: // 闲时月租
                holder.tvMonthType.setText("(闲时月租)");
                holder.tvVehicleNo.setText(String.format("免费时段：%s", carInfo.getMonthlytimedesc()));
                holder.tvEndTime.setText(String.format("到期日期：%s", carInfo.getTilldate()));
                holder.btnPay.setText("续费");
                break;
        }
        holder.btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored-value cards go straight to the QR code screen whatever their state.
                if (2 == carInfo.getMonthlysort()) {
                    RedirectUtil.redirectToQRcodeActivity(context);
                } else {
                    // States 1, 2 and 3 each block renewal with their own dialog (cooperation
                    // ended, park offline, renewal not enabled); any other state, including 0,
                    // opens the renew screen.
                    if (carInfo.getState() == 1) {
                        DialogUtils.showConfirmDialog(context, "停车场已停止合作关系，建议联系物业咨询");
                    } else if (carInfo.getState() == 2) {
                        DialogUtils.showConfirmDialog(context, "停车场已离线，暂时无法续费，请稍后再试");
                    } else if (carInfo.getState() == 3) {
                        DialogUtils.showConfirmDialog(context, "停车场暂未开通月租续费功能，建议联系物业开通");
                    } else {
                        Intent intent = new Intent(context, Monthly_RenewActivity.class);
                        // The whole card travels in the intent under the key "month", so
                        // MonthlyCarInfo must be Serializable or Parcelable for this putExtra
                        // call.
                        intent.putExtra("month", carInfo);
                        context.startActivity(intent);
                    }
                }
            }
        });

        // Stored-value rows do nothing when tapped outside the button; every other sort opens the
        // detail screen.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (2 != carInfo.getMonthlysort()) {
                    Intent intent = new Intent(context, Monthly_DetailActivity.class);
                    // The detail screen gets the card under "monthInfo", unlike the "month" key
                    // used for the renew screen.
                    intent.putExtra("monthInfo", carInfo);
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        private TextView tvParkName;
        private TextView tvMonthType;
        private TextView tvEndTime;
        private TextView tvVehicleNo;
        private Button btnPay;
    }
}
