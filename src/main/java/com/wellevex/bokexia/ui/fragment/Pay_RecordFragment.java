/*
 * Shows a paged list of order records for one record type, taken from the "state" argument, in an
 * XListView with a progress panel that doubles as a tap-to-retry button. Each load calls
 * startRefresh (for a full reload) and getRecords, which asks NA_OrdersGetorderlogsApi for ten
 * records. The reply comes back on the handler either as REQUEST_CODE_PAYMENT_CACHE_LIST with a
 * list or as -1 with an error text. isRefresh, set before each request, decides whether the reply
 * replaces or extends recordList and whether an empty or failed reply takes over the screen.
 */
package com.wellevex.bokexia.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_OrdersGetorderlogsApi;
import com.wellevex.bokexia.model.RecordForConsumptionModel;
import com.wellevex.bokexia.ui.adapter.AccountRecordAdapter;
import com.wellevex.bokexia.utils.NetWorkUtils;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class Pay_RecordFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {
	public static final int TYPE_CONSUMPTION = 1;
	public static final int TYPE_BACKFEE = 2;

	/**
	 * 获取充值，消费记录列表
	 */
	private List<RecordForConsumptionModel> recordList = new ArrayList<RecordForConsumptionModel>();
	/**
	 * Holds the state as a string and is rewritten before every request.
	 */
	private String status = "0";
	/**
	 * Paging cursor: the order number of the last record received. startRefresh clears it, and
	 * getRecords sends it on later requests.
	 */
	private String minOrderNo = "";
	private int state;

	private LinearLayout LinearLayoutProgressBar;
	private XListView listView;
	private AccountRecordAdapter adapter;

	private Animation animation;
	private ImageView refreshIcon;
	private NA_OrdersGetorderlogsApi paymentCacheListApi;
	private final int REQUEST_CODE_PAYMENT_CACHE_LIST = 2;

	private TextView tvwmsg;

	/**
	 * True for the first load and for pull or tap refreshes, false for load-more; handler replies
	 * read it to choose between replacing and appending.
	 */
	private boolean isRefresh = true;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Replies that arrive after the fragment has left its activity are dropped, so no view
			// or toast is touched then.
			if (getActivity() != null) {
				switch (msg.what) {
				// obj carries the error text. The toast always shows, but the panel only replaces
				// the list during a refresh, so a failed load-more keeps the rows already shown.
				case -1:
					ToastUtils.showWithShortTime(msg.obj.toString(), getActivity());
					if (isRefresh) {
						loadFalse(msg.obj.toString());
					}
					// Both stop calls run because either the refresh or the load-more indicator
					// may be the one spinning.
					listView.stopRefresh();
					listView.stopLoadMore();
					break;
				case REQUEST_CODE_PAYMENT_CACHE_LIST:
					handlePaymentCacheListResult(msg);
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * 创建实例；state 放在参数里，系统重建时随之恢复
	 */
	public static Pay_RecordFragment newInstance(int state) {
		Pay_RecordFragment fragment = new Pay_RecordFragment();
		Bundle args = new Bundle();
		args.putInt("state", state);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reading state from the arguments on every view creation keeps the record type when the
		// fragment is rebuilt.
		state = getArguments().getInt("state");
		View contentView = View.inflate(getActivity(), R.layout.fragment_account_record, null);

		findViews(contentView);

		initData();
		return contentView;
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	private void findViews(View contentView) {
		listView = (XListView) contentView.findViewById(R.id.listview);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setSelector(R.drawable.bg_list_item);
		if (adapter != null) { // a view made again for this fragment
			listView.setAdapter(adapter);
		}

		LinearLayoutProgressBar = (LinearLayout) contentView.findViewById(R.id.LinearLayoutProgressBar);
		tvwmsg = (TextView) contentView.findViewById(R.id.tvwmsg);
		refreshIcon = (ImageView) contentView.findViewById(R.id.refreshIcon);

		// Tapping the panel goes through onClick to refresh, which is how the user retries after
		// an error or empty result.
		LinearLayoutProgressBar.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		startRefresh();
		getRecords();
	}

	/**
	 * 刷新更新，一切从头开始
	 */
	private void refresh() {
		startRefresh();
		getRecords();
	}

	/**
	 * 刷新开始，更新查询条件
	 */
	private void startRefresh() {
		isRefresh = true;
		minOrderNo = "";
		LinearLayoutProgressBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);

		// The rotate animation is loaded once and reused; the linear interpolator keeps the spin
		// at constant speed.
		if (animation == null) {
			animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_anim);
			LinearInterpolator lin = new LinearInterpolator();
			animation.setInterpolator(lin);
		}
		tvwmsg.setText("刷新中……");
		refreshIcon.startAnimation(animation);
	}

	/**
	 * 加载更多，需传查询条件参数
	 */
	private void loadMore() {
		// minOrderNo is left as is, so the next request continues after the last record already
		// received.
		isRefresh = false;
		getRecords();
	}

	private void getRecords() {
		// 按照状态获取记录
		if (!NetWorkUtils.isNetworkConnected(getActivity())) {
			loadFalse("网络连接异常");
		} else {
			status = state + "";
			// For state 0 the cursor is always sent empty; for other states minOrderNo is passed.
			// The page size is fixed at "10".
			String min = status.equals("0") ? "" : minOrderNo;
			// Created lazily once and reused, bound to this fragment's handler so results return
			// as messages.
			if (paymentCacheListApi == null) {
				paymentCacheListApi = new NA_OrdersGetorderlogsApi(handler, getActivity().getApplication());
			}
			paymentCacheListApi.getRecordS(state + "", min, "10", REQUEST_CODE_PAYMENT_CACHE_LIST);
		}
	}

	private void handlePaymentCacheListResult(Message msg) {
		// obj is cast unchecked; a null or empty list is handled just below.
		List<RecordForConsumptionModel> list = (List<RecordForConsumptionModel>) msg.obj;
		// An empty reply on refresh shows "no data, tap to refresh" on the panel; on load-more it
		// means the last page, so only a toast appears and the list stays.
		if (list == null || list.size() == 0) {
			if (isRefresh) {
				loadFalse("暂无数据，点击刷新");
			} else {
				ToastUtils.showWithShortTime("最后一页，没有更多数据喔^_^", getActivity());
			}
			listView.stopRefresh();
			listView.stopLoadMore();
			return;
		}

		// A refresh replaces the rows, while a load-more appends to them.
		if (isRefresh) {
			recordList.clear();
		}
		recordList.addAll(list);
		// The last record of this page becomes the cursor for the next load-more.
		minOrderNo = list.get(list.size() - 1).getOrderno();
		updateViews(recordList);
	}

	/**
	 * Stops the spinner and puts msg on the panel in place of the list; the panel stays tappable
	 * for a retry.
	 */
	private void loadFalse(String msg) {
		LinearLayoutProgressBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		refreshIcon.clearAnimation();
		tvwmsg.setText(msg);
	}

	private void updateViews(List<RecordForConsumptionModel> list) {
		// Counts the whole accumulated list. For example, a first page of 5 records hides the
		// footer, while 10 records show it.
		if (list.size() < 8) {
			listView.hideFooter();
		} else {
			listView.showFooter();
		}

		// The adapter is made on the first data and reused afterwards; later pages only notify a
		// change after recordList is updated.
		if (adapter == null) {
			adapter = new AccountRecordAdapter(getActivity(), list);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// Swaps the panel back for the list and ends both XListView indicators.
		stopRefresh();
	}

	/**
	 * 刷新停止
	 */
	private void stopRefresh() {
		listView.setVisibility(View.VISIBLE);
		LinearLayoutProgressBar.setVisibility(View.GONE);

		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.LinearLayoutProgressBar) {
			refresh();
		}
	}

	@Override
	public void onRefresh(XListView v) {
		refresh();
	}

	@Override
	public void onLoadMore(XListView v) {
		loadMore();
	}

}
