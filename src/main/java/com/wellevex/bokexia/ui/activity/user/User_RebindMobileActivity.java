/*
 * Lets a logged-in user move the account to a new mobile number, using an SMS verification code.
 * Requesting a code checks the number, starts a 60-second countdown that locks the button and the
 * number field, listens for an incoming SMS to auto-fill the code, and sends the request. A failed
 * send or the end of the countdown unlocks the controls again. Confirming checks the number and
 * code and posts the rebind; on success the user is logged out and sent to the login screen. Both
 * replies come back through one handler keyed by request code.
 */
package com.wellevex.bokexia.ui.activity.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.BaseApi;
import com.wellevex.bokexia.api.V3_SmsSendApi;
import com.wellevex.bokexia.api.V3_UserBindmobileApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.Account;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.ISmsCompleted;
import com.wellevex.bokexia.utils.NetWorkUtils;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.SMSCompletedEventArgs;
import com.wellevex.bokexia.utils.SmsCompleteManager;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.CustomProgressDialog;

/**
 * 类名称：User_RebindMobileActivity
 * 类描述：重新绑定手机界面
 */
public class User_RebindMobileActivity extends BaseActivity implements View.OnClickListener,
		ISmsCompleted{
	private int count=120;
	private Button btnGetVerityNo;
	private Button btnOk;
	private EditText edvmobile,edvVerify;
	private BaseHeader baseHeader;
	private EditText validateCodeET;
	private Account account;
	/**
	 * Request codes passed to the APIs and returned as msg.what in the handler.
	 */
	private final int GET_VALIDATECODE = 4;
    private static final int TYPE_REBIDN_MOBILE = 9; // 重新绑定手机号
    private String verity ="";
    private CustomProgressDialog dialog=null;
	private TimeCount timeCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The current account supplies the old number that a new number must differ from.
		account = ((App) this.getApplication()).getAccount();
		setContentView(R.layout.user_act_rebindmobile);
		findViews();
	}
	
	private void findViews(){
		validateCodeET = (EditText) findViewById(R.id.validateCodeET);
		baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("重新绑定手机");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

			@Override
			public void onRightBtnClick() {
			
			}

			@Override
			public void onLeftBtnClick() {
				finish();
			}
		});
		edvmobile= (EditText)findViewById(R.id.edvmobile);
		edvVerify= (EditText)findViewById(R.id.edvVerify);
		btnOk= (Button)findViewById(R.id.btnOk);
		btnGetVerityNo=(Button)findViewById(R.id.btnGetVerityNo);
		btnGetVerityNo.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}
	
	/**
	 * 获取验证码
	 */
	private void getValidateCode() {
		if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
			String inputMobile = edvmobile.getText().toString().trim();
			// Accepts exactly 11 digits starting with 1 and a non-zero second digit: "13812345678"
			// passes, while "10812345678" fails.
			if(!inputMobile.matches("1[1-9]{1}[0-9]{9}")){
				ToastUtils.showWithShortTime("请先检查手机号码填写是否正确",this);
				return;
			}
			if(edvmobile.getText().toString().equals(account.getMobile())){
				ToastUtils.showWithShortTime("新手机号和原手机号相同，无需重新绑定。",this);
				return;
			}
            /**
             * 开启计时器
             */
			startToTimer();
			// The countdown and SMS listener start before the request is sent; the reply handler
			// undoes both if sending fails.
			SmsCompleteManager.Instance.addCompletedListener(this);
			onSmsEvent(inputMobile, 1);
			new V3_SmsSendApi(handler, getApplication(),
					inputMobile,GET_VALIDATECODE).getData();
		}

	}
	/**
	 * 启动定时器
	 */
	private void startToTimer() {
		// One timer is created and restarted on later requests.
		if(timeCount==null){
			// Runs for 60 s in 1 s ticks.
			timeCount = new TimeCount(60000, 1000);
		}
		timeCount.start();
		btnGetVerityNo.setBackgroundResource(R.drawable.bg_btn_disable);
		btnGetVerityNo.setPadding(0, 0, 0, 0);
	}
	private void onGetValidateCode(Message msg) {
		int validateCode_type = (Integer) msg.obj;
		String mobile=edvmobile.getText().toString();
		// A status of 0 means the code was sent; any other value unlocks the button at once
		// instead of waiting out the countdown.
		if (validateCode_type == 0) {
			ToastUtils.showWithShortTime("验证码已发送至您的手机，请注意查收",this);
		} else {
			onSmsEvent(mobile,-1);
			ToastUtils.showWithShortTime("验证码发送失败，请检查手机号填写是否正确",this);
			cancleTimer();
		}
	}
	/**
	 * 取消定时器
	 */
	private void cancleTimer() {
		// Unregisters the SMS listener and restores the button to the same state that onFinish
		// leaves it in.
		SmsCompleteManager.Instance.removeListener(this);
		if(timeCount!=null){
			timeCount.cancel();
		}
		btnGetVerityNo.setText("获取");
		btnGetVerityNo.setClickable(true);
		edvmobile.setFocusableInTouchMode(true);
		btnGetVerityNo.setBackgroundResource(R.drawable.bg_button);
		btnGetVerityNo.setPadding(0, 0, 0, 0);
	}
	private void onHandlerSuccess(Message msg){
		int state=(Integer) msg.obj;
		// State 0 is success; the new number is stored and the user is logged out, so the next
		// sign-in uses it.
		if (state==0){
			ToastUtils.showWithShortTime("手机绑定成功，请重新登录",this);
			account.setMobile(edvmobile.getText().toString().trim());
            App app = (App)getApplication();
            app.logout();
            RedirectUtil.redirectToLoginActivity(this);
			finish();
		}else{
			// Other states are turned into readable text by BaseApi.getStateDesc.
			ToastUtils.showWithLongTime(BaseApi.getStateDesc(state), this);
        }
	}
	private void reBindMobile(){
        if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
            if (formValidate()) {
                // The handler closes this dialog when the reply arrives.
                dialog = DialogUtils.getCustomDialog("重新绑定中…", this);
                String validateCode = validateCodeET.getText().toString();
                V3_UserBindmobileApi api = new V3_UserBindmobileApi(handler, getApplication());
                api.rebind(TYPE_REBIDN_MOBILE, edvmobile.getText().toString().trim(), validateCode);
            }
        }
	}
	
	/**
	 * Repeats the checks from the code request and also needs a non-empty code; each failure shows
	 * its own toast and returns false.
	 */
	private boolean formValidate(){
		String inputMobile = edvmobile.getText().toString().trim();
		if(!inputMobile.matches("1[1-9]{1}[0-9]{9}")){
			ToastUtils.showWithShortTime("手机号格式不正确",this);
			return false;
		}
		if(edvmobile.getText().toString().equals(account.getMobile())){
			ToastUtils.showWithShortTime("新手机号和原手机号相同，无需重新绑定。",this);
			return false;
		}
        String validateCode = validateCodeET.getText().toString();
        if (TextUtils.isEmpty(validateCode)) {
            ToastUtils.showWithShortTime("验证码不能为空", this);
            return false;
        }
        return true;
	}
	
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Any reply closes the progress dialog before it is dispatched.
			if(dialog!=null && dialog.isShowing()){
				dialog.dismiss();
			}
			switch (msg.what) {
			case -1:
				ToastUtils.showWithShortTime(msg.obj.toString(),User_RebindMobileActivity.this);
				break;

			case GET_VALIDATECODE://获取验证码
				onGetValidateCode(msg);
				break;
			case TYPE_REBIDN_MOBILE:
				onHandlerSuccess(msg);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Pending replies are dropped so none touch the views after destroy, and the countdown
        // stops with its SMS listener.
        handler.removeCallbacksAndMessages(null);
        cancleTimer();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			reBindMobile();
			break;
		case R.id.btnGetVerityNo:
			getValidateCode();
			break;
		default:
			break;
		}
	}
	/**
	 * 短信验证码自动输入（短信监听）
	 */
	@Override
	public void DoEvent(SMSCompletedEventArgs e) {
		// Fills in the code from the received SMS and unregisters, so only the first matching
		// message is used.
		validateCodeET.setText(e.GetVerityNo());
		SmsCompleteManager.Instance.removeListener(this);
	}
	
	/**
	 * Countdown that keeps the code button locked; each tick shows the whole seconds left.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Same unlock steps as cancleTimer, without cancelling the timer, since it has already
			// finished.
			SmsCompleteManager.Instance.removeListener(User_RebindMobileActivity.this);
			btnGetVerityNo.setText("获取");
			btnGetVerityNo.setClickable(true);
			edvmobile.setFocusableInTouchMode(true);
			btnGetVerityNo.setBackgroundResource(R.drawable.bg_button);
			btnGetVerityNo.setPadding(0, 0, 0, 0);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Re-applied on every tick, so the button and number field stay locked and focus stays
			// on the code field.
			btnGetVerityNo.setClickable(false);
			edvmobile.setFocusableInTouchMode(false);
			validateCodeET.requestFocus();//获取焦点
			// Integer division drops the fraction: 45300 ms left shows "45秒".
			btnGetVerityNo.setText(millisUntilFinished / 1000+"秒");
		}
	}
}
