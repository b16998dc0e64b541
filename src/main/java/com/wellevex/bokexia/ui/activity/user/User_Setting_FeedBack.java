/*
 * Feedback form whose contact field is prefilled with the logged-in account's mobile number. On
 * submit, the contact and the text are checked and then sent through an NA_FeedBackApi that is
 * created on first use and reports back by posting messages to this activity's Handler. The
 * handler closes the progress dialog for any message, shows the message object's text for the
 * codes it knows, and finishes the screen only on success. The handler, the dialog and the API
 * instance are the state shared between the submit path and the reply path.
 */
package com.wellevex.bokexia.ui.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_FeedBackApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.Account;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.utils.ToolsUtils;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.BaseHeader.HeaderBtnClickListener;
import com.wellevex.bokexia.view.CustomProgressDialog;

public class User_Setting_FeedBack extends BaseActivity {
	private EditText et_connect,et_content;
	private Button btn_submit;
	private NA_FeedBackApi feedBackApi;

	/**
	 * Holds the last submitted values, overwritten on each tap before validation.
	 */
	private String connect,content;
	private CustomProgressDialog dialog=null;

	/**
	 * The handler is created with no Looper argument during activity construction on the main
	 * thread, so replies run on the UI thread, where dismissing and toasting are allowed. Code -1
	 * keeps the form open so the user can retry, 1 shows a toast and closes the screen, and any
	 * other code only closes the dialog.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (User_Setting_FeedBack.this.dialog != null && dialog.isShowing()) {
				User_Setting_FeedBack.this.dialog.dismiss();
			}
			switch (msg.what) {
			case -1:

				ToastUtils.showWithShortTime(msg.obj.toString(),User_Setting_FeedBack.this);
				break;

			case 1:
				ToastUtils.showWithShortTime(msg.obj.toString(),User_Setting_FeedBack.this);
				finish();				
				break;
			default:
				break;
			}
		}
	};
	private BaseHeader baseHeader;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Replies still queued are dropped so none reach a destroyed activity, and the dialog
		// that one of them would have closed is closed here.
		handle.removeCallbacksAndMessages(null);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_act_feedback);
		initTopBar();
		et_connect = (EditText) findViewById(R.id.et_connect);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		
		App app = (App)getApplication();
		Account account = app.getAccount();
		et_connect.setText(account.getMobile());
		btn_submit.setOnClickListener(new SubmitClickListener());
	}
	
	private void initTopBar() {
		baseHeader = (BaseHeader)findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("建议反馈");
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
	class SubmitClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			connect = et_connect.getText().toString();			
			content = et_content.getText().toString();
			// The contact is checked before the content, so when both are wrong only the contact
			// toast appears. Content made only of whitespace still passes isEmpty.
			if(!ToolsUtils.isPhoneNumber(connect)){
				Toast.makeText(User_Setting_FeedBack.this, "请输入正确联系方式！", Toast.LENGTH_SHORT).show();
				
			}else if(TextUtils.isEmpty(content)){
				Toast.makeText(User_Setting_FeedBack.this, "请输入建议内容！", Toast.LENGTH_SHORT).show();
			}else{
				// The API object is built on the first valid submit and reused, so later submits
				// share the same instance bound to this handler.
				if(feedBackApi==null){
					feedBackApi = new NA_FeedBackApi(handle, getApplication());
				}
				// Each submit stores a new dialog in the field before the request starts, so the
				// handler and onDestroy close the current one.
				dialog = DialogUtils.getCustomDialog("操作中……", User_Setting_FeedBack.this);
				feedBackApi.feed(connect, content);
			}
		}
	}
}
