/*
 * Shows one monthly time-slot parking offer, lets the user choose how many months and which plate,
 * and hands a payment order to the payment screen. The offer id from the launching intent is sent
 * to the detail API, whose reply reaches the shared handler and fills the screen through
 * handleData, which then requests the user's plates through the same handler. The month field
 * drives everything else: any text set on it recomputes the end date and the amount through its
 * text watcher, which needs detail to be loaded first. Pay opens a notice dialog, and only its
 * onAgree callback builds the order.
 */
package com.wellevex.bokexia.ui.activity.monthly;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.wellevex.bokexia.model.MonthTimeForSale;
import com.wellevex.bokexia.model.MonthlyTimeDetailInfo;
import com.wellevex.bokexia.model.PayForMonthlyTimeModel;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.ui.activity.Park_AddressActivity;
import com.wellevex.bokexia.ui.activity.pay.Pay_PayWayActivity;
import com.wellevex.bokexia.ui.adapter.Monthly_TimeSortAdapter;
import com.wellevex.bokexia.ui.dialog.Monthly_TimeNoticeDialog;
import com.wellevex.bokexia.ui.dialog.Monthly_TimeSelectCarDialog;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.Timehelper;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.utils.ToolsUtils;
import com.wellevex.bokexia.view.BaseHeader;

import java.util.ArrayList;
import java.util.List;

public class MonthlyTime_BuyActivity extends BaseActivity implements View.OnClickListener, Monthly_TimeNoticeDialog.OnAgreeListener {

    /**
     * Message code for the plate-list reply, kept apart from the detail API's 1 (success) and -1
     * (error message) codes.
     */
    private static final int GET_CAR = 3;

    /**
     * Plates bound to the user, refilled on each GET_CAR reply and read by the plate dialog.
     */
    private List<String> carList = new ArrayList<>();

    private TextView tvParkName;
    private TextView tvParkAddress, tvTime;
    private TextView tvShowAddress;
    private TextView tvBeginTime, tvEndTime, tvAll;
    private TextView tvCar;
    private TextView tvDeadline;
    private TextView tvFee;
    private TextView tvExtraFee;
    private TextView tvMoney;
    private EditText tvMonth;
    private Button btnPay;

    private PopupWindow monthPop;
    private Monthly_TimeSortAdapter adapter;

    /**
     * Null until the detail reply arrives; onClick refuses every action while it is null.
     */
    private MonthlyTimeDetailInfo detail;

