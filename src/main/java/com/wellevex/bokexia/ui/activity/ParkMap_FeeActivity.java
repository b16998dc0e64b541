/*
 * Shows the temporary-parking fee explanation for one lot in a WebView. The page is titled with
 * the lot name and loaded from a fee URL built from the park code and owner in the intent.
 */
package com.wellevex.bokexia.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.view.BaseHeader;

public class ParkMap_FeeActivity extends BaseActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_activity_fee);
		initTopBar();
		init();
	}

	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel(getIntent().getStringExtra("parkname") + "临停收费说明");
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

	private void init() {
		String parkId = getIntent().getStringExtra("parkcode");
		// The owner is read as an int and defaults to 0 when the extra is absent or not an int.
		int parkOwner = getIntent().getIntExtra("parkowner", 0);
		WebView wv = (WebView) findViewById(R.id.webView);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.loadUrl(Constants.PARK_FEE_URL + "?parkcode=" + parkId
				+ "&parkowner=" + parkOwner);
	}
}
