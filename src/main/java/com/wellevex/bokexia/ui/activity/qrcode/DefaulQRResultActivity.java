/*
 * Shows the text of a scanned code: onCreate sets the header and puts the "result" intent extra
 * into the text view, and the header's left button closes the screen.
 */
package com.wellevex.bokexia.ui.activity.qrcode;

import android.os.Bundle;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.view.BaseHeader;

public class DefaulQRResultActivity extends BaseActivity {

	private TextView qrResultTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_activity_result);
		initTopBar();
		qrResultTv = (TextView) findViewById(R.id.qr_result);
		qrResultTv.setText(getIntent().getStringExtra("result"));
	}

	
	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("扫描结果");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
		
			@Override
			public void onRightBtnClick() {

			}
			
			@Override
			public void onLeftBtnClick() {
				// Ends the screen with finish rather than going through onBackPressed.
				DefaulQRResultActivity.this.finish();

			}
		});
	}
	
}
