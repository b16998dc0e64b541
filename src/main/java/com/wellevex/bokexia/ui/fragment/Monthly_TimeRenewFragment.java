/*
 * Renewal screen for a time-limited monthly offer on a car passed to newInstance. onCreateView
 * binds the views and loadDetail requests the renewal detail; the reply reaches handler, and a
 * what of 1 runs handleData. handleData stores detail, fills the park fields, starts a car-list
 * request and sets the month count. Setting the count fires the tvMonth watcher, which recomputes
 * the end time and the totals from detail. onClick refuses every tap until detail with a sale id
 * exists. The pay button only opens a notice dialog, while the public pay() builds the payment
 * model from the text on screen.
 */
package com.wellevex.bokexia.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_GetCarnosApi;
import com.wellevex.bokexia.api.NA_GetMonthlyTimeDetailApi;
import com.wellevex.bokexia.model.MonthlyCarInfo;
import com.wellevex.bokexia.model.MonthlyTimeDetailInfo;
import com.wellevex.bokexia.model.PayForMonthlyModel;
import com.wellevex.bokexia.ui.activity.Park_AddressActivity;
import com.wellevex.bokexia.ui.activity.pay.Pay_PayWayActivity;
import com.wellevex.bokexia.ui.adapter.Monthly_TimeSortAdapter;
import com.wellevex.bokexia.ui.dialog.Monthly_TimeNoticeDialog;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.Timehelper;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.utils.ToolsUtils;

public class Monthly_TimeRenewFragment extends Fragment implements View.OnClickListener {
    /**
     * Request code passed to NA_GetCarnosApi in handleData.
     */
    private static final int GET_CAR = 0x0003;
    private TextView tvParkName;
    private TextView tvParkAddress;
    private TextView tvShowAddress;
    private TextView tvTime;
    private TextView tvFee;
    private TextView tvExtraFee;
    private EditText tvMonth;
    /**
     * Month count parsed by the watcher, while pay() sends tvMonth's own text as the months.
     */
    private int month;
    private TextView tvDeadline, tvBeginTime, tvEndTime;
    private TextView tvMoney;
    private TextView tvAll;
    private TextView tvCar;
    private TextView tvBeginLabel, tvEndlabel;
    private Button btnPay;
    private PopupWindow monthPop;
    /**
     * Null until handleData runs; onClick refuses every tap while it is null or its sale id is
     * empty.
     */
    private MonthlyTimeDetailInfo detail;
    /**
     * Created in handleData only when maxnum is positive; while null, the month popup does not
     * open.
     */
    private Monthly_TimeSortAdapter adapter;

    public static Monthly_TimeRenewFragment newInstance(MonthlyCarInfo info){
        Bundle bundle=new Bundle();
        bundle.putParcelable("info",info);
        Monthly_TimeRenewFragment fragment=new Monthly_TimeRenewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_monthly_time_renew, container, false);
        findViews(view);

        // The detail request starts right after the views are bound, and its reply fills the
        // screen through handler and handleData.
        loadDetail();

