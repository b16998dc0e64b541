package com.wellevex.bokexia.blelock.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.wellevex.bokexia.common.App;

/**
 * Callbacks for BLE scan events and broadcast data.
 */
public interface IBLE {
	/**
	 * Interface fields are implicitly static and final, so this is evaluated once when the
	 * interface is initialized.
	 */
	App app = (App) App.getContext();
	/**
	 * 开启扫瞄时
	 */
	public void RFstarBLEManageStartScan();

	/**
	 * 停止扫瞄时
	 */
	public void RFstarBLEManageStopScan();

	/**
	 * 扫瞄返回
	 * 
	 * @param device
	 * @param rssi
	 * @param scanRecord
	 */
	public void RFstarBLEManageListener(BluetoothDevice device, int rssi, byte[] scanRecord);


	/**
	 * 广播发送信息
	 * 
	 * @param context
	 * @param intent
	 * @param action
	 * @param characteristicId
	 */
	public void onReceive(Context context, Intent intent, String action, String characteristicId);


}
