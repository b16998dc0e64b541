/*
 * Shows locally stored messages for the logged-in account one page at a time: type '0' rows or all
 * other types, chosen by the type argument. refresh resets to page 1, marks every message viewed,
 * queries LitePal and passes the rows to updateViews; loadMore queries the next page and appends.
 * messages and checkList are parallel lists shared by reference with LoadMessageListAdapter, so
 * each change keeps them the same length. Selection mode is entered through the select-all box or
 * handler message 0 and left through clearOptStatus. A broadcast receiver registered between
 * onStart and onStop triggers a fresh refresh.
 */
package com.wellevex.bokexia.message;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.Account;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class MessageListFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener {
	/**
	 * TYPE_SYS_INFOS selects rows whose type is '0'; any other value selects rows whose type is
	 * not '0'.
	 */
	public static final int TYPE_SYS_INFOS = 0;
	public static final int TYPE_USER_INFOS = 1;
	private List<UserMessage> messages;
	/**
	 * Holds one flag per entry in messages at the same index; the adapter reads both lists by
	 * position.
	 */
	private List<Boolean> checkList = new ArrayList<Boolean>();
	private boolean selectFlag = false;
	private int type = TYPE_SYS_INFOS;
	/**
	 * True while a load starts from page 1 and replaces the list; false for loadMore, which
	 * appends.
	 */
	private boolean isRefresh = true;
	private Animation animation = null;
	/**
	 * The page number is 1-based and the query offset is (page - 1) * pageSize, so page 3 with
	 * size 5 skips 10 rows.
	 */
	private int page = 1;
	private int pageSize = 5;
	private LoadMessageListAdapter adapter;
	private TextView tvwmsg;
	private XListView listMsg;
	private LinearLayout LinearLayoutProgressBar;
	private RelativeLayout msgLayout;
	private LinearLayout optLayout;
	private CheckBox cbMsg;
	private Button btnDelete;
	private ImageView refreshIcon;
	private Account user;

	public static MessageListFragment newInstance(int type) {
		MessageListFragment fragment = new MessageListFragment();
		// Kept in the arguments, which a fragment recreated from saved state gets back.
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments set by newInstance; without them getArguments returns null.
		type = getArguments().getInt("type");
		// The account is read once here, and every query later calls getPrivatekey on it.
		user = ((App) getActivity().getApplication()).getAccount();
		messages = new ArrayList<UserMessage>();
		// These lists are created before onCreateView, where the adapter is built around the same
		// objects.
		checkList = new ArrayList<Boolean>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.message_activity_list, null);

		tvwmsg = (TextView) contentView.findViewById(R.id.tvwmsg);
		listMsg = (XListView) contentView.findViewById(R.id.messageList);
		LinearLayoutProgressBar = (LinearLayout) contentView.findViewById(R.id.LinearLayoutProgressBar);

		msgLayout = (RelativeLayout) contentView.findViewById(R.id.message_layout);
		optLayout = (LinearLayout) contentView.findViewById(R.id.messageOpt_layout);

		cbMsg = (CheckBox) contentView.findViewById(R.id.opt_all);
		cbMsg.setOnCheckedChangeListener(selectAllItemListener);

		btnDelete = (Button) contentView.findViewById(R.id.opt_delete);
		btnDelete.setOnClickListener(this);

		LinearLayoutProgressBar.setOnClickListener(this);

		listMsg.setPullLoadEnable(true);
		listMsg.setPullRefreshEnable(true);
		listMsg.setSelector(R.drawable.bg_list_item);
		listMsg.setXListViewListener(this);

		refreshIcon = (ImageView) contentView.findViewById(R.id.refreshIcon);

		// Runs only after all views are found, because startRefresh and updateViews touch them.
		refresh();

		return contentView;
	}

	/**
	 * Refills checkList in place, the same object the adapter holds, with one value per message
	 * and enters selection mode. With no messages the flags are only cleared and the mode stays
	 * unchanged; the adapter is used only when messages is non-empty, which happens only after
	 * updateViews has created it.
	 */
	public void resetCheckList(boolean isChecked) {
		checkList.clear();

		if (messages != null && messages.size() != 0) {
			for (int i = 0; i < messages.size(); i++) {
				checkList.add(isChecked);
			}
			selectFlag = true;
			adapter.notify(checkList, selectFlag);

			optLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Listens for the same action that MessageThread broadcasts after saving new messages.
		IntentFilter filter = new IntentFilter("com.wellevex.bokexia.newmessage");
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onStop() {
		super.onStop();

		getActivity().unregisterReceiver(receiver);
	}

	private void refresh() {
		startRefresh();

		// Marks every stored message as viewed, across all users and types, before the query runs.
		updateMessageReadStatus();

		// The ordering and paging are appended into the where text. For example, type 1, page 1
		// and size 5 give "type<>'0' and show=1 and userid=<key> order by time desc limit 5 offset
		// 0".
		String where = "type" + (type == TYPE_SYS_INFOS ? "=" : "<>") + "'0' and show=1 and userid=" + user.getPrivatekey() + " order by time desc limit " + pageSize + " offset "
				+ ((page - 1) * pageSize);

		List<UserMessage> messagesTemp = DataSupport.where(where).find(UserMessage.class);

		updateViews(messagesTemp);
	}

	private void loadMore() {
		// The page is advanced before the query, and an empty result leaves it advanced.
		page++;
		isRefresh = false;
		String where = "type" + (type == TYPE_SYS_INFOS ? "=" : "<>") + "'0' and show=1 and userid=" + user.getPrivatekey() + " order by time desc limit " + pageSize + " offset "
				+ ((page - 1) * pageSize);
		List<UserMessage> messagesTemp = DataSupport.where(where).find(UserMessage.class);

		updateViews(messagesTemp);
	}

	/**
	 * Shows the progress panel, hides the list and spins the refresh icon; the animation is loaded
	 * once and then reused.
	 */
	private void startRefresh() {
		page = 1;
		isRefresh = true;

		LinearLayoutProgressBar.setVisibility(View.VISIBLE);
		msgLayout.setVisibility(View.GONE);
		if (animation == null) {
			animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_anim);
			LinearInterpolator lin = new LinearInterpolator();
			animation.setInterpolator(lin);
		}
		tvwmsg.setText("刷新中……");
		refreshIcon.startAnimation(animation);
	}

	private void updateMessageReadStatus() {
		ContentValues cv = new ContentValues();
		cv.put("viewed", 1);
		DataSupport.updateAll(UserMessage.class, cv);
	}

	private void updateViews(List<UserMessage> datas) {

		// An empty first page shows the clickable empty prompt; an empty later page only shows a
		// toast and keeps the current list.
		if (datas == null || datas.size() == 0) {
			if (isRefresh) {
				loadFalse("暂无消息，点击刷新");
			} else {
				ToastUtils.showWithShortTime("最后一页，没有更多数据喔^_^", getActivity());
			}
			stopRefreshIsEmpty();
			return;
		}

		if (isRefresh) {
			messages.clear();
			checkList.clear();
		}

		if (datas != null && datas.size() != 0) {
			messages.addAll(datas);
			// One false for each message added, so checkList stays as long as messages.
			for (int i = 0; i < datas.size(); i++) {
				checkList.add(false);
			}
		}

		if (messages != null && messages.size() != 0) {
			// Compares the total count, not this page's count, so 3 messages with size 5 hide the
			// load-more footer while 5 or more show it.
			if (messages.size() < pageSize) {
				listMsg.hideFooter();
			} else {
				listMsg.showFooter();
			}

			// The adapter is created once around the shared lists; later loads only notify it.
			if (adapter == null) {
				adapter = new LoadMessageListAdapter(getActivity(), messages, checkList, selectFlag);
				listMsg.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			stopRefreshNotEmpty();
		} else {
			loadFalse("暂无消息，点击刷新");
			stopRefreshIsEmpty();
		}
	}

	private void stopRefreshNotEmpty() {
		msgLayout.setVisibility(View.VISIBLE);
		LinearLayoutProgressBar.setVisibility(View.GONE);

		listMsg.stopRefresh();
		listMsg.stopLoadMore();
	}

	private void stopRefreshIsEmpty() {
		listMsg.stopRefresh();
		listMsg.stopLoadMore();
	}

	/**
	 * After 1000 ms stops the spinner and shows the text. The panel stays visible, and tapping it
	 * runs refresh again through onClick.
	 */
	private void loadFalse(final String text) {
		LinearLayoutProgressBar.setVisibility(View.VISIBLE);
		msgLayout.setVisibility(View.GONE);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshIcon.clearAnimation();
				tvwmsg.setText(text);
			}
		}, 1000);
	}

	@Override
	public void onRefresh(XListView xListView) {
		refresh();
	}

	@Override
	public void onLoadMore(XListView xListView) {
		loadMore();
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.LinearLayoutProgressBar) {
			refresh();
		}

		if (view.getId() == R.id.opt_delete) {
			multiDelete();
		}

	}

	private CompoundButton.OnCheckedChangeListener selectAllItemListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			resetCheckList(isChecked);
		}
	};

	private void multiDelete() {
		if (checkList != null || checkList.size() != 0) {
			UserMessage temp;
			// When a checked row is removed from both lists, i is decremented so the row that
			// shifted into index i is checked next. For example, flags [true, true, false] remove
			// index 0 twice and then stop at false.
			for (int i = 0; i < checkList.size(); i++) {
				if (checkList.get(i)) {
					temp = messages.remove(i);
					temp.setShow(0);
					// LitePal's update leaves out fields at their default value unless named here.
					temp.setToDefault("show");
					temp.update(temp.getId());
					checkList.remove(i);
					i--;
				}
			}

			// Resets all flags, leaves selection mode and makes the adapter redraw.
			clearOptStatus();
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	/**
	 * Returns true only when selection mode was on and has now been left.
	 */
	public boolean clearOptStatus() {
		boolean flag = false;

		if (selectFlag) {
			checkList.clear();
			for (int i = 0; i < messages.size(); i++) {
				checkList.add(false);
			}
			selectFlag = false;
			optLayout.setVisibility(View.GONE);
			adapter.notify(checkList, selectFlag);

			flag = true;
		}
		return flag;
	}

	/**
	 * Lets other code post message 0 to toggle selection mode.
	 */
	public Handler getHandler() {
		return handler;
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Message 0 toggles selection mode: when it is on, clearOptStatus leaves it and
				// returns true; when it is off, resetCheckList(false) enters it with every box
				// unchecked.
				if (selectFlag) {
					if (clearOptStatus())
						return;
				}

				resetCheckList(selectFlag);
				break;

			default:
				break;
			}
		}
	};

}
