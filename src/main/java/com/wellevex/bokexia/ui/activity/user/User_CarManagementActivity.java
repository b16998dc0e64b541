/*
 * Manages the user's plates, held as HashMap rows in listItem, which CarnosAdapter shares. Each
 * onResume reloads the list. A delete request from the adapter first asks
 * NA_IsNeedConfirmDelCarNoApi, then deletes at once or after a confirm dialog. The success reply
 * removes the row locally without a reload. All replies come through one handler, which first
 * closes the dialog inherited from BaseActivity.
 */
package com.wellevex.bokexia.ui.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_DeleteVehicleApi;
import com.wellevex.bokexia.api.NA_GetCarnosApi;
import com.wellevex.bokexia.api.NA_IsNeedConfirmDelCarNoApi;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.ui.adapter.CarnosAdapter;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.NetWorkUtils;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.view.BaseHeader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类名称：User_CarManagementActivity
 * 类描述：车辆管理，列出自有和共享的车牌，可添加、修改、删除
 */
public class User_CarManagementActivity extends BaseActivity implements CarnosAdapter.OnDeleteCarListener {
    /**
     * Values the handler matches against msg.what; -1 carries an error text.
     */
    private static final int GET_CARNOS = 2; // 获取车牌列表
    private static final int IS_NEED_CONFIRM = 3; // 删除是否需要确认
    private static final int DELETE_CAR = 4; // 删除车牌
    private CarnosAdapter adapter;
    /**
     * Each row holds the plate under "tvvechicle" and, under "flag", the value sent with a delete.
     */
    private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_act_carmanagement);
        initTopBar();

        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new CarnosAdapter(this, listItem);
        adapter.setDeleteCarListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 添加、修改车牌后返回时刷新
        getCarnos();
    }

    private void initTopBar() {
        BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("车辆管理");
        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

            @Override
            public void onRightBtnClick() {
            }

            @Override
            public void onLeftBtnClick() {
                finish();
            }
        });
    }

    /**
     * 获取车牌列表
     */
    private void getCarnos() {
        if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
            dialog = DialogUtils.getCustomDialog("加载中……", this);
            new NA_GetCarnosApi(handler, getApplication(), GET_CARNOS).getData();
        }
    }

    /**
     * 删除车牌：先查询是否需要确认
     */
    @Override
    public void delete(String carno, String flag) {
        // The handler reads the answer from msg.arg1 and the plate from msg.obj.
        if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
            dialog = DialogUtils.getCustomDialog("加载中……", this);
            new NA_IsNeedConfirmDelCarNoApi(handler, getApplication()).get(IS_NEED_CONFIRM, carno);
        }
    }

    private void onNeedConfirm(int result, final String carno) {
        // 0 means delete without asking; any other value shows a confirm dialog whose "删除" button
        // deletes.
        if (result == 0) {
            deleteCar(carno);
        } else {
            DialogUtils.showMsgDialog(this, "确定删除车牌" + carno + "？", "删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCar(carno);
                }
            });
        }
    }

    private void deleteCar(String carno) {
        HashMap<String, Object> car = findCar(carno);
        // If the plate is no longer in listItem, such as after a reload, nothing is sent.
        if (car != null && NetWorkUtils.isNetWorkConnectedWithTips(this)) {
            dialog = DialogUtils.getCustomDialog("操作中……", this);
            new NA_DeleteVehicleApi(handler, getApplication()).delete(car.get("flag").toString(), carno, DELETE_CAR);
        }
    }

    /**
     * Linear search that returns the first row whose "tvvechicle" equals carno, or null if none
     * does.
     */
    private HashMap<String, Object> findCar(String carno) {
        for (HashMap<String, Object> item : listItem) {
            if (item.get("tvvechicle").equals(carno)) {
                return item;
            }
        }
        return null;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            switch (msg.what) {
                case -1:
                    ToastUtils.showWithShortTime(msg.obj.toString(), User_CarManagementActivity.this);
                    break;
                case GET_CARNOS:
                    listItem.clear();
                    // Clears and refills in place, because the adapter holds this same list
                    // object.
                    listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                case IS_NEED_CONFIRM:
                    onNeedConfirm(msg.arg1, msg.obj.toString());
                    break;
                case DELETE_CAR:
                    // If no row matches, remove(null) finds nothing in a list with no null rows,
                    // so the list stays as it is and the toast still shows.
                    listItem.remove(findCar(msg.obj.toString()));
                    adapter.notifyDataSetChanged();
                    ToastUtils.showWithShortTime("删除成功", User_CarManagementActivity.this);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending replies so none touches the list after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
