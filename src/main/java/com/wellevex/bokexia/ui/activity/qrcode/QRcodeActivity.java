/*
 * Scanner screen built on CaptureActivity that sends each decoded text to
 * QRcodeUtils.handleQRcode. Its two public methods fetch the owner's plate list and then open a
 * web page. Each method stores a page title, a base URL and a query parameter name, shows a
 * loading dialog and sends a request whose reply reaches the handler. The handler dismisses the
 * dialog and builds the final URL from those stored fields, so they must be set before the request
 * goes out. A checkbox toggles the light and is unchecked when the screen stops.
 */
package com.wellevex.bokexia.ui.activity.qrcode;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_GetCarnosApi;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.NetWorkUtils;
import com.wellevex.bokexia.utils.QRcodeUtils;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.CustomProgressDialog;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 二维码扫描
 */
public class QRcodeActivity extends CaptureActivity {

	private CustomProgressDialog dialog;
	/**
	 * Passed to the API and matched in the handler to pick out the plate list reply.
	 */
	private final int REQUESTCODE_GET_CARNOS = 1;// 获取车牌列表
	private CheckBox switchBtn;
	private String baseUrl;
	private String title;
	private String carnoParamName = "";

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismisses the loading dialog for any reply, before looking at its code.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case REQUESTCODE_GET_CARNOS:
				handlerGetCarNosResult(msg);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_activity_code);
		switchBtn = (CheckBox) findViewById(R.id.switchBtn);
		switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// light() runs on every toggle, including the uncheck done in onStop;
				// onSC_SysLight runs only when the box is checked.
				QRcodeActivity.this.light();
				if (isChecked) {
					QRcodeActivity.this.onSC_SysLight();
					switchBtn.setText("关灯");
				} else {
					switchBtn.setText("开灯");
				}
			}
		});
		// 初始化标题栏
		initTopBar();
		initQRcode();
	}


	/**
	 * 设置标题
	 */
	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("二维码扫描");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

			@Override
			public void onRightBtnClick() {

			}

			@Override
			public void onLeftBtnClick() {
				QRcodeActivity.this.finish();
			}
		});
	}

	/**
	 * @see com.wellevex.bokexia.ui.activity.qrcode.CaptureActivity#handleDecode(java.lang.String)
	 */
	@Override
	public void handleDecode(String result) {
		QRcodeUtils.handleQRcode(this, result);
	}

	/**
	 * 将车牌列表拼接到地址后打开网页
	 */
	private void handlerGetCarNosResult(Message msg) {
		@SuppressWarnings("unchecked")
		ArrayList<String> listItem = (ArrayList<String>) msg.obj;
		String listItemStr = "";
		if (listItem != null && listItem.size() != 0) {
			listItemStr = listItem.toString();
		}
		// A list's text form is "[X1, Y2]", so more than two characters means at least one entry.
		// The brackets are cut, the spaces removed and the result URL-encoded, giving "X1%2CY2". A
		// null or empty list leaves the value empty.
		if (listItemStr.length() > 2) {
			listItemStr = listItemStr.substring(1, listItemStr.length() - 1)
					.trim();
			if (!TextUtils.isEmpty(listItemStr)) {
				try {
					listItemStr = URLEncoder.encode(
							listItemStr.replaceAll(" ", ""), "utf-8");
				} catch (Exception e) {
					// If encoding fails, the plate list is dropped and the page opens with an
					// empty value.
					listItemStr = "";
				}
			}
		}
		// The parameter is joined to baseUrl with "&", e.g. baseUrl + "&carno=X1%2CY2".
		RedirectUtil.redirectToWebBrower(this, title, baseUrl + "&"
				+ carnoParamName + "=" + listItemStr);
		// The scanner closes once the page has been opened.
		finish();
	}

	/**
	 * 获取车牌列表，用于领取抵扣券
	 */
	public void getCarNoList(String baseUrl) {
		if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
			this.baseUrl = baseUrl;
			this.title = "领取抵扣券";
			carnoParamName = "carno";
			dialog = DialogUtils.getCustomDialog("加载中……", this);
			new NA_GetCarnosApi(handler,this.getApplication(), REQUESTCODE_GET_CARNOS).getOwner();;
		}
	}

	/**
	 * 获取车牌列表，用于储值卡充值
	 */
	public void getCarNosForRecharge(String baseUrl) {
		if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
			this.baseUrl = baseUrl;
			this.title = "储值卡充值";
			// Same flow as getCarNoList, but with the "vehicles" parameter and the recharge title.
			carnoParamName = "vehicles";
			dialog = DialogUtils.getCustomDialog("加载中……", this);
			new NA_GetCarnosApi(handler,this.getApplication(), REQUESTCODE_GET_CARNOS).getOwner();;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unchecking fires the listener, which calls light() and restores the "开灯" label.
		switchBtn.setChecked(false);
	}
}
