/*
 * Wraps the device's Bluetooth LE adapter to run timed scans and report each newly seen device,
 * once per scan, to a registered IBLE listener. The constructor obtains the adapter and a Handler.
 * setRFstarBLEManagerListener must be called before startScanBluetoothDevice, because a scan calls
 * the listener on start, on each new device and on stop. Starting a scan resets the device list
 * and schedules stopScanBluetoothDevice after SCAN_TIME. The isScanning flag lets the stop path
 * run only once per scan.
 */
package com.wellevex.bokexia.blelock.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.wellevex.bokexia.common.App;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class BleManager {
	private static final String TAG = "AppManager";
	/**
	 * Static, so a later instance's constructor replaces the adapter that every instance uses.
	 */
	public static BluetoothAdapter bleAdapter = null;
	private final static int REQUEST_CODE = 1;
	private Context context = null;
	public CubicBLEDevice cubicBLEDevice = null;
	private Handler handler = null;
	/**
	 * Milliseconds; a scan is stopped automatically 10 s after it starts.
	 */
	private static int SCAN_TIME = 10000;
	// ......................................................扫瞄蓝牙
	private boolean isScanning = false;
	private ArrayList<BluetoothDevice> scanBlueDeviceArray = new ArrayList<BluetoothDevice>();






	// 扫瞄蓝牙
	private BluetoothAdapter.LeScanCallback bleScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			Log.i(TAG, "扫描到设备..." + device.getAddress());
			Log.i(TAG, "onLeScan...run()");

			// BluetoothDevice equality compares addresses, so repeated advertisements from one
			// device reach the listener only on the first sighting in a scan.
			if (!scanBlueDeviceArray.contains(device)) {
				Log.i(TAG, "!!!!!!!scanBlueDeviceArray.contains(device)");
				scanBlueDeviceArray.add(device);
				listener.RFstarBLEManageListener(device, rssi, scanRecord);
			} else {
				Log.i(TAG, "scanBlueDeviceArray.contains(device)...." + device.getAddress());

			}

		}
	};

	protected IBLE listener = null;

	/**
	 * 有不支持ble的设备的处理
	 * 
	 * @param context
	 * @param app
	 */
	public BleManager(Context context, App app) {
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(context, "不包含蓝牙4.0的标准Jar包", Toast.LENGTH_SHORT).show();
		} else {
			this.handler = new Handler();
			this.context = context;
			bleAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
			if (bleAdapter == null) {
				Toast.makeText(context, "不支持BLE蓝牙4.0", Toast.LENGTH_SHORT).show();
			}
		}
	}



	public ArrayList<BluetoothDevice> getScanBluetoothDevices() {
		return scanBlueDeviceArray;
	}

	/**
	 * 判断蓝牙设备的状态
	 * 
	 * @param activity
	 * @return true 开启 ， false 关闭
	 */
	public boolean isEnabled(FragmentActivity activity) {
		if (bleAdapter.isEnabled()) {
			return true;
		}
		return false;
	}

	/**
	 * 扫瞄蓝牙设备时，拒绝打开蓝牙时处理
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onRequestResult(int requestCode, int resultCode, Intent data) {
		// Only a cancelled result for REQUEST_CODE 1 finishes the app; context must then be an
		// Activity, or the cast throws.
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_CANCELED) {
			// 点击取消按钮退出app
			((Activity) context).finish();
		}

	}



	/**
	 * 注册连接监听
	 * 
	 * @param listener
	 */
	public void setRFstarBLEManagerListener(IBLE listener) {
		this.listener = listener;

	}



	/**
	 * 扫瞄周围蓝牙设备
	 */
	public void startScanBluetoothDevice() {
		if (scanBlueDeviceArray != null) {
			scanBlueDeviceArray = null;
		}
		// A fresh list per scan means devices from an earlier scan are reported again, while a
		// list already returned by getScanBluetoothDevices stays unchanged.
		scanBlueDeviceArray = new ArrayList<BluetoothDevice>();
		this.handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				BleManager.this.stopScanBluetoothDevice();
			}

		}, SCAN_TIME);

		isScanning = true;
		bleAdapter.startLeScan(bleScanCallback);
		listener.RFstarBLEManageStartScan();
	}

	/**
	 * 停止扫瞄
	 */
	public void stopScanBluetoothDevice() {
		// A manual stop followed by the delayed 10 s stop calls stopLeScan and the listener only
		// once.
		if (isScanning) {
			isScanning = false;
			bleAdapter.stopLeScan(bleScanCallback);
			listener.RFstarBLEManageStopScan();
		}
	}

}
