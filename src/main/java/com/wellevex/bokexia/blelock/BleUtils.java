/*
 * Wraps Android Bluetooth adapter checks around a context held at construction: whether the device
 * reports the LE feature, whether the adapter is on, and a background task that switches it on.
 * openBle hands an OpenBleThead to the application object's execute method. That thread reports
 * back through the caller's Handler, tagging its message with the given request code.
 */
package com.wellevex.bokexia.blelock;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.utils.AppLog;

public class BleUtils {
	private Context context ;
	
	public BleUtils(Context context){
		this.context = context ;
		
	}
	

	/**
	 * 打开蓝牙适配器
	 * @param mhandler 回调句柄
	 * @param requestCode 请求代码
	 */
	public void openBle(Handler mhandler,int requestCode){
		// The application context must be the App subclass, or this cast throws.
		App app = (App)context.getApplicationContext();
		app.execute(new OpenBleThead(mhandler,requestCode));
	} 
	
	/**
	 * 检测设备是否支持蓝牙4.0
	 */
	public boolean checkBleHardwareAvailable() {
		boolean fg = false ;
        try
        {
        	// Any exception is swallowed and the result stays false.
        	fg = context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
        }
        catch (Exception e)
        {
        	
        }
		return fg;
    }
	
	/**
	 * Static form of the same check for callers without a BleUtils instance.
	 */
	public static boolean checkBleHardwareAvailable(Context context){
		boolean fg = false ;
        try
        {
        	fg = context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
        }
        catch (Exception e)
        {
        	
        }
		return fg;
	}
	
	/**
	 * 检查手机蓝牙是否开启
	 *
	 */
	public boolean bleEnable()
	{
		final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (!mBluetoothAdapter.isEnabled()) {
			return false;
		} else {
			return true;
		}
	}
	
	
	
	
	/**
	 * 打开蓝牙适配器线程
	 * @ClassName OpenBleThead 
	 * 
	 */
	class OpenBleThead extends Thread{
		private int requestCode;
		private Handler mhandler ;
		public OpenBleThead(Handler mhandler,int requestCode){
			this.requestCode =requestCode ;
			this.mhandler = mhandler ;
		}
		
		public void run(){
			super.run();
			int type  = 0 ;
			try {
				AppLog.i("正在打开蓝牙") ;
				final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();
				// When the adapter is off, it is asked to enable and the thread waits 2000 ms;
				// type then stays 0, the same value an enabled adapter with no bonded devices
				// gives.
				if (!mBluetoothAdapter.isEnabled()) {
					mBluetoothAdapter.enable();
					Thread.sleep(2000);
				}else{
					type = mBluetoothAdapter.getBondedDevices().size();
				}
			} catch (Exception e) {
				System.out.println(e != null? e.getMessage(): "") ;
			}finally{
				// Runs even after an exception, so the handler always gets a message with what set
				// to requestCode and obj set to the boxed type.
				Message msg = mhandler.obtainMessage() ;
				msg.what = requestCode ;
				msg.obj = type ;
				mhandler.sendMessage(msg) ;
			}	
		}
	}

}
