/*
 * Runs a background loop that, every 10 seconds while the network is connected and the app reports
 * a login, asks the private and public notification APIs for messages. The APIs reply through
 * handler with request codes 2 and 3. A non-empty reply is stamped with the current account's key,
 * saved with LitePal, announced with the newmessage broadcast that MessageListFragment listens
 * for, and shown as a notification. sendFirstMessage seeds one welcome message of type "0" when
 * none is stored.
 */
package com.wellevex.bokexia.message;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_PrivateNotificationApi;
import com.wellevex.bokexia.api.NA_PublicNotificationApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.Account;
import com.wellevex.bokexia.ui.activity.message.MessageActivity;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.NetWorkUtils;
import com.wellevex.bokexia.utils.Timehelper;

import java.util.List;

import org.litepal.crud.DataSupport;

public class MessageThread extends Thread {
	private boolean start = true;

	private Context context;

	private NA_PrivateNotificationApi privateNotificationApi;
	private NA_PublicNotificationApi publicNotificationApi;

	/**
	 * The pause between polling rounds, in milliseconds.
	 */
	private final int WAIT = 10 * 1000;

	private final int REQUEST_CODE_GET_USER_MESSAGES = 2;
	private final int REQUEST_CODE_GET_SYS_MESSAGES = 3;

	private static final int notifiId = 11;

	public MessageThread(Context context) {
		this.context = context;

		// Field initializers run before the constructor body, so handler is already set when it is
		// passed to the APIs.
		privateNotificationApi = new NA_PrivateNotificationApi(handler, (Application) context.getApplicationContext());
		publicNotificationApi = new NA_PublicNotificationApi(handler, (Application) context.getApplicationContext());
	}

	@Override
	public void run() {
		// Each round polls and then sleeps; an interrupt is only logged, and the loop continues.
		while (start) {
			refresh();

			try {
				sleep(WAIT);
			} catch (InterruptedException e) {
				AppLog.e(e.getMessage());
			}
		}
	}

	private void refresh() {
		if (NetWorkUtils.isNetworkConnected(context) && App.getInstance().isLogin()) {
			privateNotificationApi.getMessage(REQUEST_CODE_GET_USER_MESSAGES);
			publicNotificationApi.getMessage(REQUEST_CODE_GET_SYS_MESSAGES);
		}
	}

	/**
	 * A Handler built without a Looper binds to the thread that constructs MessageThread, so
	 * handleMessage runs there and not on this thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REQUEST_CODE_GET_USER_MESSAGES:
			case REQUEST_CODE_GET_SYS_MESSAGES:
				List<UserMessage> messages = (List<UserMessage>) msg.obj;
				if (messages == null || messages.size() == 0)
					return;
				saveMessageAndSendBroadCast(messages);
				break;
			}
		}
	};

	private void saveMessageAndSendBroadCast(List<UserMessage> messages) {
		Account user = ((App) context.getApplicationContext()).getAccount();
		for (UserMessage item : messages) {
			// Each message gets the account key as userid, which is the value
			// MessageListFragment's query filters on.
			item.setUserid(Integer.parseInt(user.getPrivatekey()));
		}
		DataSupport.saveAll(messages);

		// The broadcast goes out after the save, so a refresh triggered by it finds the new rows.
		context.sendBroadcast(new Intent("com.wellevex.bokexia.newmessage"));

		notifyNewMessage(messages);
	}

	private void notifyNewMessage(List<UserMessage> messages) {
		CharSequence contentTitle;
		CharSequence content;
		CharSequence tickerStr;
		// More than one message gives a count summary; exactly one message shows its own title and
		// content.
		if (messages.size() > 1) {
			tickerStr = "您有" + String.valueOf(messages.size()) + "条新消息！";
			contentTitle = "e泊温馨提示：";
			content = tickerStr;
		} else {
			UserMessage umessage = messages.get(0);

			contentTitle = umessage.getTitle();
			content = umessage.getContent();
			tickerStr = contentTitle + ":" + content;
		}
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

		int icon = R.drawable.ic_toast;
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerStr, when);

		CharSequence contentText = content; // 消息的具体内容

		Intent notificationIntent = new Intent(context.getApplicationContext(), MessageActivity.class);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Every notification here uses id 1, so a new one replaces the one already shown.
		mNotificationManager.notify(1, notification);
	}

	public static void sendFirstMessage(Context context) {
		Account user = ((App) context.getApplicationContext()).getAccount();
		if (user != null) {
			// Looks for any type "0" row of any user, because the query has no userid filter.
			List<UserMessage> find = DataSupport.where("type=0").find(UserMessage.class);

			if (find == null || find.size() == 0) {
				UserMessage message = new UserMessage();
				message.setSn(184);
				message.setTitle("欢迎使用e泊");
				message.setTime(Timehelper.GetCurrentDateTime());
				message.setContent("热烈欢迎广大用户下载使用e泊，感谢广大用户对e泊的支持。");
				message.setUrl("http://www.parking-app.example/info/20150508093111.htm");
				message.setType("0");
				message.setUserid(Integer.parseInt(user.getPrivatekey()));
				message.saveThrows();
				// Announces the welcome message the same way as polled messages, then shows it as
				// notification id 1.
				context.sendBroadcast(new Intent("com.wellevex.bokexia.newmessage"));

				CharSequence contentTitle = message.getTitle();
				CharSequence content = message.getContent();
				CharSequence tickerStr = contentTitle + ":" + content;
				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

				int icon = R.drawable.ic_toast;
				long when = System.currentTimeMillis();

				Notification notification = new Notification(icon, tickerStr, when);

				CharSequence contentText = content; // 消息的具体内容

				Intent notificationIntent = new Intent(context.getApplicationContext(), MessageActivity.class);

				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

				notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(1, notification); // 通过通知管理器发送通知
			}
		}
	}

}