    /**
     * Month count parsed from tvMonth; pay multiplies the monthly fee by it again, so it must
     * match the shown text.
     */
    private int month;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monthly_time_act_buy);

        initTopBar();

        findViews();

        loadDetail();
    }

    private void initTopBar() {
        BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("订单详情");
        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
            @Override
            public void onLeftBtnClick() {
                finish();
            }

            @Override
            public void onRightBtnClick() {

            }
        });
    }

    private void findViews() {
        tvParkName = (TextView) findViewById(R.id.tvParkName);
        tvShowAddress = (TextView) findViewById(R.id.tvShowAddress);
        tvParkAddress = (TextView) findViewById(R.id.tvParkAddress);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvFee = (TextView) findViewById(R.id.tvFee);
        tvExtraFee = (TextView) findViewById(R.id.tvExtraFee);
        TextView tvRentLabel = (TextView) findViewById(R.id.tvRentLabel);
        tvMonth = (EditText) findViewById(R.id.tv_month);
        // TYPE_NULL keeps the soft keyboard from editing the field, so its text changes only
        // through setText, from handleData or the month popup.
        tvMonth.setInputType(InputType.TYPE_NULL);
        tvDeadline = (TextView) findViewById(R.id.tv_deadline);
        tvBeginTime = (TextView) findViewById(R.id.tvBeginTime);
        tvEndTime = (TextView) findViewById(R.id.tvEndTime);
        TextView tvMoneyLabel = (TextView) findViewById(R.id.tvMoneyLabel);
        tvMoney = (TextView) findViewById(R.id.tvMoney);
        TextView tvAllLabel = (TextView) findViewById(R.id.tvAllLabel);
        tvAll = (TextView) findViewById(R.id.tvAll);
        TextView tvCarLabel = (TextView) findViewById(R.id.tvCarLabel);
        tvCar = (TextView) findViewById(R.id.tvCar);

        btnPay = (Button) findViewById(R.id.btnPay);

        // A transparent span still takes up its width, so characters 1 and 2 of each label stay
        // invisible but keep their space; each label needs at least three characters or setSpan
        // throws.
        ForegroundColorSpan transSpan = new ForegroundColorSpan(Color.TRANSPARENT);

        SpannableStringBuilder ssbRentLabel = new SpannableStringBuilder(tvRentLabel.getText().toString());
        ssbRentLabel.setSpan(transSpan, 1, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRentLabel.setText(ssbRentLabel);

        SpannableStringBuilder ssbMoneyLabel = new SpannableStringBuilder(tvMoneyLabel.getText().toString());
        ssbMoneyLabel.setSpan(transSpan, 1, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMoneyLabel.setText(ssbMoneyLabel);

        SpannableStringBuilder ssbAllLabel = new SpannableStringBuilder(tvAllLabel.getText().toString());
        ssbAllLabel.setSpan(transSpan, 1, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAllLabel.setText(ssbAllLabel);

        SpannableStringBuilder ssbCarLabel = new SpannableStringBuilder(tvCarLabel.getText().toString());
        ssbCarLabel.setSpan(transSpan, 1, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvCarLabel.setText(ssbCarLabel);

        tvShowAddress.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        tvCar.setOnClickListener(this);
        tvMonth.setOnClickListener(this);
        tvMonth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Parsing assumes the field always holds an integer string; an empty or
                // non-numeric value would throw here.
                String item = s.toString();
                month = Integer.parseInt(item);
                tvEndTime.setText(Timehelper.getTargetDateTime( detail.getNow(), month));
                // For example, a monthly fee of 300 and 3 months gives 900, shown as "¥900" in
                // both the amount and the total.
                int money = detail.getMonthfee() * month;
                tvMoney.setText(String.format("¥%s", money));
                tvAll.setText(String.format("¥%s", money));
            }
        });
    }

    private void loadDetail() {
        // The launching intent must carry an "info" parcelable; its park name is shown at once and
        // replaced when the detail arrives.
        MonthTimeForSale.MonthlyTimeInfo info = getIntent().getParcelableExtra("info");
        new NA_GetMonthlyTimeDetailApi(handler, getApplication()).get(info.getSaleid());
        tvParkName.setText(info.getParkname());
    }

    private void handleData(MonthlyTimeDetailInfo detail) {
        // Stored before tvMonth is set below, because setting the month fires the watcher, which
        // reads detail.
        this.detail = detail;
        tvParkName.setText(detail.getParkname());
        tvParkAddress.setText(detail.getParkaddr());
        tvTime.setText(detail.getDesc());
        tvShowAddress.setVisibility((!detail.getLat().equals("0") && !detail.getLng().equals("0")) ? View.VISIBLE : View.GONE); //经纬度都不为"0"时显示查看地址按钮
        tvExtraFee.setText(detail.getOvertimefee());
        tvFee.setText(String.format("%s元/月", detail.getMonthfee()));
        tvBeginTime.setText(Timehelper.getTargetDateTime(detail.getNow(), 0));

        tvDeadline.setVisibility(View.VISIBLE);
        tvDeadline.setText(String.format("活动截止到%s", Timehelper.getParseDate(detail.getDeadline())));

        // Plates are requested only after the detail loads, and the reply comes back to the same
        // handler as GET_CAR.
        new NA_GetCarnosApi(handler, getApplication(), GET_CAR).getOwner(); //获取用户车牌

        // Sale months exist only when maxnum is positive; then the adapter for the popup is built
        // and "1" is preselected, which through the watcher fills the end date and amount for one
        // month.
        if (detail.getMaxnum() > 0) {
            adapter = new Monthly_TimeSortAdapter(this, detail.getMaxnum());
            tvMonth.setText("1");
            btnPay.setEnabled(true);
            btnPay.setBackgroundResource(R.drawable.bg_button);
        } else {
            // With no months on sale, the amount becomes ¥0, pay stays disabled and the adapter
            // stays null, so the month popup never opens.
            tvMonth.setText("0");
            btnPay.setEnabled(false);
        }
    }

    /**
     * Created on the main thread, so API replies are handled there and may touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handleData((MonthlyTimeDetailInfo) msg.obj);
                    break;

                case -1:
                    ToastUtils.showWithShortTime(msg.obj.toString(), MonthlyTime_BuyActivity.this);
                    break;

                case GET_CAR:
                    // An empty plate list opens the bind-plate prompt right away, without waiting
                    // for a tap on the plate field.
                    carList.clear();
                    carList.addAll((List<String>) msg.obj);
                    if (carList == null || carList.size() == 0) {
                        showCarWarn();
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Every clickable view is blocked until a detail with a sale id exists.
        if (detail == null || TextUtils.isEmpty(detail.getSaleid())) {
            ToastUtils.showWithShortTime("停车场不存在", this);
            return;
        }
        switch (v.getId()) {
            case R.id.tv_month:
                showMonthPopupWindow(v);
                break;

            case R.id.tvShowAddress:
                Bundle locationInfoBundle = new Bundle();
                locationInfoBundle.putString("name", detail.getParkname());
                // Coordinates are sent as strings and parsed here; this button is visible only
                // when neither is "0".
                locationInfoBundle.putDouble("lat", Double.parseDouble(detail.getLat()));
                locationInfoBundle.putDouble("lng", Double.parseDouble(detail.getLng()));
                RedirectUtil.redirect(this, Park_AddressActivity.class, locationInfoBundle);
                break;

            case R.id.tvCar:
                // Tapping the plate field with no plates shows the same bind prompt as an empty
                // GET_CAR reply.
                if (carList == null || carList.size() == 0) {
                    showCarWarn();
                    return;
                }
                Monthly_TimeSelectCarDialog dialog = Monthly_TimeSelectCarDialog.newInstance(carList, detail.getSaleid(), tvCar.getText().toString());
                dialog.show(getSupportFragmentManager(), "car");
                break;

            case R.id.btnPay:
                // The plate text is empty until getCar sets it, so this stops payment before a
                // plate is chosen.
                if (TextUtils.isEmpty(tvCar.getText().toString())) {
                    ToastUtils.showWithShortTime("请选择车辆", this);
                    return;
                }
                // The notice shows the texts as displayed, so monthfee carries the formatted "元/月"
                // string, not the bare number.
                Bundle args = new Bundle();
                args.putString("parkname", tvParkName.getText().toString());
                args.putString("parkaddr", tvParkAddress.getText().toString());
                args.putString("monthfee", tvFee.getText().toString());
                args.putString("desc", tvTime.getText().toString());
                args.putString("overfee", tvExtraFee.getText().toString());
                Monthly_TimeNoticeDialog rentNoticeDialog = Monthly_TimeNoticeDialog.newInstance(args);
                rentNoticeDialog.show(getFragmentManager(), "notice");
                break;
        }
    }

    /**
     * Called only from onAgree, after the user accepts the notice. The amount is recomputed from
     * the fee and month, while the end date and plate are read back from the views.
     */
    public void pay() {
        PayForMonthlyTimeModel order = new PayForMonthlyTimeModel();
        order.parkcode = detail.getParkcode();
        order.ordermoney = detail.getMonthfee() * month + "";
        order.tilldate = tvEndTime.getText().toString();
        order.carno = tvCar.getText().toString();
        order.renewalmonths = month + "";
        order.orderdesc = String.format("于%s在%s购买时段月租", Timehelper.GetDateTime(), detail.getParkname());
        order.saleid = detail.getSaleid();
        order.paysupports = detail.getPaysupports();
        Intent intent = new Intent();
        intent.setClass(this, Pay_PayWayActivity.class);
        intent.putExtra("type", Pay_PayWayActivity.TYPE_PAYFORMONTHTIME);
        Bundle mBundle = new Bundle();
        mBundle.putParcelable("obj", order);
        intent.putExtras(mBundle);
        startActivity(intent);
        // Closing this screen after starting payment keeps Back from returning to a stale order
        // form.
        finish();
    }

    private void showCarWarn() {
        DialogUtils.showConfirmDialog(this, "你还未绑定车牌，请先绑定车牌", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens plate management so the user can bind a plate; the prompt itself is built
                // by DialogUtils.
                RedirectUtil.redirectToUser_CarManagementActivity(MonthlyTime_BuyActivity.this);
            }
        }, false);
    }

    /**
     * Sets the plate that pay and the pay button check read back from tvCar.
     */
    public void getCar(String car) {
        tvCar.setText(car);
    }

    /**
     * 显示月份PopupWindow
     */
    private void showMonthPopupWindow(final View view) {
        // The popup and its list are built on first use and reused on later taps.
        if (monthPop == null) {
            if (adapter == null) { //无可选月份
                return;
            }
            View contentView = LayoutInflater.from(this).inflate(R.layout.popwin_rent_month, null);
            ListView listView = (ListView) contentView.findViewById(R.id.listView);
            if (adapter == null) { //无可选月份
                return;
            }
            listView.setAdapter(adapter);
            // Setting the chosen item as the field's text fires the text watcher, which recomputes
            // the end date and amount.
            adapter.setSelectListener(new Monthly_TimeSortAdapter.OnItemSelectListener() {
                @Override
                public void onSelect(String item) {
                    monthPop.dismiss();
                    ((EditText) view).setText(item);
                }
            });

            // Fixed 60dp width, height wrapping the list; focusable so it takes touch input while
            // shown.
            monthPop = new PopupWindow(contentView, ToolsUtils.dip2px(this, 60), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            monthPop.setBackgroundDrawable(new BitmapDrawable());
        }
        monthPop.showAsDropDown(view);
    }

    @Override
    public void onAgree() {
        pay();
    }
}
