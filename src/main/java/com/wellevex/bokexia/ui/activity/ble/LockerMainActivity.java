/*
 * Loads the user's parking locks from the server, shows them in a pager and controls the selected
 * lock over Bluetooth. When the activity starts, initData requests the list, and the result
 * arrives on the handler; onGetLockListSuccess fills the pager and then opens Bluetooth, whose
 * success message triggers a pwdauth operation on the lock at currentIndex. Swiping the pager
 * disables the buttons and posts a one-second delayed scan request, and only the request whose
 * page is still current proceeds. Lock status callbacks then decide which of the raise and drop
 * buttons is clickable. Share and cancel-share requests go through the grant API, and their
 * results are applied to the in-memory share list of the current lock.
 */
package com.wellevex.bokexia.ui.activity.ble;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_ParkLockGetParkLockInfosApi;
import com.wellevex.bokexia.api.NA_ParkLockGrantParkLockApi;
import com.wellevex.bokexia.blelock.BleUtils;
import com.wellevex.bokexia.blelock.LockerViewPager;
import com.wellevex.bokexia.model.LockerInfo;
import com.wellevex.bokexia.model.ShareUser;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 主窗体
 */
@SuppressLint("NewApi")
public class LockerMainActivity extends BaseLockActivity implements View.OnClickListener,
        LockerViewPager.ItemLockInfoInterface {
    /**
     * What codes the API classes and bleUtils are given to report results through the handler; -1
     * is used separately to carry an error text.
     */
    public static final int GET_LOCK_INFOS_SUCCESS = 1;
    public static final int SHARE_SUCCESS = 2;
    public static final int CANCLE_SHARE_SUCCESS = 3;
    /* 打开蓝牙成功 */
    public static final int OPEN_BLE_SUCCESS = 4;
    private BaseHeader baseHeader;
    private TextView raiseTv, dropTv;
    // 进度ProgressDialog
    private CustomProgressDialog dialog = null;
    /**
     * Index of the selected lock in lockerInfos, shared by the status listener, the handler and
     * the pager callback; the share methods overwrite it from the pager's current item.
     */
    private int currentIndex = 0;
    private BleUtils bleUtils;
    private NA_ParkLockGetParkLockInfosApi getParkLockInfosApi;
    private LockerViewPager viewPager;
    private List<LockerInfo> lockerInfos;
    /**
     * Cleared when the phone lacks the required Bluetooth hardware, after which delayed scan
     * requests are ignored.
     */
    private boolean isSupport = true;

    public static final int SWITCH_TO_SCAN = 5;
    /**
     * Receives the delayed SWITCH_TO_SCAN messages posted by startToConnectWithDelayed.
     */
    private Handler scanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SWITCH_TO_SCAN) {
                switchToScan(msg);
            }
        }
    };

    private OnStatusUpdate statusListener = new OnStatusUpdate() {

        @Override
        public void onStatusChanged(int status, boolean isUp, boolean isPowerFull) {
            // Status callbacks can arrive before the list is loaded, so an empty or missing list
            // is ignored.
            if (lockerInfos == null || lockerInfos.size() == 0)
                return;
            LockerInfo lock = lockerInfos.get(currentIndex);
            if (lock == null)
                return;
            AppLog.i("Lock Status :" + lock.getStatus());
            // A repeated status 2 for a lock already stored as 2 is dropped so the pager and
            // buttons are not refreshed again.
            if (lock.getStatus() == status && status == 2)
                return;
            updateControlBtnStatus(status, isUp, isPowerFull);
        }

    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every result message closes whichever progress dialog is open, so each request that
            // shows a dialog relies on a handler message to clear it.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            switch (msg.what) {
            case OPEN_BLE_SUCCESS:
                // Bluetooth may still be off after the open attempt; status 4 then disables both
                // buttons and the user is sent to settings.
                if (!bleUtils.bleEnable()) {
                    updateControlBtnStatus(4, false, false);
                    showOpenBleDialog();
                    return;
                }
                bleOp(OPER.pwdauth, lockerInfos.get(currentIndex));
                break;
            case GET_LOCK_INFOS_SUCCESS:
                onGetLockListSuccess(msg);
                break;
            case -1:
                // For this code, msg.obj must hold the error text to show.
                ToastUtils.showWithShortTime(msg.obj.toString(), LockerMainActivity.this);
                break;
            case SHARE_SUCCESS:
                onShareSuccess((ShareUser) msg.obj);
                break;
            case CANCLE_SHARE_SUCCESS:
                onCancelShareSuccess((ShareUser) msg.obj);
                break;

            default:
                break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ble_act_main);
        findViews();
        bleUtils = new BleUtils(this);
        this.bindListener(statusListener);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the list is fetched again after returning from the add-lock
        // screen.
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void switchToScan(Message msg) {
        if (!isSupport)
            return;
        int index = (Integer) msg.obj;
        // Debounces fast swiping. If the user moves to page 1 and then page 2 within a second,
        // message 1 fires while currentIndex is 2 and is ignored. Message 2 then matches and
        // clears any other pending scan messages before authenticating.
        if (index == currentIndex) {
            this.scanHandler.removeCallbacksAndMessages(null);
            bleOp(OPER.pwdauth, this.lockerInfos.get(currentIndex));
        }
    }

    private void onGetLockListSuccess(Message msg) {
        lockerInfos = (List<LockerInfo>) msg.obj;
        // With no bound locks, the user is redirected to the add-lock screen and this activity
        // closes.
        if (lockerInfos == null || lockerInfos.size() == 0) {
            ToastUtils.showWithShortTime("您还没绑定车位锁喔^_^", this);
            RedirectUtil.redirectToLockerAddActivity(this);
            finish();
            return;
        }
        updateViews();
        openBle();
    }

    /**
     * 打开蓝牙
     */
    public void openBle() {
        if (bleUtils.checkBleHardwareAvailable()) {
            dialog = DialogUtils.getCustomDialog("正在初始化蓝牙", this);
            // OPEN_BLE_SUCCESS comes back on the handler, which dismisses the dialog and checks
            // whether Bluetooth is actually enabled.
            bleUtils.openBle(handler, OPEN_BLE_SUCCESS);
        } else {
            /* 手机蓝牙版本过低 */
            isSupport = false;
            Toast.makeText(this, "手机蓝牙版本过低，不支持车位锁控制", Toast.LENGTH_SHORT).show();
            viewPager.setSupported(false);
            viewPager.notifyDataChanged(false, false);
        }
    }

    private void showOpenBleDialog() {
        DialogUtils.showMsgDialog(LockerMainActivity.this, "您还未打开蓝牙，立即前往设置", "设置", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The action string of the system Bluetooth settings screen.
                Intent enableBtIntent = new Intent("android.settings.BLUETOOTH_SETTINGS");
                startActivity(enableBtIntent);
            }
        });
    }

    private void updateViews() {
        viewPager.setAdapter(lockerInfos, currentIndex);
    }

    /**
     * 升锁操作
     */
    public void LiftTheLock() {
        bleOp(OPER.rise);
        forbiddenBtn();
    }

    /**
     * 降锁操作
     */
    public void DownTheLock() {
        bleOp(OPER.drop);
        forbiddenBtn();
    }

    /**
     * 禁止点击
     */
    private void forbiddenBtn() {
        dropTv.setBackgroundColor(getResources().getColor(R.color.global_text_gray));
        raiseTv.setBackgroundColor(getResources().getColor(R.color.global_text_gray));
        dropTv.setOnClickListener(null);
        raiseTv.setOnClickListener(null);
    }

    /**
     * Restores both buttons to their normal backgrounds and reattaches this activity as their
     * click listener.
     */
    private void resetLockerOperationStatus() {
        dropTv.setBackgroundResource(R.drawable.locker_manage_drop_btn_bg);
        raiseTv.setBackgroundResource(R.drawable.locker_manage_raise_btn_bg);
        dropTv.setOnClickListener(this);
        raiseTv.setOnClickListener(this);
    }

    /**
     * 查找控件
     */
    private void findViews() {
        baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("车位管家");
        baseHeader.setRightBtnImageView(R.drawable.ibeacon_locker_main_add);
        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

            @Override
            public void onRightBtnClick() {
                RedirectUtil.redirectToLockerAddActivity(LockerMainActivity.this);
            }

            @Override
            public void onLeftBtnClick() {
                LockerMainActivity.this.finish();
            }
        });
        viewPager = (LockerViewPager) findViewById(R.id.lockViewPager);
        viewPager.setOnSelectedLockChange(this);
        raiseTv = (TextView) findViewById(R.id.raise);
        dropTv = (TextView) findViewById(R.id.drop);
    }

    public void initData() {
        // The dialog is dismissed by the handler when GET_LOCK_INFOS_SUCCESS or an error message
        // arrives.
        dialog = DialogUtils.getCustomDialog("正在获取车位锁列表", this);
        if (getParkLockInfosApi == null) {
            getParkLockInfosApi = new NA_ParkLockGetParkLockInfosApi(handler, getApplication());
        }
        getParkLockInfosApi.getLocks(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.raise:
            LiftTheLock();
            break;
        case R.id.drop:
            DownTheLock();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        scanHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 分享车位锁给某人
     * 
     * @param tel
     */
    public void shareLock(String tel) {
        if (this.hasShare(tel)) {
            ToastUtils.showWithShortTime("已分享成功，不必重复分享", this);
            return;
        }
        int lockId = viewPager.getCurrentLockId();
        dialog = DialogUtils.getCustomDialog("分享中……", this);
        // The request reports back with SHARE_SUCCESS, and the handler passes msg.obj to
        // onShareSuccess as a ShareUser.
        new NA_ParkLockGrantParkLockApi(handler, getApplication()).grant(SHARE_SUCCESS, tel, lockId, NA_ParkLockGrantParkLockApi.SHARE);
    }

    public void cancelToShareLock(String tel) {
        int lockId = viewPager.getCurrentLockId();
        dialog = DialogUtils.getCustomDialog("操作中……", this);
        new NA_ParkLockGrantParkLockApi(handler, getApplication()).grant(CANCLE_SHARE_SUCCESS, tel, lockId, NA_ParkLockGrantParkLockApi.CANCLE);
    }

    /**
     * 判断是否已分享
     * 
     * @param tel
     * @return
     */
    public boolean hasShare(String tel) {
        boolean result = false;
        // Reads the pager's current item rather than the currentIndex field, which this local
        // variable shadows.
        int currentIndex = viewPager.getCurrentItem();
        LockerInfo lockerInfo = lockerInfos.get(currentIndex);
        List<ShareUser> users = lockerInfo.getShareUsers();
        if (users == null || users.size() == 0)
            return result;

        for (ShareUser user : users) {
            // Compares each stored user's mobile with the given number using equals and stops at
            // the first match.
            if (user.getMobile().equals(tel)) {
                result = true;
                break;
            }
        }
        return result;

    }

    /**
     * 添加分享
     * 
     * @param user
     */
    private void onShareSuccess(ShareUser user) {
        currentIndex = viewPager.getCurrentItem();
        LockerInfo lockerInfo = lockerInfos.get(currentIndex);
        List<ShareUser> users = lockerInfo.getShareUsers();
        // A lock with no share list gets a new list holding just this user.
        if (users == null) {
            users = new ArrayList<ShareUser>();
            users.add(user);
            lockerInfo.setShareUsers(users);
        } else {
            users.add(user);
        }
        updateViews();
        ToastUtils.showWithShortTime("分享成功", this);
    }

    /**
     * 取消分享
     * 
     * @param user
     */
    private void onCancelShareSuccess(ShareUser user) {
        currentIndex = viewPager.getCurrentItem();
        LockerInfo lockerInfo = lockerInfos.get(currentIndex);
        List<ShareUser> users = lockerInfo.getShareUsers();
        if (users != null) {
            for (ShareUser userItem : users) {
                if (userItem.getMobile().equals(user.getMobile())) {
                    // The loop breaks right after removing the entry, so the for-each iterator is
                    // never advanced over a modified list.
                    users.remove(userItem);
                    break;
                }
            }
            updateViews();
            ToastUtils.showWithShortTime("操作成功", this);
        }
    }

    @Override
    public void OnSelected(LockerInfo data, int position) {
        currentIndex = position;
        // Moving to another lock drops the current connection and disables the controls before the
        // delayed reconnect.
        closeBle();
        forbiddenBtn();
        startToConnectWithDelayed(position);
    }

    /**
     * 延迟搜索
     * 
     * @param position
     */
    private void startToConnectWithDelayed(int position) {
        // The message is obtained from handler, but sendMessageDelayed retargets it, so
        // scanHandler receives it.
        Message msg = handler.obtainMessage();
        msg.what = SWITCH_TO_SCAN;
        msg.obj = position;
        scanHandler.sendMessageDelayed(msg, 1000);
    }

    public void updateLockStatus(int status, boolean isUp, boolean isFullPower) {
        // Guards against a stale index: -1, or one past the end after the list shrinks.
        if (currentIndex == -1) {
            AppLog.i("updateLockStatus:position is -1");
            return;
        }
        if (currentIndex >= lockerInfos.size()) {
            AppLog.i("updateLockStatu position is ");
            return;
        }
        LockerInfo lock = lockerInfos.get(currentIndex);
        lock.setStatus(status);
        // Only the stored status changes here; the pager redraws the lock using the up and power
        // flags.
        viewPager.notifyDataChanged(isUp, isFullPower);
    }

    public void updateControlBtnStatus(int status, boolean isUp, boolean isFullPower) {
        updateLockStatus(status, isUp, isFullPower);
        // Only status 3 enables a control, and the usage count is incremented and passed to the
        // lock's update method with its id. Any other status disables both buttons.
        if (status == 3) {
            LockerInfo locker = lockerInfos.get(currentIndex);
            int count = locker.getUsertimes();
            count++;
            locker.setUsertimes(count);
            locker.update(locker.getId());
            // A raised lock can only be dropped, and a lowered lock can only be raised, so exactly
            // one button gets this activity as its listener.
            if (isUp) {
                dropTv.setBackgroundResource(R.drawable.locker_manage_drop_btn_bg);
                raiseTv.setBackgroundColor(getResources().getColor(R.color.global_text_gray));
                dropTv.setOnClickListener(this);
                raiseTv.setOnClickListener(null);
            } else {
                dropTv.setBackgroundColor(getResources().getColor(R.color.global_text_gray));
                raiseTv.setBackgroundResource(R.drawable.locker_manage_raise_btn_bg);
                raiseTv.setOnClickListener(this);
                dropTv.setOnClickListener(null);
            }
        } else {
            raiseTv.setBackgroundColor(getResources().getColor(R.color.global_text_gray));
            dropTv.setBackgroundColor(getResources().getColor(R.color.global_text_gray));
            raiseTv.setOnClickListener(null);
            dropTv.setOnClickListener(null);
        }
    }
}
