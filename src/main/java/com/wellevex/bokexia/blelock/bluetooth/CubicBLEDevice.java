/*
 * The constructor registers a receiver for the service's GATT broadcasts and binds
 * RFStarBLEService. Once the binding arrives, the connection callback stores the service and asks
 * it to connect the device. Until then, and until services are discovered, writes and notification
 * changes find no characteristic and only log. getCharacteristic looks up fff1 inside fff0 again
 * on each call. disconnectedDevice undoes the constructor's registration and binding.
 */
package com.wellevex.bokexia.blelock.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

/**
 * The connected parking lock: binds RFStarBLEService and connects the device through it, writes
 * orders to the lock's characteristic fff1 (in service fff0), switches that characteristic's
 * notifications and hands every broadcast of the service to the listener.
 */
@SuppressLint("NewApi")
public class CubicBLEDevice {
	private static final String TAG = "CubicBLEDevice";
	// 车位锁的服务与特征（16位短ID）
	private static final String SERVICE_ID = "fff0";
	private static final String CHARACTERISTIC_ID = "fff1";

	private Context context = null;
	public BluetoothDevice device = null;
	private IBLE listener = null;
	/**
	 * This field stays null until onServiceConnected runs and is null again after a disconnect,
	 * which is why getCharacteristic and disconnectedDevice both check it.
	 */
	private RFStarBLEService bleService = null;

	// 服务绑定后连接设备
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast requires the bound service to return its LocalBinder.
			bleService = ((RFStarBLEService.LocalBinder) service).getService();
			Log.i(TAG, "服务已绑定，连接设备..." + device.getAddress());
			bleService.connect(device);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			bleService = null;
		}
	};

	// 服务发出的广播交给监听者
	private BroadcastReceiver gattReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The characteristic ID extra is read for every action; broadcasts that carry no such
			// extra pass null.
			listener.onReceive(context, intent, action,
					intent.getStringExtra(RFStarBLEService.RFSTAR_CHARACTERISTIC_ID));
		}
	};

	/**
	 * 连接设备
	 * 
	 * @param context
	 * @param device
	 * @param listener 接收服务广播
	 */
	public CubicBLEDevice(Context context, BluetoothDevice device, IBLE listener) {
		this.context = context;
		this.device = device;
		this.listener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(RFStarBLEService.ACTION_GAT_RSSI);
		filter.addAction(RFStarBLEService.ACTION_GATT_CONNECTING);
		filter.addAction(RFStarBLEService.ACTION_GATT_CONNECTED);
		filter.addAction(RFStarBLEService.ACTION_GATT_DISCONNECTED);
		filter.addAction(RFStarBLEService.ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(RFStarBLEService.ACTION_DATA_AVAILABLE);
		filter.addAction(RFStarBLEService.ACTION_READ_ENABLE);
		// The receiver is registered before binding, so broadcasts from the connection started in
		// onServiceConnected already have a receiver.
		context.registerReceiver(gattReceiver, filter);
		context.bindService(new Intent(context, RFStarBLEService.class), serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * 向锁写指令
	 * 
	 * @param value
	 */
	public void writeValue(byte[] value) {
		BluetoothGattCharacteristic characteristic = getCharacteristic();
		if (characteristic == null) {
			Log.i(TAG, "锁的特征未发现，不能写入数据");
			return;
		}
		characteristic.setValue(value);
		// setValue only stores the bytes on the characteristic object; the service's writeValue is
		// what sends them to the lock.
		bleService.writeValue(device, characteristic);
	}

	/**
	 * 开启或关闭锁的notify
	 * 
	 * @param enable
	 */
	public void setNotification(boolean enable) {
		BluetoothGattCharacteristic characteristic = getCharacteristic();
		if (characteristic == null) {
			Log.i(TAG, "锁的特征未发现，不能发送使能数据");
			return;
		}
		bleService.setCharacteristicNotification(device, characteristic, enable);
	}

	/**
	 * 断开连接，解绑服务
	 */
	public void disconnectedDevice() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so this method may run only once per instance.
		context.unregisterReceiver(gattReceiver);
		if (bleService != null) {
			bleService.disconnect(device);
		}
		context.unbindService(serviceConnection);
		// The field is cleared by hand because onServiceDisconnected is not called on a normal
		// unbind.
		bleService = null;
	}

	/**
	 * 在已发现的服务中找锁的特征，服务未绑定或未发现时返回null
	 */
	private BluetoothGattCharacteristic getCharacteristic() {
		if (bleService == null) {
			return null;
		}
		List<BluetoothGattService> services = bleService.getSupportedGattServices(device);
		if (services == null) {
			return null;
		}
		for (BluetoothGattService service : services) {
			// The comparison ignores case, and the first matching characteristic inside the first
			// matching service wins.
			if (SERVICE_ID.equalsIgnoreCase(shortId(service.getUuid().getMostSignificantBits()))) {
				for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
					if (CHARACTERISTIC_ID.equalsIgnoreCase(shortId(characteristic.getUuid().getMostSignificantBits()))) {
						return characteristic;
					}
				}
			}
		}
		return null;
	}

	// 与RFStarBLEService相同的取法：高位的前四个十六进制数
	private static String shortId(long mostSignificantBits) {
		// For the UUID 0000fff0-0000-1000-8000-00805f9b34fb the high bits are 0x0000fff000001000;
		// toHexString drops the leading zeros and gives "fff000001000", so the first four
		// characters are "fff0".
		return Long.toHexString(mostSignificantBits).substring(0, 4);
	}
}
