package com.wellevex.bokexia.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.wellevex.bokexia.view.ActionSheetDialog;
import com.wellevex.bokexia.view.AlertDialog;
import com.wellevex.bokexia.view.CustomProgressDialog;

/**
 * Every helper builds and shows its dialog at once, so callers need not call show().
 */
public class DialogUtils {

	/**
	 * 获取自定义的进度框
	 * 
	 * @param msg
	 * @param context
	 */
	public static CustomProgressDialog getCustomDialog(String msg,
			Context context) {
		// Returned already showing and not closable with the back key. The caller must dismiss it.
		CustomProgressDialog dialog = new CustomProgressDialog(context, msg);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	/**
	 * Returned already showing, and the caller must dismiss it.
	 */
	public static CustomProgressDialog getCustomDialog(String msg,
			Context context, boolean cancelable) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, msg,
				cancelable);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	/**
	 * 获取图片选取的ActionSheet
	 * 
	 * @param context
	 * @param l
	 */
	public static void showPicActionSheet(Context context,
			ActionSheetDialog.OnSheetItemClickListener l) {
		// Tapping outside the sheet closes it.
		new ActionSheetDialog(context).builder().setCanceledOnTouchOutside(true)
				.addItems("立即拍照", "从手机相册选择").setItemClickListener(l).show();
	}

	/**
	 * 获取性别选取的ActionSheet
	 * 
	 * @param context
	 * @param l
	 */
	public static void showSexSheet(Context context, ActionSheetDialog.OnSheetItemClickListener l) {
		new ActionSheetDialog(context).builder().setCanceledOnTouchOutside(true)
				.addItems("男", "女").setItemClickListener(l).show();
	}

	/**
	 * 显示ActionSheet,自定义
	 * 
	 * @param context
	 * @param items
	 * @param l
	 */
	public static void showActionSheet(Context context, String[] items,
			ActionSheetDialog.OnSheetItemClickListener l) {
		new ActionSheetDialog(context).builder().setCanceledOnTouchOutside(true)
				.addItems(items).setItemClickListener(l).show();
	}

	/**
	 * 显示对话框，只有确认和取消的按钮,自定义标题
	 * 
	 * @param context
	 * @param title
	 * @param listener
	 */
	public static void showTitleDialog(Context context, String title,
			View.OnClickListener listener) {
		// The cancel button gets no listener here.
		new AlertDialog(context).builder().setTitle(title)
				.setPositiveButton("确认", listener)
				.setNegativeButton("取消").show();
	}

	/**
	 * 显示对话框，只有确认和取消的按钮
	 * 
	 * @param context
	 * @param msg
	 * @param listener
	 */
	public static void showMsgDialog(Context context, String msg,
			View.OnClickListener listener) {
		// The text goes in the message area. showTitleDialog puts it in the title instead.
		new AlertDialog(context).builder().setMsg(msg)
				.setPositiveButton("确认", listener)
				.setNegativeButton("取消").show();
	}

	/**
	 * 显示对话框，只有确认和取消的按钮 可自定义是否消失false
	 * 
	 * @param context
	 * @param msg
	 * @param listener
	 * @param cancelable
	 */
	public static void showMsgDialog(Context context, String msg,
			View.OnClickListener listener, boolean cancelable) {
		new AlertDialog(context).builder().setMsg(msg)
				.setPositiveButton("确认", listener)
				.setNegativeButton("取消").setCancelable(cancelable).show();
	}

	/**
	 * 显示对话框，包含两个按钮
	 * 
	 * @param context
	 * @param msg
	 * @param OptName
	 * @param listener
	 */
	public static void showMsgDialog(Context context, String msg,
			String OptName, View.OnClickListener listener) {
		// In this four-argument form the first string is the message.
		new AlertDialog(context).builder().setMsg(msg)
				.setPositiveButton(OptName, listener)
				.setNegativeButton("取消").show();
	}

