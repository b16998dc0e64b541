/*
 * Lets the user pick a plate from a list, checking each picked plate with a server call before
 * confirming. newInstance packs the plates, sale id and cars string into the arguments.
 * onCreateDialog reads them back and gives the plates and cars to Monthly_TimeCarSelectAdapter. A
 * selection from the adapter shows a progress bar and starts NA_IsCarOkApi. Its reply reaches the
 * handler, which hides the bar and enables or disables an entry in the adapter. Confirm passes the
 * adapter's selection to the hosting MonthlyTime_BuyActivity.
 */
package com.wellevex.bokexia.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_IsCarOkApi;
import com.wellevex.bokexia.ui.activity.monthly.MonthlyTime_BuyActivity;
import com.wellevex.bokexia.ui.adapter.Monthly_TimeCarSelectAdapter;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.utils.ToolsUtils;

import java.util.ArrayList;
import java.util.List;

public class Monthly_TimeSelectCarDialog extends DialogFragment implements View.OnClickListener, Monthly_TimeCarSelectAdapter.OnCarSelectListener {

    private Button btnCancel;
    private Button btnConfirm;
    private ListView listView;
    private LinearLayout layoutProgress;

    private List<String> carList;
    private Monthly_TimeCarSelectAdapter adapter;
    private String saleId;
    private NA_IsCarOkApi isCarOkApi;
    private String cars;

    /**
     * Arguments are kept in a Bundle, so they come back when the system recreates the fragment.
     */
    public static Monthly_TimeSelectCarDialog newInstance(List<String> carList, String saleId, String cars) {
        Monthly_TimeSelectCarDialog instance = new Monthly_TimeSelectCarDialog();
        Bundle args = new Bundle();
        // putStringArrayList needs an ArrayList, so the given List is copied into one.
        args.putStringArrayList("carList", new ArrayList<>(carList));
        args.putString("saleId", saleId);
        args.putString("cars", cars);
        instance.setArguments(args);
        return instance;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        carList = getArguments().getStringArrayList("carList");
        saleId = getArguments().getString("saleId");
        cars = getArguments().getString("cars");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_select_car, null);
        btnCancel = (Button) view.findViewById(R.id.btn_neg);
        btnConfirm = (Button) view.findViewById(R.id.btn_pos);
        listView = (ListView) view.findViewById(R.id.list_car);
        layoutProgress = (LinearLayout) view.findViewById(R.id.layoutProgress);

        LinearLayout layoutList = (LinearLayout) view.findViewById(R.id.layoutList);

        // With five or more plates, the list area is fixed at 300 dp, converted to pixels for the
        // screen density. With fewer plates it keeps the layout's own height.
        if (carList.size() >= 5) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutList.getLayoutParams();

            params.height = ToolsUtils.dip2px(getActivity(), 300);
            layoutList.setLayoutParams(params);
        }
        adapter = new Monthly_TimeCarSelectAdapter(getActivity(), carList, cars);
        adapter.setSelectListener(this);
        listView.setAdapter(adapter);

        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_neg:
                dismiss();
                break;
            case R.id.btn_pos:
                // An empty or null selection shows a toast and keeps the dialog open.
                String car = adapter.getSelectCar();
                if (TextUtils.isEmpty(car)) {
                    ToastUtils.showWithShortTime("请选择车牌", getActivity());
                } else {
                    // One trailing comma is dropped, so "A1,B2," becomes "A1,B2". The cast below
                    // requires the host activity to be MonthlyTime_BuyActivity.
                    if (car.endsWith(","))
                        car = car.substring(0, car.length() - 1);
                    ((MonthlyTime_BuyActivity) getActivity()).getCar(car);
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void onSelect(String carNo) {
        // The API is created on the first selection and then reused; it reports back through
        // handler. The progress bar stays visible until the handler receives a message.
        if (isCarOkApi == null) isCarOkApi = new NA_IsCarOkApi(handler, getActivity().getApplication());
        layoutProgress.setVisibility(View.VISIBLE);
        isCarOkApi.get(carNo, saleId,1);
    }

    /**
     * Because dispatchMessage is overridden, each message is handled here directly. The progress
     * bar is hidden first for every message, including what values not matched below.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            layoutProgress.setVisibility(View.GONE);
            switch (msg.what) {
                // A what of -1 carries error text in obj, which is shown as a toast.
                case -1://访问后台出错的问题
                    ToastUtils.showWithShortTime(msg.obj.toString(), getActivity());
                    break;
                case 1:
                    // An arg1 of 0 passes obj's text to adapter.enable; any other value passes it
                    // to adapter.disable.
                    if (msg.arg1 == 0) {
                        adapter.enable(msg.obj.toString());
                    } else {
                        adapter.disable(msg.obj.toString());
                    }
                    break;
            }
        }
    };
}
