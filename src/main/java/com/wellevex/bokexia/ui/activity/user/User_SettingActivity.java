/*
 * Settings screen that connects five menu rows to actions: opening the feedback and about screens,
 * sharing a plain-text link through the system chooser, showing a share dialog, and showing an
 * exit dialog that offers logout or closing the app. Each row gets its own listener, and those
 * listeners keep no state, so the only fields are the view references filled in onCreate. Both
 * choices in the exit dialog finish this screen after they act: logout goes through the App object
 * and the redirect helpers, and close starts MainActivity with a flag.
 */
package com.wellevex.bokexia.ui.activity.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.ui.activity.MainActivity;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.BaseHeader.HeaderBtnClickListener;

public class User_SettingActivity extends BaseActivity{

	/**
	 * Each row view is looked up once in onCreate and used only to attach its click listener.
	 */
	private LinearLayout LinearLayoutquestion,LinearLayoutsharecode,LinearLayouttest,LinearLayoutExit,LinearLayoutVersion;

	private BaseHeader baseHeader;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_act_setting);
		initTopBar();
		
		// findViewById works only after setContentView has inflated the layout, so these lookups
		// must stay below it. A missing id would return null, and the setOnClickListener call on
		// it would then throw.
		LinearLayouttest = (LinearLayout) findViewById(R.id.LinearLayouttest);
		LinearLayoutsharecode = (LinearLayout) findViewById(R.id.LinearLayoutsharecode);
		LinearLayoutquestion = (LinearLayout) findViewById(R.id.LinearLayoutquestion);
		LinearLayoutExit = (LinearLayout) findViewById(R.id.LinearLayoutExit);
		LinearLayoutVersion = (LinearLayout) findViewById(R.id.LinearLayoutVersion);

		LinearLayoutquestion.setOnClickListener(new questionClickListener());
		LinearLayoutVersion.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				startActivity(new Intent(User_SettingActivity.this,
						User_Setting_AboutApp.class));
			}
		});
		LinearLayouttest.setOnClickListener(new TestClickListener());
		LinearLayoutsharecode.setOnClickListener(new ShareCodeClickListener());
		LinearLayoutExit.setOnClickListener(new ExitClickListener());
	}
	/**
	 * Sets the shared header's title and makes its left button close this screen; the right button
	 * does nothing here.
	 */
	private void initTopBar() {
		baseHeader = (BaseHeader)findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("我的设置");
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
	class questionClickListener implements OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent(User_SettingActivity.this,User_Setting_FeedBack.class);
			startActivity(intent);
		}
	}
	/**
	 * The test row shares a text link. It builds an ACTION_SEND intent of type text/plain with
	 * subject and body extras and offers it through a chooser, so the user picks the target app.
	 */
	class TestClickListener implements OnClickListener {			
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(Intent.ACTION_SEND);       
			intent.setType("text/plain"); 
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享");      
			intent.putExtra(Intent.EXTRA_TEXT, "http://a.app.qq.com/o/simple.jsp?pkgname=com.wellevex");      
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// createChooser wraps the send intent, so the system shows a picker on each tap
			// instead of using a remembered default app.
			startActivity(Intent.createChooser(intent, "推荐给好友"));

		}
	}
	
	
	/**
	 * Shows a dialog built from the share layout. Its only wired control is the close icon, which
	 * cancels the dialog.
	 */
	class ShareCodeClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {

			final AlertDialog alertDialog = new AlertDialog.Builder(User_SettingActivity.this).create();
			// The view is inflated with a null parent because AlertDialog.setView attaches it
			// later. The close listener reaches the dialog through the final local.
			final View view = getLayoutInflater().inflate(R.layout.customer_alertdialog_share, null);
			ImageView dialog_close = (ImageView)view.findViewById(R.id.dialog_close);
			dialog_close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.cancel();
				}
			});

			alertDialog.setView(view);	

			alertDialog.show();
		}
		
	}
	
	/**
	 * Builds a new exit dialog on each click from a custom layout with two choices. Each choice
	 * dismisses the dialog and finishes this screen after it acts.
	 */
	class ExitClickListener implements OnClickListener {
		final CharSequence[] items = {"退出登录","关闭泊客侠"};

		public void onClick(View v) {
			final AlertDialog alertDialog = new AlertDialog.Builder(User_SettingActivity.this).create();
			View view = getLayoutInflater().inflate(R.layout.customer_alertdialog_exit, null);

			final TextView tvLogout = (TextView) view.findViewById(R.id.tvLogout);
			final TextView tvClose = (TextView) view.findViewById(R.id.tvClose);

			tvLogout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The App clears its login state first, then a toast is shown, then
					// MainActivity and the login screen are started in that order. Only after that
					// is the dialog dismissed and this activity finished.
					App app=(App) getApplication();
					app.logout();
					ToastUtils.showWithShortTime("已退出登录！",User_SettingActivity.this);
					RedirectUtil.redirectToMainActivity(User_SettingActivity.this);
					RedirectUtil.redirectToLoginActivity(User_SettingActivity.this);
					alertDialog.dismiss();
					User_SettingActivity.this.finish();
				}
			});
			tvClose.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Closing is handed to MainActivity, which is started with the boolean extra
					// "logout" set to true. What that flag triggers is decided by MainActivity.
					Intent intent=new Intent(User_SettingActivity.this,MainActivity.class);
					intent.putExtra("logout", true);
					startActivity(intent);
					alertDialog.dismiss();
					User_SettingActivity.this.finish();
				}
			});





			alertDialog.setView(view);	
			alertDialog.show();
		}
	}


	/**
	 * Any key other than back goes straight to the superclass. For back, the screen is finished
	 * first and the event is still passed on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);

	}
	
	
}