        return view;
    }

    private void findViews(View view) {
        tvParkName = (TextView) view.findViewById(R.id.tvParkName);
        tvShowAddress = (TextView) view.findViewById(R.id.tvShowAddress);
        tvParkAddress = (TextView) view.findViewById(R.id.tvParkAddress);
        tvTime = (TextView) view.findViewById(R.id.tvTime);
        tvFee = (TextView) view.findViewById(R.id.tvFee);
        tvExtraFee = (TextView) view.findViewById(R.id.tvExtraFee);
        TextView tvRentLabel = (TextView) view.findViewById(R.id.tvRentLabel);
        tvMonth = (EditText) view.findViewById(R.id.tv_month);
        // TYPE_NULL keeps the keyboard away, so the count changes only through the popup or
        // handleData.
        tvMonth.setInputType(InputType.TYPE_NULL);
        tvDeadline = (TextView) view.findViewById(R.id.tv_deadline);
        tvBeginTime = (TextView) view.findViewById(R.id.tvBeginTime);
        tvEndTime = (TextView) view.findViewById(R.id.tvEndTime);
        TextView tvMoneyLabel = (TextView) view.findViewById(R.id.tvMoneyLabel);
        tvMoney = (TextView) view.findViewById(R.id.tvMoney);
        TextView tvAllLabel = (TextView) view.findViewById(R.id.tvAllLabel);
        tvAll = (TextView) view.findViewById(R.id.tvAll);
        TextView tvCarLabel = (TextView) view.findViewById(R.id.tvCarLabel);
        tvCar = (TextView) view.findViewById(R.id.tvCar);

        tvBeginLabel = (TextView) view.findViewById(R.id.tv_begin_label);
        tvEndlabel = (TextView) view.findViewById(R.id.tv_end_label);
        // Clears any compound drawables the layout gives tvCar; its text comes from the arguments
        // in loadDetail.
        tvCar.setCompoundDrawables(null, null, null, null);
        tvBeginLabel.setText("续费开始");
        tvEndlabel.setText("续费到期");
        btnPay = (Button) view.findViewById(R.id.btnPay);


        //变色
        ForegroundColorSpan transSpan = new ForegroundColorSpan(Color.TRANSPARENT);
        // The characters at index 1 and 2 of each label are drawn transparent, so they keep their
        // width but are not seen; a four-character label shows only its first and last characters.
        // Each label needs at least three characters, or setSpan throws.
        SpannableStringBuilder builder = new SpannableStringBuilder(tvRentLabel.getText().toString());
        builder.setSpan(transSpan, 1, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRentLabel.setText(builder);
        builder = new SpannableStringBuilder(tvMoneyLabel.getText().toString());
        builder.setSpan(transSpan, 1, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMoneyLabel.setText(builder);
        builder = new SpannableStringBuilder(tvAllLabel.getText().toString());
        builder.setSpan(transSpan, 1, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAllLabel.setText(builder);
        builder = new SpannableStringBuilder(tvCarLabel.getText().toString());
        builder.setSpan(transSpan, 1, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvCarLabel.setText(builder);

        tvShowAddress.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        tvCar.setOnClickListener(this);
        tvMonth.setOnClickListener(this);

        // Besides handleData's setText calls after detail is assigned, a recreated fragment's
        // restored text fires this watcher before any detail has arrived; that one is skipped.
        tvMonth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (detail == null) return;
                String item = s.toString();
                // With monthfee 150 and month 3, money is 450.0, shown as "¥450.0" in tvMoney and
                // tvAll. The end time is now moved by month. A count of "0" gives a total of 0.0.
                month = Integer.parseInt(item);
                //到期时间
                tvEndTime.setText(Timehelper.getTargetDateTime(detail.getNow(), month));
                //合计钱
                double money = detail.getMonthfee() * month;
                tvMoney.setText(String.format("¥%s", money));
                tvAll.setText(String.format("¥%s", money));

            }
        });
    }

    /**
     * With no car in the arguments nothing is requested, detail stays null and every click only
     * shows the toast.
     */
    private void loadDetail() {
        Bundle bundle = getArguments();
        MonthlyCarInfo info = bundle.getParcelable("info");
        if (info != null) {
            tvCar.setText(info.getCarno());
            new NA_GetMonthlyTimeDetailApi(handler, getActivity().getApplication()).getRenewDetail(info);
        }
    }

    private void handleData(MonthlyTimeDetailInfo detail) {
        // detail is stored first so that the watcher, fired by the setText calls below, can
        // compute. The begin time is now with a zero-month offset.
        this.detail = detail;
        tvParkName.setText(detail.getParkname());
        tvParkAddress.setText(detail.getParkaddr());
        // A latitude or longitude string equal to "0" hides the map link, so onClick only parses
        // coordinates that differ from "0".
        if (detail.getLat().equals("0") || detail.getLng().equals("0")) {
            tvShowAddress.setVisibility(View.GONE);
        } else {
            tvShowAddress.setVisibility(View.VISIBLE);
        }
        tvTime.setText(detail.getDesc());
        tvExtraFee.setText(detail.getOvertimefee());
        tvFee.setText(String.format("%s元/月", detail.getMonthfee()));
        tvBeginTime.setText(Timehelper.getTargetDateTime(detail.getNow(), 0));
        tvDeadline.setVisibility(View.VISIBLE);
        tvDeadline.setText(String.format("活动截止到%s", Timehelper.getParseDate(detail.getDeadline())));

        //加载车辆信息
        new NA_GetCarnosApi(handler, getActivity().getApplication(), GET_CAR).getOwner();

        // maxnum is the count given to the month list. When it is positive the count starts at 1
        // and paying is enabled; otherwise "0" gives a zero total, the button is disabled and the
        // adapter stays null.
        if (detail.getMaxnum() > 0) {
            adapter = new Monthly_TimeSortAdapter(getActivity(), detail.getMaxnum());
            tvMonth.setText("1");
            btnPay.setEnabled(true);
            btnPay.setBackgroundResource(R.drawable.bg_button);
        } else {
            tvMonth.setText("0");
            btnPay.setEnabled(false);
            btnPay.setBackgroundResource(R.drawable.bg_btn_disable);
        }
    }

    @Override
    public void onClick(View v) {
        // This check covers every clickable view, including the month field, so nothing opens
        // before a valid detail arrives.
        if(detail==null|| TextUtils.isEmpty(detail.getSaleid())) {
            ToastUtils.showWithShortTime("停车场不存在",getActivity());
            return;
        }
        switch (v.getId()) {
            case R.id.tv_month:
                showMonthPopupWindow(v);
                break;
            case R.id.tvShowAddress:
                Bundle bundle = new Bundle();
                bundle.putString("name", detail.getParkname());
                // Coordinates come as strings and are parsed only here for the address screen.
                bundle.putDouble("lat", Double.parseDouble(detail.getLat()));
                bundle.putDouble("lng", Double.parseDouble(detail.getLng()));
                RedirectUtil.redirect(getActivity(), Park_AddressActivity.class, bundle);
                break;
            case R.id.btnPay:
                // The pay button only shows the notice dialog, filled with the park text on
                // screen; the payment model is built separately in pay().
                bundle = new Bundle();
                bundle.putString("parkname", tvParkName.getText().toString());
                bundle.putString("parkaddr", tvParkAddress.getText().toString());
                bundle.putString("monthfee", tvFee.getText().toString());
                bundle.putString("desc", tvTime.getText().toString());
                bundle.putString("overfee", tvExtraFee.getText().toString());
                Monthly_TimeNoticeDialog rentNoticeDialog = Monthly_TimeNoticeDialog.newInstance(bundle);
                rentNoticeDialog.show(getFragmentManager(), "notice");
                break;
        }
    }

    /**
     * 支付
     */
    public void pay() {
        // Builds the order from what the screen shows: tvAll without its ¥, so "¥450.0" gives
        // "450.0"; the renewal begin time as tilldate; tvMonth's text as months; and the sale id.
        // detail is read without a check, so it must already be set.
        PayForMonthlyModel model = new PayForMonthlyModel();
        String money = tvAll.getText().toString().substring(1);
        model.parkcode = detail.getParkcode();
        model.carno = tvCar.getText().toString();
        model.ordermoney = money;
        model.tilldate = tvBeginTime.getText().toString();
        model.renewalmonths = tvMonth.getText().toString();
        model.orderdesc = String.format("车牌：%s于%s在%s缴纳月租费 ", tvCar.getText().toString(), Timehelper.GetDateTime(), tvParkName.getText().toString());
        model.paysupports = detail.getPaysupports();
        model.saleid = detail.getSaleid();
        Intent intent = new Intent();
        intent.setClass(getActivity(), Pay_PayWayActivity.class);
        intent.putExtra("type", Pay_PayWayActivity.TYPE_PAYFORMONTHTIMERENEW);
        Bundle mBundle = new Bundle();
        mBundle.putParcelable("obj", model);
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    /**
     * Overrides dispatchMessage, so messages are routed here directly rather than through
     * handleMessage. Only what 1 and -1 are acted on, and other codes are dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (getActivity() == null) return; // the screen was left before the reply
            switch (msg.what) {
                case -1:
                    ToastUtils.showWithShortTime(msg.obj.toString(), getActivity());
                    break;
                case 1:
                    handleData((MonthlyTimeDetailInfo) msg.obj);
                    break;
            }
        }
    };

    /**
     * The popup is built on the first click and reused afterwards. A pick closes it and writes the
     * item into the clicked field, which fires the watcher.
     */
    private void showMonthPopupWindow(View view) {
        if (monthPop == null) {
            // A null adapter means maxnum was not positive, so no popup is made and the count
            // keeps the value handleData set.
            if(adapter==null) return;
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popwin_rent_month, null);
            ListView listView = (ListView) contentView.findViewById(R.id.listView);
            if(adapter==null) return;
            listView.setAdapter(adapter);
            adapter.setSelectListener(new Monthly_TimeSortAdapter.OnItemSelectListener() {
                @Override
                public void onSelect(String item) {
                    monthPop.dismiss();
                    ((EditText) view).setText(item);
                }
            });
            // Width is 60dp in pixels and the popup is focusable; the background drawable set next
            // lets outside touches close it on older platform versions.
            monthPop = new PopupWindow(contentView, ToolsUtils.dip2px(getActivity(), 60), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            monthPop.setBackgroundDrawable(new BitmapDrawable());
        }
        monthPop.showAsDropDown(view);
    }


}
