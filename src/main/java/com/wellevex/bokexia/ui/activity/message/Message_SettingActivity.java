/*
 * Settings screen with three switches that turn the Notification configs EntranceNotify,
 * ExitNotify and CheckoutNotify on or off on the server. onCreate asks V3_GetConfigInfoApi for the
 * config list. The reply arrives on handler as GET_CONFIGS and sets each switch. Only after that
 * does flag let switch changes call NA_SetSwitchInfoApi with the key and 1 or 0. Each switch's
 * AuListener answers with validateAuth, which needs a network connection and a logged-in user.
 * Replies from both APIs come back through the same handler, which tells them apart by msg.what.
 */
package com.wellevex.bokexia.ui.activity.message;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.CompoundButton;

import cn.vallatix.switchbutton.AuListener;
import cn.vallatix.switchbutton.SwitchButton;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_SetSwitchInfoApi;
import com.wellevex.bokexia.api.V3_GetConfigInfoApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.ConfigInfo;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.utils.NetWorkUtils;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.utils.ToolsUtils;
import com.wellevex.bokexia.view.BaseHeader;

import java.util.List;

public class Message_SettingActivity extends BaseActivity {

    /**
     * The three switches match, in order, EntranceNotify, ExitNotify and CheckoutNotify.
     */
    private SwitchButton switchBtn1, switchBtn2,
			switchBtn3;
    
    /**
     * Kept for the toasts shown from inside the anonymous handler.
     */
    private Context context;

    
    private BaseHeader baseHeader;
    
    // Set once the configs are loaded, so the initial state isn't sent back
    private boolean flag = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_act_setting);

		context = this;
		
		initTopBar();

		findViews();

		getConfigInfos();
	}

	
    private V3_GetConfigInfoApi getConfigInfoApi;
    
    /**
     * msg.what of the config reply, and distinct from REQUEST_CODE_UPDATE (0x02) and -1.
     */
    public static final int GET_CONFIGS = 0x04;
    
	private void getConfigInfos() {

		// Built on first use and reused on later calls.
		if (getConfigInfoApi == null) {
			getConfigInfoApi = new V3_GetConfigInfoApi(handler, getApplication());
		}

		getConfigInfoApi.query(GET_CONFIGS);

	}
	
	private void onGetConfigInfosSuccess(Message msg){
		@SuppressWarnings("unchecked")
		List<ConfigInfo> configLists = (List<ConfigInfo>) msg.obj;
		ConfigInfo entranceNotifyConfigInfo = ToolsUtils.getConfigInfoByClassName(configLists, "Notification", "EntranceNotify");
		ConfigInfo exitNotifyConfigInfo = ToolsUtils.getConfigInfoByClassName(configLists, "Notification", "ExitNotify");
		ConfigInfo checkoutNotifyConfigInfo = ToolsUtils.getConfigInfoByClassName(configLists, "Notification", "CheckoutNotify");
		
		// A switch is on when no config entry for its key exists, and the entry's contents are not
		// read: a list holding only ExitNotify turns switches 1 and 3 on and switch 2 off.
		switchBtn1.setChecked(entranceNotifyConfigInfo == null);
		switchBtn2.setChecked(exitNotifyConfigInfo == null);
		switchBtn3.setChecked(checkoutNotifyConfigInfo == null);
		// Set after the three setChecked calls, so the change listeners they fire do not send the
		// loaded state back as updates.
		flag = true;
	}

	private void findViews() {

		switchBtn1 = (SwitchButton) findViewById(R.id.rg1);
		switchBtn2 = (SwitchButton) findViewById(R.id.rg2);
		switchBtn3 = (SwitchButton) findViewById(R.id.rg3);
		
		// Runs before the listeners are attached, and flag is still false, so nothing is sent.
		switchBtn1.setChecked(false);
		switchBtn2.setChecked(false);
		switchBtn3.setChecked(false);
		
		switchBtn1.setAuListener(new AuListener() {
			
			@Override
			public boolean allow() {
				return validateAuth();
			}
		});
		
		switchBtn1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(flag){
					// Checked sends 1 and unchecked sends 0 for this switch's key; the other two
					// switches follow the same pattern.
					setSwitchInfo("EntranceNotify", !isChecked ? 0 : 1);
				}
			}
		});

		switchBtn2.setAuListener(new AuListener() {
			
			@Override
			public boolean allow() {
				return validateAuth();
			}
		});
		

		switchBtn2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(flag){
					setSwitchInfo("ExitNotify", !isChecked ? 0 : 1);
				}
			}
		});

		
		switchBtn3.setAuListener(new AuListener() {
			
			@Override
			public boolean allow() {
				return validateAuth();
			}
		});
		

		switchBtn3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(flag){
					setSwitchInfo("CheckoutNotify", !isChecked ? 0 : 1);
				}
			}
		});

	}

	private final int REQUEST_CODE_UPDATE = 0x02;
    private NA_SetSwitchInfoApi setSwitchInfoApi;
    
    private void setSwitchInfo(String key, int value){
		if (setSwitchInfoApi == null) {
			// Created on first change and reused, with replies going to the shared handler.
			setSwitchInfoApi = new NA_SetSwitchInfoApi(handler, getApplication());
		}
		// A successful reply comes back as REQUEST_CODE_UPDATE and shows a toast.
		setSwitchInfoApi.update(key, value, REQUEST_CODE_UPDATE);
	}
    
    private void initTopBar() {

        baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("消息设置");
        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

            @Override
            public void onRightBtnClick() {
            }

            @Override
            public void onLeftBtnClick() {
                Message_SettingActivity.this.finish();
            }
        });
    }
	 
    /**
     * Returns true only when the network check passes and the user is logged in. A logged-out user
     * is sent to the login screen and gets false.
     */
    private boolean validateAuth() {

        boolean result = false;

        App app = ((App) getApplication());

        if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {

            if (app.isLogin()) {
                result = true;
            } else {
                RedirectUtil.redirectToLoginActivity(this);
            }
        }

        return result;
    }
	
	
	/**
	 * Built without a Looper, so it binds to the thread that creates the activity, which lets the
	 * API replies update the switches directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			System.out.println(msg.obj.toString());
			switch (msg.what) {
			// msg.obj carries the error text, shown as a short toast.
			case -1:
				ToastUtils.showWithShortTime(msg.obj.toString(), context);
				break;
			case REQUEST_CODE_UPDATE:
                ToastUtils.showWithShortTime("操作成功", context);
				break;
            case GET_CONFIGS:
            	onGetConfigInfosSuccess(msg);
                break;
			}
		}
	};
}
