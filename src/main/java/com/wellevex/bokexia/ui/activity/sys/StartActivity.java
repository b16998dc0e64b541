/*
 * Fades the launch icon from 30% to full opacity over two seconds, then picks the next screen. If
 * the stored version code is lower than the installed one, the walkthrough opens; otherwise the
 * main screen does. The stored code is overwritten with the current one before the redirect, so
 * each version shows the walkthrough only once. Pressing back skips the wait and goes straight to
 * the main screen.
 */
package com.wellevex.bokexia.ui.activity.sys;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.LocalStorage;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.umeng.analytics.MobclickAgent;

public class StartActivity extends BaseActivity {
	private AlphaAnimation animation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_start);
		RelativeLayout launchIcon = (RelativeLayout) findViewById(R.id.launchIcon);
		initAnimation();
		launchIcon.startAnimation(animation);
		MobclickAgent.updateOnlineConfig(this);
	}

	private void initAnimation() {
		animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setFillAfter(true);
		animation.setDuration(2000);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Read before setVersionCode so the comparison uses the previous value. For
				// example, a stored 3 against an installed 4 leads to the walkthrough, and the
				// next launch compares 4 with 4 and goes to the main screen.
				int lastVersionCode = LocalStorage.versionCode(StartActivity.this);
				try {
					PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					int currentVersionCode = pInfo.versionCode;
					LocalStorage.setVersionCode(StartActivity.this, pInfo.versionCode);
					if (lastVersionCode < currentVersionCode){
						RedirectUtil.redirectToSplashActivity(StartActivity.this);
					}else{
						RedirectUtil.redirectToMainActivity(StartActivity.this);
					}
					finish();
				} catch (PackageManager.NameNotFoundException e) {
					RedirectUtil.redirectToMainActivity(StartActivity.this);
					finish();
					AppLog.e(e);
				}
				
			}
		});
	}
	@Override
	public void onBackPressed() {
		RedirectUtil.redirectToMainActivity(StartActivity.this);
		finish();
	}
}
