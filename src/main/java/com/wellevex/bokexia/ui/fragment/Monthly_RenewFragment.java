/*
 * Renewal screen for a monthly-rented car or fixed space, reached through newInstance with a
 * MonthlyCarInfo argument. findViews fills the fields from that argument and sets the month count
 * to "1". Each change to the count goes through the tvMonth watcher, which stores month and asks
 * NA_GetMoneyForMonthlyFeeApi for a fee; the reply comes back on handler and onGetFee shows it.
 * The confirm button reads the shown fee, moneyInfo and month to build a PayForMonthlyModel and
 * opens Pay_PayWayActivity. The fee must arrive before the button does anything, since edvmoney1
 * is filled only in onGetFee.
 */
package com.wellevex.bokexia.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_GetMoneyForMonthlyFeeApi;
import com.wellevex.bokexia.model.MonthFeeInfo;
import com.wellevex.bokexia.model.MonthlyCarInfo;
import com.wellevex.bokexia.model.PayForMonthlyModel;
import com.wellevex.bokexia.ui.activity.pay.Pay_PayWayActivity;
import com.wellevex.bokexia.ui.adapter.Monthly_TimeSortAdapter;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.Timehelper;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.utils.ToolsUtils;
import com.wellevex.bokexia.view.CustomProgressDialog;

import java.util.HashMap;

/**
 * 月租续期
 */
public class Monthly_RenewFragment extends Fragment implements View.OnClickListener {

    private EditText edvparkname;
    private EditText edvendtime;
    private EditText edvnewendtime;
    private EditText edvmoney1;
    private EditText edvrelmoney;
    private Button btnYes;
    private EditText tvMonth;
    private PopupWindow monthPop;
    private Monthly_TimeSortAdapter monthAdapter;
    /**
     * Months to renew, written only by the tvMonth watcher; onGetFee and the confirm button both
     * read it.
     */
    private int month = 1;
    /**
     * Last fee reply, set only in onGetFee; its paysupports are copied into the payment model.
     */
    private MonthFeeInfo moneyInfo;
    /**
     * Request code given to the fee API; the handler sends a message whose what equals 2 to
     * onGetFee.
     */
    private final int REQUEST_CODE_GetMoneyForMonthlyFee = 2;
    private NA_GetMoneyForMonthlyFeeApi getMoneyForMonthlyFeeApi;
    private MonthlyCarInfo monthlyInfo;
    private TextView tvVehicleLabel;
    private TextView tvVehicle;
    /**
     * Loading dialog of the most recent fee request; the handler closes it on any reply if it is
     * still showing.
     */
    private CustomProgressDialog dialog=null;

