/*
 * Shows one of four reward screens (new user, car search, share, recharge) chosen by the int
 * "type" extra, with gift data parsed from the "couponInfo" JSON extra. onCreate sets up the
 * header, the views and the WeChat API in that order, because the views already need the parsed
 * gift. onStart registers a receiver for the share-success broadcast and runs the type-specific
 * handler, and onStop unregisters it, so the two calls stay paired across each start/stop cycle.
 * Tapping the envelope reveals the coupon details, the detail link opens the user's coupon list,
 * and the share button posts a gift link to WeChat Moments.
 */
package com.wellevex.bokexia.ui.activity.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.model.GiftInfo;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.utils.ImageUtils;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.view.BaseHeader;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 优惠券界面
 */
public class Coupon_GiftActivity extends BaseActivity implements View.OnClickListener {

	private static final int TYPE_NEW = 1;//新人大礼包红包
	private static final int TYPE_SEARCH = 2;//找车大礼包红包
	private static final int TYPE_SHARE = 3;//分享红包
	private static final int TYPE_RECHARGE = 4;//充值红包
	/**
	 * Indexed by type-1, so type must be 1 to 4; for example, type 3 shows the third title.
	 */
	private String[] titles = {"新人奖励", "找车奖励", "获得分享红包", "获得充值红包"};
	private LinearLayout layout_envelope;//红包
	private LinearLayout layout_coupon;//优惠券详情
	private LinearLayout layout_share;//分享内容
	private TextView tvLabel;//标题
	private TextView tvAccount;//优惠券金额
	private TextView tvDetail;//查看详情按钮
	private Button btnShare;//分享按钮
	private int type;//红包类型
	private IWXAPI wxApi;//微信
	private GiftInfo info;//红包信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_act_gift);
		// A missing extra falls back to the new-user layout.
		type = getIntent().getIntExtra("type", TYPE_NEW);
		initData();
		initTopBar();
		findViews();
		regToWx();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter("com.wellevex.bokexia.sharesuccess");
		registerReceiver(shareReceiver, intentFilter);
		// TYPE_RECHARGE and unknown types run no extra handler here; their layout is still set up
		// by findViews.
		switch (type) {
		case TYPE_NEW:
			onCP_New();//新人红包
			break;
		case TYPE_SEARCH:
			onCP_Search();//找车红包
			break;
		case TYPE_SHARE:
			onCP_Share();//分享红包
			break;
		case TYPE_RECHARGE:
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (shareReceiver!=null) {
			// Matches the registration in onStart; each stop must follow a start, or
			// unregisterReceiver throws for a receiver that is not registered.
			unregisterReceiver(shareReceiver);
		}
	}
	
	private void initData() {
		String infoStr = getIntent().getStringExtra("couponInfo");
		if (!TextUtils.isEmpty(infoStr)) {
			// If the extra is absent or empty, info stays null, but findViews and share both
			// dereference it, so callers must supply it.
			info = new Gson().fromJson(infoStr, GiftInfo.class);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		// The left button becomes a close icon; both header buttons end up finishing the activity,
		// since onBackPressed is overridden to call finish.
		baseHeader.setMiddleLabel(titles[type-1]);
		baseHeader.setLeftBtnImageView(R.drawable.close);
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
			
			@Override
			public void onRightBtnClick() {
				onBackPressed();
			}
			
			@Override
			public void onLeftBtnClick() {
				finish();
			}
		});
	}

	private void findViews() {
		tvAccount = (TextView) findViewById(R.id.coupon_new_tvAmount);
		tvAccount.setText(""+info.getMoney());
		tvDetail = (TextView) findViewById(R.id.coupon_new_tvDetail);
		tvLabel = (TextView) findViewById(R.id.coupon_new_tvLabel);
		btnShare = (Button) findViewById(R.id.coupon_btnShare);
		layout_envelope = (LinearLayout) findViewById(R.id.layout_envelope);
		layout_coupon = (LinearLayout) findViewById(R.id.layout_coupon);
		layout_share = (LinearLayout) findViewById(R.id.layout_share);
		
		// Visibility table: new shows coupon details directly; search and recharge show the
		// envelope with the find-car background; share shows the envelope plus the share block and
		// hides the label.
		layout_envelope.setVisibility(type==TYPE_NEW? View.GONE : View.VISIBLE);
		if (type==TYPE_SEARCH || type==TYPE_RECHARGE) {
			layout_envelope.setBackgroundResource(R.drawable.envelope_for_findcar);
		}
		layout_coupon.setVisibility(type==TYPE_NEW? View.VISIBLE : View.GONE);
		layout_share.setVisibility(type==TYPE_SHARE? View.VISIBLE : View.GONE);
		tvLabel.setVisibility(type==TYPE_SHARE? View.GONE : View.VISIBLE);
		tvLabel.setText(type==TYPE_NEW? "获得新人奖励～" : "运气不错的嘛！");
		
		layout_envelope.setOnClickListener(this);
		tvDetail.setOnClickListener(this);
		btnShare.setOnClickListener(this);
	}
	
	//注册到微信
	private void regToWx() {
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		wxApi.registerApp("YOUR_WX_APP_ID");
	}
	
	//分享成功广播
	private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The same action string is used for the filter in onStart, so only that broadcast
			// closes the screen.
			if (intent.getAction().equals("com.wellevex.bokexia.sharesuccess")) {
				finish();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_envelope:
			//点击现金红包打开优惠券详情
			if (type!=TYPE_SHARE) {
				layout_envelope.setVisibility(View.GONE);
				layout_coupon.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.coupon_btnShare:
			//分享按钮
			share();
			break;
		case R.id.coupon_new_tvDetail:
			//查看资产按钮
			RedirectUtil.redirectToUser_CouponActivity(mContext);
			// Finishing after the redirect keeps this reward screen out of the back stack.
			finish();
			break;

		default:
			break;
		}
	}
	
	//分享到微信朋友圈
	@SuppressWarnings("deprecation")
	private void share() {
		// Both checks return early with a toast, so no request is built when WeChat is missing or
		// too old.
		if (!wxApi.isWXAppInstalled()) {
			ToastUtils.showWithShortTime("未安装微信客户端！", this);
			return;
		}
		if (!wxApi.isWXAppSupportAPI()) {
			ToastUtils.showWithShortTime("微信版本不支持", this);
			return;
		}
		WXWebpageObject webPageObject = new WXWebpageObject();
		// The gift id is appended as the only query parameter; a viewurl ending in /gift with
		// giftid 42 becomes .../gift?giftid=42, then trimmed.
		String url = info.getViewurl()+"?giftid="+info.getGiftid();
		webPageObject.webpageUrl = url.trim();
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webPageObject;
		msg.title = info.getGiftdesc();
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_coupon_share);
		// The thumbnail is a bundled drawable converted to bytes, not an image taken from the gift
		// data.
		msg.thumbData = ImageUtils.Bitmap2Bytes(bmp);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction tag that identifies this
		// request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		// WXSceneTimeline posts to Moments rather than to a chat.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		req.message = msg;
		wxApi.sendReq(req);
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
}
