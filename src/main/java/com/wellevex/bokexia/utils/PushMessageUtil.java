/*
 * Turns an incoming Umeng push message into a stored UserMessage row, then tells the UI by
 * broadcast and reacts to two message titles. handleMessage ignores messages without an extra map.
 * Otherwise saveMessageAndSendBroadCast copies the extras into a LitePal record tied to the
 * current account's private key and the message SN. After that, a car exit title resets the saved
 * search mode to 0, and a car entry title asks MapManageService for the map version of the park
 * code in the extras.
 */
package com.wellevex.bokexia.utils;

import android.content.Context;
import android.content.Intent;

import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.message.UserMessage;
import com.wellevex.bokexia.model.Account;
import com.wellevex.bokexia.service.MapManageService;
import com.umeng.message.entity.UMessage;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class PushMessageUtil {
	public static void handleMessage(Context context, UMessage uMessage) {
		Map<String, String> msgMap = uMessage.extra;
		if (msgMap != null) {
			saveMessageAndSendBroadCast(context, uMessage);
			if (uMessage.title.equals("车辆出场")) {
				LocalStorage.setSearchMode(context, 0);
			}
			if (uMessage.title.equals("车辆入场")) {
				String code = msgMap.get("Parkcode");
				MapManageService.getInstance(context).getMapVersion(code);
			}
		}
	}

	private static void saveMessageAndSendBroadCast(Context context,
			UMessage uMessage) {
		Account account = ((App) context.getApplicationContext()).getAccount();
		JSONObject object = new JSONObject(uMessage.extra);
		UserMessage message = new UserMessage();
		message.setSn(object.optInt("SN")); // 消息ID
		// A Type 0 message replaces an earlier stored row with the same user id and SN. optInt
		// gives 0 when Type is missing, so such messages take this path too.
		if (object.optInt("Type") == 0) {
			String where = "userid=" + account.getPrivatekey() + " and "
					+ "sn=" + object.optInt("SN");
			List<UserMessage> list = DataSupport.where(where).find(
					UserMessage.class);
			if (list != null && list.size() > 0) {
				list.get(0).delete(); // 删除无效信息
			}
		}
		message.setTitle(object.optString("Title"));
		message.setTime(object.optString("Time"));
		message.setType(object.optString("Type")); // 消息类型 0 指令消息或提醒 1 通告
													// 2 活动
		message.setUrl(object.optString("Url")); // 通告或活动的链接
		message.setContent(object.optString("Content")); // 其他类型消息内容

		// The private key is parsed as an int here, which matches the userid value that the delete
		// query above compares against.
		message.setUserid(Integer.parseInt(account.getPrivatekey()));
		message.setShow(1);
		message.setViewed(0);
		message.saveThrows();
		context.sendBroadcast(new Intent("com.wellevex.bokexia.newmessage")); // 发送提示有新消息的广播
	}
}
