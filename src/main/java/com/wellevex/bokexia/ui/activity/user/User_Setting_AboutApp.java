/*
 * Shows the app's version name and an underlined web address. Tapping the address opens it in
 * whichever app handles ACTION_VIEW for that URI. The header is titled and its left button closes
 * the screen.
 */
package com.wellevex.bokexia.ui.activity.user;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.utils.ToolsUtils;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.BaseHeader.HeaderBtnClickListener;

public class User_Setting_AboutApp extends BaseActivity {

	private TextView versionCode,url;
	private BaseHeader baseHeader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_act_aboutapp);
		initTopBar();

		versionCode = (TextView) findViewById(R.id.versionCode);
		url = (TextView) findViewById(R.id.url);
		// setFlags replaces every existing paint flag with just the underline flag. That clears
		// anti-aliasing, so the next line turns it back on.
		url.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		url.getPaint().setAntiAlias(true);//抗锯齿
		// The version name from ToolsUtils is appended to a fixed label and shown once, when the
		// screen is created.
		String str = "泊客侠 版本号："+ToolsUtils.getVersionName(this);
		versionCode.setText(str);
		
		url.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://www.parking-site.example");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}
	private void initTopBar() {
		baseHeader = (BaseHeader)findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("当前版本");
		baseHeader.setHeaderBtnClickListener(new HeaderBtnClickListener(){

			@Override
			public void onLeftBtnClick() {
				finish();
			}

			@Override
			public void onRightBtnClick() {

			}
		});
	}
}
