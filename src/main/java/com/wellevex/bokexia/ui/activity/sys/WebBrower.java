/*
 * Opens a single web page in a WebView, with the header label taken from the "title" extra and the
 * left button closing the screen.
 */
package com.wellevex.bokexia.ui.activity.sys;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.view.BaseHeader;

/**
 * 网页浏览: shows the page of the "url" extra under the "title" extra; links open in the same
 * page.
 */
public class WebBrower extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_act_webbrower);
		initTopBar();
		init();
	}

	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel(getIntent().getStringExtra("title"));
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
		WebView wv = (WebView) findViewById(R.id.webView);
		// JavaScript is turned on before the page loads, so it is active for the first page.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient());
		// The url extra is loaded once in onCreate; nothing reloads it later.
		wv.loadUrl(getIntent().getStringExtra("url"));
	}
}
