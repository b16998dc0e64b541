/*
 * Runs a full-screen walkthrough of the pages in IMG, with a row of indicator dots that follows
 * the current page. onCreate builds the dots first, then looks up the views, then sets the pager's
 * adapter, and only then highlights dot 0, because the highlight reads the flags list and the
 * adapter needs scrollViewPager to exist. The pager listener tracks scroll state in misScrolled. A
 * drag that ends on the last page without the pager settling counts as swiping past the end, and
 * it leaves through onBackPressed to the main screen. The login and register buttons also close
 * the walkthrough, and register opens the login screen as well.
 */
package com.wellevex.bokexia.ui.activity.sys;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.ui.adapter.SplashAdapter;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.ToolsUtils;
import com.wellevex.bokexia.view.ScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Its length sets how many indicator dots initBottomFlags creates, and every page index passed
	 * to updateFlagsOnPageSelected must fall below it.
	 */
	public static int[] IMG = { R.drawable.start_item1, R.drawable.start_item2, R.drawable.start_item3 };
	
	private ScrollViewPager scrollViewPager;
	private SplashAdapter adapter;
	
	private TranslateAnimation showAnimation;
	private TranslateAnimation hideAnimation;
	private Button registerTV;
	private Button loginTV;
	private LinearLayout imgFlagContainer;

	private List<TextView> flags;
	private LinearLayout loignOrRegisterContainerLt;
	
	/**
	 * Set to false when a drag starts and true once the pager settles, so the idle state can tell
	 * a drag that changed no page from one that did.
	 */
	private boolean misScrolled;
	/**
	 * Index of the dot that is highlighted now. It starts at 0 to match the first
	 * updateFlagsOnPageSelected(0) call in onCreate.
	 */
	private int lastPosition = 0;
	boolean isShow = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is set before setContentView, so the walkthrough is laid out without the status
		// bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		adapter = new SplashAdapter(this);
		initBottomFlags();
		initViews();
		initAnimation();
		scrollViewPager.setAdapter(adapter);
		updateFlagsOnPageSelected(0);
	}
	
	private void initBottomFlags() {
		imgFlagContainer = (LinearLayout) findViewById(R.id.imgFlagContainer);
		flags = new ArrayList<TextView>();
		// Adds one dot per IMG entry, each 8dp square and starting unfocused; with three entries
		// the container holds three dots.
		for (int i = 0, c = IMG.length; i < c; i++) {
			TextView img = new TextView(SplashActivity.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ToolsUtils.getCompletUnitDip(SplashActivity.this, 8),
					ToolsUtils.getCompletUnitDip(SplashActivity.this, 8));
			// These margins are raw pixels, unlike the 8dp size, which goes through the dip
			// conversion above.
			params.setMargins(10, 30, 10, 10);
			img.setLayoutParams(params);
			img.setBackgroundResource(R.drawable.dot_splah_blur);
			flags.add(img);
			imgFlagContainer.addView(img);
			imgFlagContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		}
	}

	private void initViews() {
		scrollViewPager = (ScrollViewPager) findViewById(R.id.imagebrowser);
		loignOrRegisterContainerLt = (LinearLayout) findViewById(R.id.loignOrRegisterContainer);
		scrollViewPager.setOnPageChangeListener(this);
		loginTV = (Button) findViewById(R.id.loginTv);
		registerTV = (Button) findViewById(R.id.registerTv);
		loginTV.setOnClickListener(this);
		registerTV.setOnClickListener(this);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
		switch (state) {
		case ViewPager.SCROLL_STATE_DRAGGING:
			misScrolled = false;
			break;
		case ViewPager.SCROLL_STATE_SETTLING:
			misScrolled = true;
			break;
		// On the last page, for example index 2 when the count is 3, a drag that never reached
		// SETTLING means the user pushed past the end, so the walkthrough exits. Setting the flag
		// to true afterwards stops a later idle event without a new drag from exiting again.
		case ViewPager.SCROLL_STATE_IDLE://state is stable & doing nothing
			if (scrollViewPager.getCurrentItem() == scrollViewPager.getAdapter().getCount() - 1
					&& !misScrolled) {
				onBackPressed();
			}
			misScrolled = true;
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		updateFlagsOnPageSelected(position);
		lastPosition = position;
	}
	
	/**
	 * Clears the old dot only when the page really changed, then focuses the new one. On the first
	 * call both values are 0, so only the focus is applied. onPageSelected updates lastPosition
	 * only after this call, so the old index is still there to read.
	 */
	public void updateFlagsOnPageSelected(int position){
		if (lastPosition != position)
			flags.get(lastPosition).setBackgroundResource(
					R.drawable.dot_splah_blur);
		flags.get(position).setBackgroundResource(
				R.drawable.dot_splash_focus);
	}

	@Override
	public void onClick(View v) {
		// Both buttons open the main screen. Register also starts the login screen right after it,
		// and any click then finishes the walkthrough.
		if (v.getId() == R.id.loginTv){
			RedirectUtil.redirectToMainActivity(SplashActivity.this);
		}
		if (v.getId() == R.id.registerTv){
			RedirectUtil.redirectToMainActivity(SplashActivity.this);
			RedirectUtil.redirectToLoginActivity(SplashActivity.this);
		}
		finish();
	}
	
	/** 初始化动画 */
	private void initAnimation() {
		// The hide animation slides the container down by three times its own height, and the show
		// animation slides it back up from there. Both last 400 ms, accelerate, and keep their end
		// position.
		hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 3);
		showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 3,
				Animation.RELATIVE_TO_SELF, 0);
		showAnimation.setDuration(400);
		showAnimation.setFillAfter(true);
		showAnimation.setAnimationListener(new Animation.AnimationListener() {

			
			@Override
			public void onAnimationStart(Animation animation) {
				// The container becomes visible when the slide-in starts so the motion can be
				// seen; the hide listener sets it to GONE only after the slide-out ends.
				loignOrRegisterContainerLt.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
		
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				loignOrRegisterContainerLt.setVisibility(View.GONE);
			}
		});
		hideAnimation.setDuration(400);
		hideAnimation.setFillAfter(true);
		showAnimation.setInterpolator(new AccelerateInterpolator());
		hideAnimation.setInterpolator(new AccelerateInterpolator());
	}
	
	/** 隐藏 */
	private void hide() {
		// isShow records the state that the animation is heading toward, not the state already on
		// screen.
		isShow = false;
		loignOrRegisterContainerLt.startAnimation(hideAnimation);
	}

	/** 显示 */
	private void show() {
		isShow = true;
		loignOrRegisterContainerLt.startAnimation(showAnimation);
		
	}
	@Override
	public void onBackPressed() {
		// Also reached from onPageScrollStateChanged, so swiping past the last page exits the same
		// way as pressing back: the main screen opens and the walkthrough finishes.
		super.onBackPressed();
		RedirectUtil.redirectToMainActivity(SplashActivity.this);
		finish();
	}
}
