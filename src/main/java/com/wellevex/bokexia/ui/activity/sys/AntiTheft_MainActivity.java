/*
 * Shows a pull-to-refresh list of AntiThiefInfo entries loaded with NA_GetAntiThiefInfoApi, with
 * the reply arriving on the handler. A success message replaces the list contents in place and
 * redraws the list, and -1 stops the pull header and toasts the error text. The loading dialog
 * opened in init is closed by the handler on any reply, or by stopRefresh. After each successful
 * load that yields no entries, a dialog offers a link to the car management screen. The header's
 * right button opens the settings screen.
 */
package com.wellevex.bokexia.ui.activity.sys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_GetAntiThiefInfoApi;
import com.wellevex.bokexia.model.AntiThiefInfo;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.ui.adapter.AntiTheftAdapter;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.NetWorkUtils;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.CustomProgressDialog;
import com.wellevex.bokexia.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class AntiTheft_MainActivity extends BaseActivity implements XListView.IXListViewListener{

    /**
     * Given to the API as the what for a successful reply and matched in the handler.
     */
    public static final int GET_ANTI_INFOS_SUCCESS = 2;

    private AntiTheft_MainActivity context;
    private XListView listView;
    private AntiTheftAdapter adapter;
    private CustomProgressDialog dialog = null;
    /**
     * One list instance, created in findViews and shared with the adapter; it is cleared and
     * refilled rather than replaced, so notifyDataSetChanged shows the new data.
     */
    private List<AntiThiefInfo> infos;
    private NA_GetAntiThiefInfoApi getAntiThiefInfoApi;

    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
            switch (msg.what) {
                case GET_ANTI_INFOS_SUCCESS: {
                    onGetTheftInfoSuccess(msg);
                    break;
                }
                // On failure the list keeps its previous entries; only the pull header is reset.
                case -1: {
                    listView.stopRefresh();
                    ToastUtils.showWithShortTime(msg.obj.toString(), AntiTheft_MainActivity.this);
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        this.setContentView(R.layout.anti_act_main);
        // findViews must run first, because refresh and the reply handling use listView and infos.
        findViews();
        init();
    }

    private void init() {
        // The dialog is created before the first request so that its reply can dismiss it. If
        // there is no network, refresh closes it again and returns early.
        dialog = DialogUtils.getCustomDialog("加载中…", AntiTheft_MainActivity.this);
        refresh();
    }

    private void findViews() {
        BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("车辆防盗");
        baseHeader.setRightBtnImageView(R.drawable.header_setting);
        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
            @Override
            public void onRightBtnClick() {
                RedirectUtil.redirectToAntiTheftSettingActivity(AntiTheft_MainActivity.this);
            }

            @Override
            public void onLeftBtnClick() {
                finish();
            }
        });

        listView = (XListView) findViewById(R.id.listview);
        listView.hideFooter();
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        infos = new ArrayList<AntiThiefInfo>();
    }

    private void refresh() {
        if (!NetWorkUtils.isNetWorkConnectedWithTips(context)) {
            stopRefresh();
            return;
        }
        // Created once and reused for every later pull-down refresh.
        if (getAntiThiefInfoApi == null){
            getAntiThiefInfoApi = new NA_GetAntiThiefInfoApi(handler, getApplication(), GET_ANTI_INFOS_SUCCESS);
        }

        getAntiThiefInfoApi.getData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);

    }

    private void onGetTheftInfoSuccess(Message msg) {
        // A null payload returns before updateViews, so the list and the pull header stay as they
        // were.
        if (msg.obj == null) return;
        //多条antiTheftInfo信息
        infos.clear();
        // Unchecked cast; the payload is expected to be an ArrayList of AntiThiefInfo.
        infos.addAll((ArrayList<AntiThiefInfo>)msg.obj);
        updateViews();
    }

    private void updateViews() {
        stopRefresh();
        // The adapter is built on the first successful reply only; later replies just notify it.
        if (adapter == null){
            adapter = new AntiTheftAdapter(this, infos);
            listView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
        onCarNoEmpty();
    }

    private void onCarNoEmpty() {
        // Runs after every successful load, so each refresh that returns zero entries shows the
        // dialog again.
        if (infos != null && infos.size() != 0) return;

        DialogUtils.showMsgDialog(this,
                "您还没绑定车辆喔^_^",
                "立即绑定",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RedirectUtil.redirectToUser_CarManagementActivity(context);
                    }
                });

    }

    /**
     * Shared by the no-network path and the success path; either way the dialog and the pull
     * header are closed.
     */
    private void stopRefresh() {
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        listView.stopRefresh();
    }
    @Override
    public void onRefresh(XListView xListView) {
        refresh();
    }

    /**
     * Pull-up loads nothing; the list only changes on full reloads.
     */
    @Override
    public void onLoadMore(XListView xListView) {

    }
}
