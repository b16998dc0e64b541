/*
 * Edits a list of times kept in the server config entry that ToolsUtils.getConfigInfoByClassName
 * finds under "VerifingCode". On start and on pull-down, the config is queried and its
 * comma-separated value fills defenseTimeList, with one deletable row per time in timeContainer.
 * Adding a time with the picker, or deleting a row, sends a whole new list through
 * NA_SetDisableTimeForVerifyingCode. The reply's text is parsed the same way and becomes the list
 * shown, so the local list only changes from server replies. One handler serves both APIs and, on
 * every message, ends the pull refresh and dismisses the progress dialog.
 */
package com.wellevex.bokexia.ui.activity.sys;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_SetDisableTimeForVerifyingCode;
import com.wellevex.bokexia.api.V3_GetConfigInfoApi;
import com.wellevex.bokexia.model.ConfigInfo;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.ui.dialog.CustomTimePickerDialog;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.utils.ToolsUtils;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.CustomProgressDialog;
import com.wellevex.bokexia.view.ElasticScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 车辆防盗设置
 */
public class AntiTheft_SettingActivity extends BaseActivity {

    /**
     * The handler tells replies apart by these values: this one is given to the set-time API and
     * GET_CONFIG to the config query, so the two must stay distinct.
     */
    public static final int SET_DISABLE_TIME = 2;
    public static final int GET_CONFIG = 3;
    private BaseHeader baseHeader;
    public ElasticScrollView scrollView;
    private LinearLayout timeContainer;
    /**
     * Times as parsed from the server value, in the server's order; created in findViews.
     */
    private List<String> defenseTimeList;
    /**
     * Built on the first add and then reused, so its starting time is the clock time of that first
     * add.
     */
    TimePickerDialog tpd;
    /**
     * Maps time text to its row view; with duplicate times only the last row is kept.
     */
    private Map<String, View> views = new HashMap<String, View>();
    private V3_GetConfigInfoApi getConfigInfoApi;
    private NA_SetDisableTimeForVerifyingCode setDisableTimeForVerifyingCodeApi;
    private CustomProgressDialog dialog = null;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Completed on every message, including replies to add and delete that did not start a
            // pull refresh.
            scrollView.onRefreshComplete();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            switch (msg.what) {

                case SET_DISABLE_TIME: {
                    // The reply text is the saved comma-separated value, which replaces the list
                    // shown.
                    handlerResult(msg.obj.toString());
                    break;
                }
                case GET_CONFIG: {
                    getConfigInfoSuccess(msg);
                    break;
                }


                case -1: {
                    ToastUtils.showWithShortTime(msg.obj.toString(), AntiTheft_SettingActivity.this);
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.anti_act_setting);

        // findViews creates both APIs and the list before refresh uses them.
        findViews();
        refresh();
    }

