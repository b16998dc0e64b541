/*
 * Tells the user that the licence plate passed in the "vehicleNo" extra is already registered and
 * offers a way forward. The Yes button carries the plate on to the get-back main screen. The
 * header's left button simply closes this screen, and its right button does nothing.
 */
package com.wellevex.bokexia.ui.activity.sys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.view.BaseHeader;

/**
 * 车牌找回 车主向注册用户发出申请界面
 * 
 */
public class VehicleNo_GetbackActivity extends BaseActivity {
	
	/** 车牌号 */
	private String vehicleNo;
	/** 绑定车辆的 车主手机号 */
	private String mobile;
	/** message */
	private TextView tvwmsg1, tvwmsg2;
	/** 确定 按钮 */
	private Button btnYes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicleno_act_getback);
		
		findViews();
	}
	
	/**
	 * 初始化 Views
	 */
	private void findViews() {	
		BaseHeader baseHeader = (BaseHeader)findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
			@Override
			public void onRightBtnClick() {
			}
			
			@Override
			public void onLeftBtnClick() {
				VehicleNo_GetbackActivity.this.finish();
			}
		});
		
		// If the extra is missing, this is null and String.format below prints "null" in the
		// message.
		vehicleNo = getIntent().getStringExtra("vehicleNo");
		mobile = "";
		
		tvwmsg1 = (TextView)findViewById(R.id.tvwmsg1);
		tvwmsg2 = (TextView)findViewById(R.id.tvwmsg2);
		btnYes = (Button)findViewById(R.id.btnYes);
		
		// The plate fills the %s placeholder, so the message names the exact plate the user
		// entered.
		tvwmsg1.setText(String.format("注意：您填写的车牌%s已经被注册!您可以尝试：", vehicleNo));
		tvwmsg2.setText(String.format("1.请联系注册用户%s为您授权", mobile));
		
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The plate is passed on so the next screen works on the same vehicle. Finishing
				// here means pressing back there does not return to this notice.
				RedirectUtil.redirectToVehicleNo_GetbackMainActivity(VehicleNo_GetbackActivity.this,vehicleNo);
				VehicleNo_GetbackActivity.this.finish();
			}
		});
	}
	
	/**
	 * Builds an explicit intent to VehicleNo_GetbackMainActivity, puts the plate in the
	 * "vehicleNo" extra, and then closes this screen.
	 */
	class SubmitClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(VehicleNo_GetbackActivity.this, VehicleNo_GetbackMainActivity.class);
			intent.putExtra("vehicleNo", vehicleNo);
			startActivity(intent);
			VehicleNo_GetbackActivity.this.finish();
		}
	}
}