    /**
     * findViews reads the car back under key "info" with no null check, so the fragment needs
     * these arguments.
     */
    public static Monthly_RenewFragment newInstance(MonthlyCarInfo info){
        Bundle bundle=new Bundle();
        bundle.putParcelable("info",info);
        Monthly_RenewFragment fragment=new Monthly_RenewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_monthly_renew, container, false);
        findViews(view);
        return view;
    }

    private void findViews(View view) {
        monthlyInfo = getArguments().getParcelable("info");
        tvVehicleLabel = (TextView) view.findViewById(R.id.tvVehicleLabel);
        tvVehicle = (TextView) view.findViewById(R.id.tvVehicle);
        edvparkname = (EditText) view.findViewById(R.id.edvparkname);
        edvendtime = (EditText) view.findViewById(R.id.edvendtime);
        edvnewendtime = (EditText) view.findViewById(R.id.edvnewendtime);
        edvmoney1 = (EditText) view.findViewById(R.id.edvmoney1);
        edvrelmoney = (EditText) view.findViewById(R.id.edvrelmoney);
        btnYes = (Button) view.findViewById(R.id.btnYes);
        tvMonth = (EditText) view.findViewById(R.id.tv_month);
        // TYPE_NULL keeps the soft keyboard from editing the count, so it changes only through the
        // popup list or code.
        tvMonth.setInputType(InputType.TYPE_NULL);

        // A car with a fixed space is shown by that space's description; without one, the plate
        // number is shown.
        if (!TextUtils.isEmpty(monthlyInfo.getSpacedesc())) {
            tvVehicleLabel.setText("固定车位");
            tvVehicle.setText(monthlyInfo.getSpacedesc());
        } else {
            tvVehicleLabel.setText("车牌号");
            tvVehicle.setText(monthlyInfo.getCarno());
        }
        edvparkname.setText(monthlyInfo.getParkname());
        edvendtime.setText(monthlyInfo.getTilldate());
        btnYes.setOnClickListener(this);
        tvMonth.setOnClickListener(this);
        // Built once with a count of 12 and reused each time the popup opens.
        monthAdapter = new Monthly_TimeSortAdapter(getActivity(), 12);

        tvMonth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every text change, whether from a popup pick or the initial setText, so
                // each change stores month and starts a new fee request.
                String item = s.toString();
                month = Integer.parseInt(item);
                getMoneyForMonthly(month);
            }

        });
        // Fires the watcher at once, so the fee for one month is requested while the view is still
        // being built.
        tvMonth.setText("1");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_month:
                showMonthPopupWindow(v);
                break;
            case R.id.btnYes:
                PayForMonthlyModel model = new PayForMonthlyModel();
                String orderdesc;
                // edvmoney1 is empty until a fee reply arrives, and while it is empty a tap does
                // nothing.
                if (!TextUtils.isEmpty(edvmoney1.getText().toString())) {
                    // substring(1) drops the ¥ that onGetFee prefixes, e.g. "¥300" gives "300"; a
                    // value below 1, such as "¥0", shows a toast and the break leaves the switch
                    // without paying.
                    String money = edvmoney1.getText().toString().substring(1);
                    //增加校验
                    if(Integer.parseInt(money)<1) {
                        ToastUtils.showWithShortTime("费用获取错误，请与物业确认，不能进行月租续费。", getActivity());
                        break;
                    }

                    // Names the plate when there is no fixed space, otherwise the space, and adds
                    // the current time and the park name.
                    if (TextUtils.isEmpty(monthlyInfo.getSpacedesc())) {
                        orderdesc = String.format("车牌：%s于%s在%s缴纳月租费 ", monthlyInfo.getCarno(), Timehelper.GetDateTime(), monthlyInfo.getParkname());

                    } else {
                        orderdesc = String.format("车位：%s于%s在%s缴纳月租费 ", monthlyInfo.getSpacedesc(), Timehelper.GetDateTime(), monthlyInfo.getParkname());
                    }
                    model.parkcode = monthlyInfo.getParkcode();
                    model.carno = monthlyInfo.getCarno();
                    model.ordermoney = edvmoney1.getText().toString().substring(1);
                    // The computed new end date is not sent; the model carries the current end
                    // date and the month count.
                    model.tilldate = edvendtime.getText().toString();
                    model.renewalmonths = String.valueOf(month);
                    model.orderdesc = orderdesc;
                    model.paysupports = moneyInfo.getPaysupports();
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), Pay_PayWayActivity.class);
                    intent.putExtra("type", Pay_PayWayActivity.TYPE_PAYFORMONTHLY);
                    Bundle mBundle = new Bundle();
                    mBundle.putParcelable("obj", model);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Every reply first closes the loading dialog. A what of 2 goes to onGetFee and -1 shows
     * msg.obj as a toast; any other code only closes the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) return; // the screen was left before the reply
            if (dialog != null&&dialog.isShowing()) {
                dialog.dismiss();
            }
            switch (msg.what) {
                case REQUEST_CODE_GetMoneyForMonthlyFee:
                    onGetFee(msg);
                    break;
                case -1:
                    ToastUtils.showWithShortTime(msg.obj.toString(), getActivity());
                    break;
            }
        }
    };

    /**
     * The API object is made on the first call and reused. A fresh loading dialog replaces the
     * field on each call. The request always sends the original tilldate from the arguments, with
     * count as renewalmonths.
     */
    private void getMoneyForMonthly(int count) {
        if (getMoneyForMonthlyFeeApi == null) {
            getMoneyForMonthlyFeeApi = new NA_GetMoneyForMonthlyFeeApi(handler, getActivity().getApplication());
        }
        dialog = DialogUtils.getCustomDialog("加载数据中……", getActivity());
        HashMap<String, Object> params = new HashMap<>();
        params.put("parkcode", monthlyInfo.getParkcode());
        params.put("carno", monthlyInfo.getCarno());
        params.put("tilldate", monthlyInfo.getTilldate());
        params.put("renewalmonths", count);
        getMoneyForMonthlyFeeApi.get(params, REQUEST_CODE_GetMoneyForMonthlyFee);
    }

    private void onGetFee(Message msg) {
        // msg.obj holds a MonthFeeInfo for what 2. edvmoney1 gets a ¥ prefix that the confirm
        // button later strips, while edvrelmoney gets the bare amount.
        moneyInfo = (MonthFeeInfo) msg.obj;
        edvmoney1.setText(String.format("¥%s",moneyInfo.getMoney()));
        edvrelmoney.setText(moneyInfo.getMoney());
        // Uses month as it is when the reply arrives. If the month changed between request and
        // reply, the end date follows the latest choice.
        edvnewendtime.setText(Timehelper.addMonth(monthlyInfo.getTilldate(), month));
        // The button is enabled and restyled only once a fee has arrived.
        btnYes.setEnabled(true);
        btnYes.setBackgroundResource(R.drawable.bg_button);
    }

    /**
     * The popup is built on the first click and reused. A pick closes it and writes the item into
     * the clicked field, which fires the watcher and a new fee request.
     */
    private void showMonthPopupWindow(View view) {
        if (monthPop == null) {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popwin_rent_month, null);
            ListView listView = (ListView) contentView.findViewById(R.id.listView);
            listView.setAdapter(monthAdapter);
            monthAdapter.setSelectListener(new Monthly_TimeSortAdapter.OnItemSelectListener() {
                @Override
                public void onSelect(String item) {
                    monthPop.dismiss();
                    ((EditText) view).setText(item);
                }
            });
            // Width is 60dp converted to pixels, and the popup is focusable while open.
            monthPop = new PopupWindow(contentView, ToolsUtils.dip2px(getActivity(), 60), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // On older platform versions a PopupWindow needs a background before outside touches
            // or the back key can close it.
            monthPop.setBackgroundDrawable(new BitmapDrawable());
        }
        monthPop.showAsDropDown(view);
    }

}