    private void findViews() {

        baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("定时撤防设置");
        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
            @Override
            public void onRightBtnClick() {

            }

            @Override
            public void onLeftBtnClick() {
                finish();
            }
        });

        scrollView = (ElasticScrollView) findViewById(R.id.scrollView);

        View contentView = View.inflate(this, R.layout.anti_act_setting_time, null);
        scrollView.addChild(contentView);
        scrollView.setonRefreshListener(new ElasticScrollView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        timeContainer = (LinearLayout) findViewById(R.id.timeContainer);

        TextView addTimeTv = (TextView) findViewById(R.id.addTime);
        addTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is size greater than 10, so a list of 10 can still grow to 11 here; at
                // 11 the toast is shown.
                if (defenseTimeList.size() > 10) {
                    ToastUtils.showWithShortTime("无法添加更多时间", AntiTheft_SettingActivity.this);

                    return;

                } else {
                    if (tpd == null) {
                        tpdInit();
                    }

                    tpd.show();
                }

            }

        });

        getConfigInfoApi = new V3_GetConfigInfoApi(handler, this.getApplication());
        setDisableTimeForVerifyingCodeApi = new NA_SetDisableTimeForVerifyingCode(handler, this.getApplication(), SET_DISABLE_TIME);

        defenseTimeList = new ArrayList<String>();

    }

    private void tpdInit() {

        // 初始设置
        TimePickerDialog.OnTimeSetListener otsl = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // 时间格式 H:mm
                StringBuilder time = new StringBuilder().append(hourOfDay)
                        .append(":")
                        .append(minute < 10 ? "0" + minute : minute);

                // An exact string match, so a stored "09:05" would not count as equal to "9:05".
                if (defenseTimeList.contains(time.toString())) {
                    ToastUtils.showWithShortTime("时间已经存在", AntiTheft_SettingActivity.this);
                } else {
                    // The new time goes only into the request; the local list takes it from the
                    // reply through handlerResult, so a failed request leaves the list as it was.
                    List<String> valueList = new ArrayList<String>(defenseTimeList);
                    valueList.add(time.toString());
                    setDisableTimeForVerifyingCodeApi.setTime(valueList);
                    dialog = DialogUtils.getCustomDialog("操作中……", AntiTheft_SettingActivity.this);
                    setDisableTimeForVerifyingCodeApi.getData();
                }
            }
        };
        // The picker starts at the current hour and minute in the default time zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int HOUR_OF_DAY = calendar.get(Calendar.HOUR_OF_DAY);
        int MINUTE = calendar.get(Calendar.MINUTE);
        tpd = new CustomTimePickerDialog(this, otsl, HOUR_OF_DAY, MINUTE, true);
    }

    private void refresh() {
        // Each call starts a new query; the reply clears and rebuilds both the list and the rows.
        getConfigInfoApi.query(GET_CONFIG);
    }

    private void handlerResult(String time) {

        updateDefenseTimeList(time);
        updateTimeContainer();
        // The same toast is shown after both adding and deleting.
        ToastUtils.showWithShortTime("操作成功", AntiTheft_SettingActivity.this);
    }

    private void getConfigInfoSuccess(Message msg) {
        List<ConfigInfo> results = (List<ConfigInfo>) msg.obj;
        // When no entry matches, null comes back and the list and rows stay as they were.
        ConfigInfo configInfo = ToolsUtils.getConfigInfoByClassName(results, "VerifingCode", null);
        if (configInfo != null) {
            String valueStr = configInfo.getValue();
            updateDefenseTimeList(valueStr);
            updateTimeContainer();
        }

    }

    private void updateDefenseTimeList(String valueStr) {
        defenseTimeList.clear();
        // A null or empty value clears the list; "8:00,,22:30" gives ["8:00", "22:30"] because
        // empty items are skipped.
        if (!TextUtils.isEmpty(valueStr)) {
            String[] valueArr = valueStr.split(",");

            for (String item : valueArr) {
                if (!TextUtils.isEmpty(item)) {
                    defenseTimeList.add(item);
                }
            }
        }
    }

    private void updateTimeContainer() {
        timeContainer.removeAllViews();
        // With no times the container is left empty, and no rows are built.
        if (defenseTimeList.size() == 0) {
            return;
        }
        views.clear();
        for (String item : defenseTimeList) {
            appendDefenseTime(item);
        }
    }

    private void appendDefenseTime(String time) {
        View contentView = View.inflate(AntiTheft_SettingActivity.this, R.layout.anti_act_setting_defensetime, null);
        TextView tvwtime = (TextView) contentView.findViewById(R.id.tvwtime);
        tvwtime.setText(time);
        Button btndeltime = (Button) contentView.findViewById(R.id.btndeltime);
        // The tag carries the row's time, so the click code knows which time to drop.
        btndeltime.setTag(time);

        views.put(time, contentView);

        btndeltime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View btn) {
                String time = btn.getTag().toString();

                // Sends the list without this time; the rows on screen only change when the reply
                // arrives.
                setDisableTimeForVerifyingCodeApi.setTime(getTimeStrWhenDeletingTime(time));
                dialog = DialogUtils.getCustomDialog("操作中……", AntiTheft_SettingActivity.this);
                setDisableTimeForVerifyingCodeApi.getData();

            }
        });

        timeContainer.addView(contentView);
    }

    /**
     * Builds a new list from defenseTimeList without any entry equal to time:
     * ["8:00","9:05","8:00"] with "8:00" gives ["9:05"]. The original list is not changed.
     */
    private List<String> getTimeStrWhenDeletingTime(String time) {
        int size = defenseTimeList.size();
        List<String> valueList = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            String item = defenseTimeList.get(i);
            if (!item.equals(time)) {
                valueList.add(item);
            }
        }

        return valueList;

    }

}