	/**
	 * 显示对话框，左显示、包含两个按钮
	 * 
	 * @param context
	 * @param msg
	 * @param OptName
	 * @param listener
	 */
	public static void showLeftMsgDialog(Context context, String msg,
			String OptName, View.OnClickListener listener) {
		// Gravity.LEFT aligns the message text to the left.
		new AlertDialog(context).builder().setMsg(msg, Gravity.LEFT)
				.setPositiveButton(OptName, listener)
				.setNegativeButton("取消").show();
	}

	/**
	 * 显示对话框带标题，包含两个按钮
	 * 
	 * @param context
	 * @param title
	 * @param msg
	 * @param OptName
	 * @param listener
	 */
	public static void showMsgDialog(Context context, String title,
			String msg, String OptName, View.OnClickListener listener) {
		// The title comes before msg here, unlike the four-argument overload where the first
		// string is msg.
		new AlertDialog(context).builder().setTitle(title).setMsg(msg)
				.setPositiveButton(OptName, listener)
				.setNegativeButton("取消").show();
	}

	/**
	 * 显示对话框，两个按钮均可设置监听
	 * 
	 * @param context
	 * @param msg
	 * @param optName
	 */
	public static void showMsgDialog(Context context, String msg,
			String optName, View.OnClickListener lefbtn, View.OnClickListener rightBtn) {
		// lefbtn is bound to the confirm button and rightBtn to the cancel button.
		new AlertDialog(context).builder().setMsg(msg)
				.setPositiveButton(optName, lefbtn)
				.setNegativeButton("取消", rightBtn).show();
	}

	/**
	 * 显示对话框，两个按钮均可设置监听，可选择是否消失
	 * 
	 * @param context
	 * @param msg
	 * @param optName
	 */
	public static void showMsgDialog(Context context, String msg,
			String optName, View.OnClickListener lefbtn, View.OnClickListener rightBtn,
			boolean cancelable) {
		new AlertDialog(context).builder().setMsg(msg)
				.setPositiveButton(optName, lefbtn)
				.setNegativeButton("取消", rightBtn).setCancelable(cancelable).show();
	}

	/**
	 * 显示确定对话框
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showConfirmDialog(Context context, String msg) {
		// A single confirm button with no listener.
		new AlertDialog(context).builder().setMsg(msg)
				.setPositiveButton("确认").show();
	}

	/**
	 * 显示确定对话框,自定义标题和自定义按钮名称
	 * 
	 * @param context
	 * @param title
	 * @param msg
	 * @param optName
	 */
	public static void showConfirmDialog(Context context, String title,
			String msg, String optName) {
		new AlertDialog(context).builder().setTitle(title).setMsg(msg)
				.setPositiveButton(optName).show();
	}

	/**
	 * 显示确定对话框，可选择是否消失
	 * 
	 * @param context
	 * @param msg
	 * @param listener
	 * @param cancelable
	 */
	public static void showConfirmDialog(Context context, String msg,
			View.OnClickListener listener, boolean cancelable) {
		new AlertDialog(context).builder().setMsg(msg)
				.setPositiveButton("确认", listener).setCancelable(cancelable)
				.show();
	}

	/**
	 * 显示确定对话框
	 * 
	 * @param context
	 * @param msg
	 * @param cancelable
	 */
	public static void showConfirmDialog(Context context, String msg,
			boolean cancelable) {
		new AlertDialog(context).builder().setMsg(msg)
				.setPositiveButton("确认").setCancelable(cancelable).show();
	}

	/**
	 * 显示左显示、确定对话框
	 * 
	 * @param context
	 * @param title
	 * @param msg
	 * @param optName
	 * @param cancelable
	 */
	public static void showLeftConfirmDialog(Context context, String title,
			String msg, String optName, boolean cancelable) {
		new AlertDialog(context).builder().setTitle(title)
				.setMsg(msg, Gravity.LEFT).setPositiveButton(optName)
				.setCancelable(cancelable).show();
	}
}
