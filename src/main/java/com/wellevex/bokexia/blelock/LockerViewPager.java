/*
 * Shows a list of LockerInfo as swipeable pages in a ViewPager, with left and right arrow images
 * that step between pages and hide at the ends. setAdapter stores the list, hands a contacts
 * lookup to App.execute, builds the adapter and positions the pager; most other methods read the
 * list and page cache it sets. Each page is inflated on demand by the inner adapter, filled from
 * its lock (owner or shared text, members, name, share button) and cached by position.
 * updateLockerViews later restyles the cached current page's status, signal and power views.
 * currentIndex holds the selected page: onPageSelected updates it and the arrows, and
 * onPageScrollStateChanged reports a settled change through ItemLockInfoInterface.
 */
package com.wellevex.bokexia.blelock;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.Account;
import com.wellevex.bokexia.model.LockerInfo;
import com.wellevex.bokexia.model.ShareUser;
import com.wellevex.bokexia.ui.activity.ble.BaseLockActivity;
import com.wellevex.bokexia.ui.activity.ble.LockerMainActivity;
import com.wellevex.bokexia.ui.adapter.BleMembersAdapter;
import com.wellevex.bokexia.ui.dialog.Ble_ShareLockerDialog;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.utils.ToolsUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LockerViewPager extends RelativeLayout
		implements OnClickListener, OnPageChangeListener {
	private ImageView leftArrowImageView;
	private ImageView rightArrowImageView;
	private ViewPager viewPager;
	private List<LockerInfo> lockerInfos;
	/**
	 * Pages built by the adapter, keyed by pager position; updateLockerViews finds the current
	 * page here and does nothing when the entry is absent.
	 */
	private SparseArray<View> contentViews;
	/**
	 * Selected page, set by setAdapter and onPageSelected and read by getCurrentItem,
	 * getCurrentLockInfo and the reconnect click.
	 */
	private int currentIndex = 0;
	private ViewPagerAdapter adapter;
	/**
	 * Filled by the GetContacts thread; while it is still null or empty, getRealNameByPhone falls
	 * back to the phone number.
	 */
	private List<HashMap<String, String>> contacts = null;
	/**
	 * When false, updateLockerViews shows the BLE-unsupported message instead of any lock status.
	 */
	private boolean isSupported = true;
	private Animation animation;
	/**
	 * May stay null; onPageScrollStateChanged checks it before calling.
	 */
	private ItemLockInfoInterface onSelectedLockChange;

	public void setOnSelectedLockChange(
			ItemLockInfoInterface onSelectedLockChange) {
		this.onSelectedLockChange = onSelectedLockChange;
	}

	public boolean isSupported() {
		return isSupported;
	}

	public void setSupported(boolean isSupported) {
		this.isSupported = isSupported;
	}

	/**
	 * initParams must run before bindActionEvent, because the listeners are set on the views it
	 * looks up in the inflated layout.
	 */
	public LockerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		View contentView = View.inflate(getContext(),
				R.layout.locker_viewpager_content, null);
		addView(contentView);
		initParams();
		bindActionEvent();
	}

	private void bindActionEvent() {
		leftArrowImageView.setOnClickListener(this);
		rightArrowImageView.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
	}

	private void initParams() {
		leftArrowImageView = (ImageView) findViewById(R.id.leftArrow);
		rightArrowImageView = (ImageView) findViewById(R.id.rightArrow);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator keeps the refresh icon spinning at a steady speed.
		animation.setInterpolator(lin);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightArrow:
			moveToNextCarport();
			break;
		case R.id.leftArrow:
			moveToLastCarport();
			break;
		default:
			break;
		}

	}

	/**
	 * ViewPager clamps the requested index, so on the first page this leaves the page unchanged;
	 * the arrow is also hidden there.
	 */
	public void moveToLastCarport() {
		viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
	}

	private void moveToNextCarport() {
		viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// remember the page at which a scroll started, report the change once it settles
		if (state != ViewPager.SCROLL_STATE_IDLE)
			lastIndex = currentIndex;
		if (onSelectedLockChange != null && state == ViewPager.SCROLL_STATE_IDLE && lastIndex != currentIndex)
			onSelectedLockChange.OnSelected(lockerInfos.get(currentIndex),
					currentIndex);
	}

	/**
	 * The page that was current when the latest non-idle scroll state arrived. Example: a drag
	 * that springs back leaves currentIndex equal to this value, so nothing is reported.
	 */
	private int lastIndex = 0;

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Only pager changes reach here; setAdapter sets currentIndex itself for the starting
		// page.
		currentIndex = position;
		updateArrowImageStatus(position);
	}

	/**
	 * INVISIBLE keeps each arrow's layout space. With a single lock, index 0 is both first and
	 * last, so both arrows are hidden.
	 */
	private void updateArrowImageStatus(int index) {

		if (index == 0) {
			leftArrowImageView.setVisibility(View.INVISIBLE);
		} else {
			leftArrowImageView.setVisibility(View.VISIBLE);
		}

		if (index == lockerInfos.size() - 1) {
			rightArrowImageView.setVisibility(View.INVISIBLE);
		} else {
			rightArrowImageView.setVisibility(View.VISIBLE);
		}

	}

	public void setAdapter(List<LockerInfo> lockerInfos, int curIndex) {
		// A null list is only logged; fields, adapter and pager are left as they were.
		if (lockerInfos == null) {
			Log.e("wellevex", "carports can't be a null value");
		} else {
			this.lockerInfos = lockerInfos;
			// A fresh cache on each call drops the pages built for an earlier list.
			this.contentViews = new SparseArray<View>();
			initContacts();
			adapter = new ViewPagerAdapter();
			viewPager.setAdapter(adapter);
			// Item 0 is the pager's default, so only a nonzero index needs moving. currentIndex is
			// set here, because onPageSelected does not run when the index is 0.
			currentIndex = curIndex;
			if (curIndex != 0)
				viewPager.setCurrentItem(curIndex);
			// Returns early when the pager has not yet built the current page, since its view is
			// not in contentViews.
			updateLockerViews(false,false);
			updateArrowImageStatus(curIndex);
		}
	}

	/**
	 * contacts keeps its previous value until the task has run.
	 */
	private void initContacts() {
		GetContacts getContacts = new GetContacts();
		App app = (App) getContext().getApplicationContext();
		app.execute(getContacts);
	}

	private View getContentView(int position) {
		View contentView = View.inflate(getContext(),
				R.layout.locker_viewpager_content_item, null);
		initContentView(contentView, position);
		return contentView;
	}

	/**
	 * The page shows the owner's share controls when the signed-in account's mobile equals the
	 * lock owner; with no account the name is empty, so any non-empty owner gives the
	 * shared-with-you view.
	 */
	private void initContentView(View contentView, int position) {

		LockerInfo lockerInfo = lockerInfos.get(position);

		TextView indicatorText = (TextView) contentView
				.findViewById(R.id.indicatorText);
		TextView emptyDescTv = (TextView) contentView
				.findViewById(R.id.emptyDesc);
		ImageView addImg = (ImageView) contentView.findViewById(R.id.add);
		TextView shareTips = (TextView) contentView.findViewById(R.id.shareTips);
		View shareContainer = contentView.findViewById(R.id.shareContainer);
		App app = (App) getContext().getApplicationContext();
		final Account user = app.getAccount();
		String username = "";
		if (user == null) {
			username = "";
		} else {
			username = user.getMobile();
		}

		ImageView lockerShareImg = (ImageView) contentView
				.findViewById(R.id.locker_share);

		if (username.equals(lockerInfo.getOwner())) {
			shareContainer.setVisibility(View.VISIBLE);
			shareTips.setVisibility(View.GONE);
			lockerShareImg.setVisibility(View.INVISIBLE);
		} else {
			lockerShareImg.setVisibility(View.VISIBLE);
			shareContainer.setVisibility(View.GONE);
			shareTips.setVisibility(View.VISIBLE);
			// append is safe here, because each page is freshly inflated and starts from the
			// layout's text.
			shareTips.append("该车位锁由");
			String ownerNick = lockerInfo.getOwnernick();
			// An empty nickname falls back to the contact name for the owner's number, or to the
			// number itself.
			if (TextUtils.isEmpty(ownerNick)) {
				ownerNick = getRealNameByPhone(lockerInfo.getOwner());
			}
			SpannableString spStr = new SpannableString(ownerNick+"("+lockerInfo.getOwner()+")");
			// The span's click does nothing; it is used only to draw the owner name and number in
			// red without an underline.
			spStr.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {

				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.RED);
					ds.setUnderlineText(false);
				}
			}, 0, spStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			shareTips.append(spStr);
			shareTips.append("分享给您");
		}

		ListView sharedMembersListView = (ListView) contentView
				.findViewById(R.id.listView);

		List<ShareUser> users = lockerInfo.getShareUsers();
		// A null or empty share list shows the empty description instead of the members list.
		if (users != null && users.size() != 0) {
			sharedMembersListView.setVisibility(View.VISIBLE);
			emptyDescTv.setVisibility(View.GONE);
			BleMembersAdapter membersAdapter = new BleMembersAdapter(
					getContext(), users);
			sharedMembersListView.setAdapter(membersAdapter);
		} else {
			sharedMembersListView.setVisibility(View.GONE);
			emptyDescTv.setVisibility(View.VISIBLE);
		}

		indicatorText.setText(lockerInfos.get(position).getLockname());
		addImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ownership is checked against the currently selected lock, not the lock this page
				// was built for, and the dialog needs the view's context to be a FragmentActivity.
				LockerInfo lockInfo = getCurrentLockInfo();
				App app = (App) getContext().getApplicationContext();
				if(user.getMobile().equals(lockInfo.getOwner())){
					Ble_ShareLockerDialog dialog = Ble_ShareLockerDialog.newInstance(
							"分享车位锁", "请输入被分享人的手机号", "分享");
					dialog.show(((FragmentActivity)getContext()).getSupportFragmentManager(),"share");
				}else{
					ToastUtils.showWithShortTime("只能分享自己的车位锁喔！", getContext());
				}

			}
		});
	}

	/**
	 * Uses the pager's own current item rather than currentIndex and returns the lock's share id.
	 */
	public int getCurrentLockId() {
		LockerInfo lockerInfo = lockerInfos.get(viewPager.getCurrentItem());
		return lockerInfo.getShareid();
	}

	public LockerInfo getCurrentLockInfo() {
		// Returns null before a list is set or when it is empty; otherwise the lock at
		// currentIndex.
		if (lockerInfos == null || lockerInfos.size() == 0){
			return null;
		}
		return lockerInfos.get(currentIndex);
	}

	/**
	 * Each page is its own key object, so isViewFromObject is an identity check.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return lockerInfos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(contentViews.get(position));
		}

		/**
		 * The page is cached by position so updateLockerViews can find it later.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			View contentView = getContentView(position);
			((ViewPager) container).addView(contentView);
			contentViews.put(position, contentView);
			return contentView;
		}
	}

	public int getCurrentItem() {
		return currentIndex;
	}

	/**
	 * Status 3 shows the status container, any other shows the refresh container. Statuses 0, 1,
	 * 2, 5, 6 and 7 show a progress message with the spinning icon. Every other status, including
	 * 3 and 4, instead updates the lock, signal and power icons from the two flags.
	 */
	public void updateLockerViews(boolean isFullPower, boolean isUp) {
		int position = getCurrentItem();
		if (contentViews.size() == 0)
			return;
		final View contentView = contentViews.get(position);
		if (contentView == null)
			return;
		// Fetched once the page's view exists, so an empty list, which builds no page, is never read.
		final LockerInfo lock = lockerInfos.get(position);
		View statusContainer = contentView
				.findViewById(R.id.statusContainer);
		final View refreshContainer = contentView
				.findViewById(R.id.refreshContainer);
		TextView commonTipsTv = (TextView) contentView.findViewById(R.id.commonTips);
		commonTipsTv.setVisibility(View.INVISIBLE);
		// Only the message and the refresh icon change here; the lock, signal and power views are
		// not touched.
		if (!isSupported) {
			TextView communicationStatusTips = (TextView) refreshContainer
					.findViewById(R.id.communicationStatusTips);
			communicationStatusTips
					.setText("您的手机不支持BLE蓝牙功能");
			communicationStatusTips.setTextColor(Color.RED);
			((ImageView) refreshContainer.findViewById(R.id.refreshIcon))
					.setVisibility(View.INVISIBLE);
		} else {
			if (lock.getStatus() == 3) {
				refreshContainer.setVisibility(View.GONE);
				statusContainer.setVisibility(View.VISIBLE);
			} else {
				refreshContainer.setVisibility(View.VISIBLE);
				statusContainer.setVisibility(View.GONE);
			}
			ImageView refreshIcon = (ImageView) refreshContainer
					.findViewById(R.id.refreshIcon);
			TextView communicationStatusTips = (TextView) refreshContainer
					.findViewById(R.id.communicationStatusTips);
			int status = lock.getStatus();
			if (status == 2 || status == 5 || status == 1 || status == 0
					|| status == 7 || status == 6) {
				if (status == 1 || status == 0 || status == 2) {
					communicationStatusTips.setText("连接中……");
				}
				if (status == 5) {
					communicationStatusTips
							.setText("正在获取车位锁信息……");
				}
				if (status == 7) {
					communicationStatusTips
							.setText("正在执行下降操作……");
				}
				if (status == 6) {
					communicationStatusTips
							.setText("正在执行上升操作……");
				}
				communicationStatusTips.setTextColor(Color.WHITE);
				refreshIcon.setVisibility(View.VISIBLE);
				refreshIcon.startAnimation(animation);
			} else {
				if (status == 4) {
					communicationStatusTips.setText("连接断开，点击连接");
					refreshIcon.setVisibility(View.VISIBLE);
					refreshIcon.clearAnimation();
					// The click reads currentIndex when it fires, not when set, and casts the
					// context to LockerMainActivity.
					refreshContainer.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							LockerMainActivity activity = (LockerMainActivity) getContext();
							activity.bleOp(
									BaseLockActivity.OPER.pwdauth,
									lockerInfos.get(currentIndex));
						}
					});

				}

				ImageView lockerIcon = ((ImageView) contentView
						.findViewById(R.id.locker_icon));
				lockerIcon
						.setImageResource(isUp ? R.drawable.ibeacon_locker
								: R.drawable.ibeacon_locker_close);

				TextView communicationStatus = ((TextView) contentView
						.findViewById(R.id.communicationStatus));
				ImageView communicationStatus_icon = ((ImageView) contentView
						.findViewById(R.id.communicationStatus_icon));
				// The low-signal icon and disconnected text appear only when both flags are false.
				// Example: isFullPower false, isUp true gives the high-signal icon and normal
				// text.
				communicationStatus_icon.setImageResource(!isFullPower && !isUp ? R.drawable.ibeacon_locker_main_rssil
						: R.drawable.ibeacon_locker_main_rssih);
				communicationStatus.setText(!isFullPower && !isUp ? "连接断开"
						: "通信正常");
				TextView powerStatus = ((TextView) contentView
						.findViewById(R.id.powerStatus));
				ImageView powerStatus_icon = ((ImageView) contentView
						.findViewById(R.id.powerStatus_icon));
				powerStatus_icon.setImageResource(isFullPower ? R.drawable.full_power
						: R.drawable.poor_power);
				powerStatus.setText(isFullPower ? "电量满格" : "电量不足");
				// The charging advice appears only for status 3 with low power; otherwise the tip
				// is hidden again.
				if (lock.getStatus() == 3 && !isFullPower) {
					commonTipsTv.setVisibility(View.VISIBLE);
					commonTipsTv.setText("本次使用完成后请立即充电，建议充电时间10小时");
				}else{
					commonTipsTv.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Runs findContacts with the view's context and stores the result in contacts.
	 */
	class GetContacts extends Thread {
		public void run() {
			contacts = ToolsUtils.findContacts(getContext());
		}
	}

	/**
	 * Scans contacts in order for an exact match on the "phone" value and returns the first
	 * match's "name". Example: with one entry phone "100", name "A", input "100" gives "A" and
	 * "101" gives "101".
	 */
	private String getRealNameByPhone(String phoneNum) {
		String name = phoneNum;
		if (contacts == null || contacts.size() == 0) {
			return name;
		}
		Iterator<HashMap<String, String>> iterator = contacts.iterator();
		Map<String, String> item;
		while (iterator.hasNext()) {
			item = iterator.next();
			String phone = item.get("phone").toString();
			if (phone.equals(phoneNum)) {
				name = item.get("name").toString();
				break;
			}
		}
		return name;
	}

	/**
	 * getItemPosition is not overridden, so existing pages keep their views; the call mainly lets
	 * the pager pick up a changed count. The flags are passed to updateLockerViews in its own
	 * order: power first, then up.
	 */
	public void notifyDataChanged(boolean isUp,
			boolean isPowerFull) {
		if (adapter != null)
			adapter.notifyDataSetChanged();
		updateLockerViews(isPowerFull, isUp);
	}



	/**
	 * Called from onPageScrollStateChanged with the newly selected lock and its index.
	 */
	public interface ItemLockInfoInterface {
		void OnSelected(LockerInfo lockInfo, int position);
	}
}
