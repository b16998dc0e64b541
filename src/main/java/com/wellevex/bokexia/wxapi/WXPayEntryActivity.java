/*
 * Hands the incoming intent to the WeChat SDK, whose handleIntent calls back onResp on this
 * activity. Only a response of the pay command type is broadcast, carrying its raw errCode as the
 * "errCode" extra so the listener can tell success from failure. Other response types are dropped,
 * and the activity finishes in either case.
 */
package com.wellevex.bokexia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调：把支付结果（errCode，0 为成功）广播给等待的支付界面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Intent intent = new Intent("com.wellevex.bokexia.wxpay");
			intent.putExtra("errCode", resp.errCode);
			sendBroadcast(intent);
		}
		finish();
	}
}
