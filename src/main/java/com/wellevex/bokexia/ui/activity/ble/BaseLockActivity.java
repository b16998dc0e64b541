/*
 * Drives one Bluetooth operation on a parking lock (raise, drop or password auth) from scan
 * through connect, command and reply, and reports progress to a bound OnStatusUpdate listener.
 * bleOp fills in the lock's name and password, then starts a scan through the app object. The scan
 * callback connects to the device whose name matches the lock code, and the read-enable broadcast
 * posts SUCCESS, which builds and sends the command. Replies are parsed by BleLockerProtocol and
 * come back through OnPwdAck or OnLockStatChanged, while timeouts and retries run as delayed
 * messages on two handlers.
 */
package com.wellevex.bokexia.ui.activity.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.wellevex.bokexia.blelock.BleLockerProtocol;
import com.wellevex.bokexia.blelock.bluetooth.IBLE;
import com.wellevex.bokexia.model.LockerInfo;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.utils.AESHelper;
import com.wellevex.bokexia.utils.AppLog;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseLockActivity extends BaseActivity implements IBLE, BleLockerProtocol.BleLockerProHandle{
	/**
	 * Ticks of the 300 ms connecting loop; checkTimeOut fails the operation once count*300 passes
	 * 30000, and bleFailed and closeBle reset it to 0.
	 */
	private int count = 0;
	private final String TAG = "BaseLockActivity";
	/**
	 * unkown also marks a failed or stopped operation, which halts scan retries and disconnect
	 * restarts.
	 */
	public static enum OPER {rise/*升*/,drop/*降*/,unkown/*未知*/,pwdauth/*鉴权*/};
	public static String operType = "";
	public static final int CONNECTING = 0;
	public static final int FAILED = 1;
	public static final int SUCCESS = 2;
	/**
	 * Null until bleOp first runs; sendOrder picks the command from it and bleOrderSending picks
	 * the reported status.
	 */
	private OPER mCurrentOper ;
	private BleLockerProtocol bleLockerProtocol;
	private LockerInfo lock;
	protected static enum METHOD{ble};
	/**
	 * Grows by 1000 per scan retry, one retry every 100 ms, so against MAX_SCANNING of 200000 the
	 * check fails after about 200 retries, roughly 20 seconds; only bleFailed resets it.
	 */
	private int scanningTime = 0;
	private int MAX_SCANNING = 200000;
	protected OnStatusUpdate statusListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bleLockerProtocol = new BleLockerProtocol(this);
	}
	
	/**
	 * 车位锁升降状态接口
	 */
	interface OnStatusUpdate{
		/**
		 * status is 2 while scanning or connecting, 3 with a lock-state reply (only then are the
		 * flags filled in), 4 on failure or close, and 5, 6 or 7 while an auth, rise or drop
		 * command awaits its reply.
		 */
		void onStatusChanged(int status,boolean isUp,boolean isFullPow);
	
	}
	
	/**
	 * Only one listener is kept; a later call replaces it, and null silences all status reports.
	 */
	public void bindListener(OnStatusUpdate listener){
		this.statusListener = listener;
	}
	
	/**
	 * 开启连接
	 */
	private void onScanning(){
		AppLog.i("开始扫描");
		if(statusListener != null){
			statusListener.onStatusChanged(2, false, false);
		}
	}
	
	/**
	 * The lock is kept for the scan name match and the command builders; a null lock is logged and
	 * no operation starts.
	 */
	public void bleOp(OPER oper, LockerInfo lock){
		if(lock == null){
			AppLog.i("BaseLockActivity: lock can't be null");
			return;
		}
		this.lock = lock;
		initLockInfo(lock);
		bleOp(oper);
	}
	
	private void initLockInfo(LockerInfo locker) {
		String lockcode;
		String bindno;
		// Only when name or password is empty, the encrypted string is decrypted to JSON: lockcode
		// becomes the name matched during scanning and bindno the password put in commands. A JSON
		// error is swallowed, leaving both fields as they were.
		if(TextUtils.isEmpty(locker.getM_strLockMac()) || TextUtils.isEmpty(locker.getM_strLockPwd())){
			// 解密出来lockcode ， bindno
			String realKey = "AES_KEY_PLACEHOLDER";
			String decryptStr =  AESHelper.decrypt(locker.getEncryptstr(), realKey);
			try {
				JSONObject obj = new JSONObject(decryptStr);
				lockcode = obj.getString("lockcode");
				bindno = obj.getString("bindno");
				locker.setM_strLockMac(lockcode);
				locker.setM_strLockPwd(bindno);
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * 开始连接锁，回显提示不同的文字
	 * @param oper
	 */
	protected void bleOp(OPER oper){
		// A closed adapter is only logged; the operation still goes on to scan and ends through
		// the scan timeout.
		if(!app.isBluetoothOpen()){
			Log.i(TAG, "蓝牙未打开");
		}
		mCurrentOper = oper;
		// 去连接服务
		handlerConnect.sendEmptyMessage(4);
		// With a connection already present the command goes out now; otherwise scanning starts
		// and the command waits for the read-enable broadcast.
		boolean bIsConnected = checkLockConnect(true);
		if(bIsConnected){
			sendOrder();
		}
	}
	
	 // 检测系统是否服务连接成功
	private boolean checkLockConnect(boolean startScanning) {
		boolean isConnected = true;
		Log.i(TAG, "checkLockConnect");
		// Drops any queued retry first so only one retry chain runs at a time.
		scanConnect.removeMessages(5);
		if(scanningTime > MAX_SCANNING){
			handlerConnect.sendEmptyMessage(FAILED);
		}else if(app.isNull()){
			if(startScanning){
				app.start(this, this);
				scanningTime = scanningTime +1000;
				scanConnect.sendEmptyMessageDelayed(5, 100);
			}
			isConnected = false;
		}
		return isConnected;
	}
	
	 /**
	  * Retry loop for checkLockConnect, fed only by message 5.
	  */
	 private Handler scanConnect = new Handler()
	  {
	    public void handleMessage(Message msg)
	    {
	      super.handleMessage(msg);
	      // A cancelled operation (failure, stop, another lock chosen) ends the retries.
	      if(mCurrentOper != OPER.unkown)
	        checkLockConnect(true);
	    }
	  };
	  
	 // 发命令
	private void sendOrder() {
		// drop sends up/down control code 2 and rise code 1; pwdauth and any other value send the
		// auth command, all carrying the lock password.
		if(mCurrentOper != null){
			byte[] value ;
			if(mCurrentOper == OPER.drop){
				value = BleLockerProtocol.AssTel_UpDwnCtrl((byte)2, lock.getM_strLockPwd(), lock);
				Log.i(TAG, "即将执行降操作");
			}else if(mCurrentOper == OPER.rise){
				value = BleLockerProtocol.AssTel_UpDwnCtrl((byte)1, lock.getM_strLockPwd(), lock);
			}else{
				value = BleLockerProtocol.AssTel_Auth(lock.getM_strLockPwd(), lock);
			}
			sendOrder(value);
		}
	}
	  
	/**
	 * Leaving the screen cancels the operation and drops every pending handlerConnect message,
	 * including timeouts, the countdown and a delayed SUCCESS.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		mCurrentOper = OPER.unkown;
		app.stopScan();
		app.closeConnect();
		handlerConnect.removeCallbacksAndMessages(null);
	}
	
	

	
	/**
	 * Runs on SUCCESS once the link is ready, sending the command for mCurrentOper.
	 */
	private void  bleSucc(){
 		sendOrder();
	}
	
	/**
	 * A reply stops the command countdown before parsing, so the countdown fails only operations
	 * the lock never answered.
	 */
	private void bleOpSuc(byte[] value){
		handlerConnect.removeMessages(3);
		bleLockerProtocol.ParseDataFromLock(value);
	}
	
	 
	private void bleOrderSending(Message msg){
		if(statusListener != null){
			// Each tick re-reports the sending status: 7 for drop, 6 for rise, 5 for pwdauth,
			// otherwise SUCCESS (2).
			int status = SUCCESS;
			// 传递status状态，升降鉴权
			if(mCurrentOper == OPER.drop){
				status = 7;
			}
			if(mCurrentOper == OPER.rise){
				status = 6;
			}
			if(mCurrentOper == OPER.pwdauth){
				status = 5;
			}
			statusListener.onStatusChanged(status,false,false);
		}
		 // The countdown starts at 10 and is reposted each second with one less: 10, 9, ..., 1,
		 // then 0 posts FAILED, giving the lock about 10 seconds to answer.
		 int ticksLeft = ((Integer)msg.obj).intValue();
		 Log.i("BaseOpLockActivity"," 指令发送...count..."+ticksLeft);
		 if(ticksLeft == 0){
			 handlerConnect.removeMessages(3);
			 // 蓝牙通信失败，请保持车位锁的蓝牙开启并尝试重新开锁
			 handlerConnect.sendEmptyMessage(FAILED);
		 }else{
			 Message countdown = new Message();
			 countdown.what = 3;
			 countdown.obj = ticksLeft-1;
			 Log.i("BaseOpLockActivity","Message之前count..."+countdown.obj);
			 handlerConnect.sendMessageDelayed(countdown, 1000);
		 }
	}
	
	
	/**
	 * Countdown message 3 is posted before the bytes reach app.sendOrder, so a write with no reply
	 * still ends in FAILED.
	 */
	private void sendOrder(byte[] value){
		  Log.i("BaseOpLockActivity","sendOrder..."+value.toString());
		  Log.i("BaseOpLockActivity","发送指令....."+new Date().getTime());
		  Message countdown = new Message();
		  countdown.what = 3;
		  countdown.obj = 10;
		  handlerConnect.sendMessage(countdown);
		  app.sendOrder(value);
	 }

	/**
	 * UI-thread state machine: CONNECTING, FAILED and SUCCESS use their constants, 3 is the
	 * command countdown and 4 the scanning notice; other codes are ignored.
	 */
	private Handler handlerConnect = new Handler()
	{  
    @Override  
    public void handleMessage(Message msg)  
    {  
      super.handleMessage(msg);
      switch (msg.what)
      {
        case CONNECTING:
          bleConnecting();
          break;
        case FAILED:
          bleFailed();
          break;
        case SUCCESS:
          bleSucc();
          break;
        case 3:
          bleOrderSending(msg);
          break;
        case 4:
          onScanning();
          break;
      }
    }
	};

	  
	// 连接中
	protected void bleConnecting() {
		Log.i("BaseOpLockActivity", "connecting");
		// 暴露给界面，蓝牙连接中...
		if(statusListener != null){
			statusListener.onStatusChanged(2,false,false);
		}
		// Reposts itself every 300 ms, keeping the connecting status shown until the read-enable
		// broadcast clears the handler or the timeout fails the operation.
		if(!checkTimeOut()) {
			handlerConnect.sendEmptyMessageDelayed(CONNECTING, 300);
		}
	}
	
	 // 检测超时
	private boolean checkTimeOut() {
		boolean isTimeout = true;
		Log.i("BaseOpLockActivity","checkTimeOut..."+count*300);
		if (mCurrentOper == OPER.unkown) {
		}
		// With 300 ms ticks, count reaches 101 after about 30 seconds (101*300 = 30300 > 30000);
		// every pending message is then cleared and FAILED posted.
		if (count*300 > 30000) {
			count = 0;
			handlerConnect.removeCallbacksAndMessages(null);
			handlerConnect.sendEmptyMessage(FAILED);
		} else {
			count++;
			isTimeout = false;
		}
		
		return isTimeout;
	}
	
	@Override
	public void RFstarBLEManageListener(BluetoothDevice device, int rssi,byte[] scanRecord) {
			String name = device.getName();
			// Nameless devices, and scan results arriving before any lock is set, are skipped.
			if (TextUtils.isEmpty(name) || lock == null) {
			Log.i("BaseOpLockActivity","扫描到的设备名称为空");
			return ;
			}
			synchronized (name) {
				Log.i("BaseOpLockActivity","扫描到设备..."+name);
				// Matches on advertised name against the lock code, both trimmed; on a match the
				// connecting loop starts, the device is connected and scanning stops.
				if (TextUtils.equals(name.trim(),lock.getM_strLockMac().trim())) {
					handlerConnect.sendEmptyMessageDelayed(CONNECTING, 0);
					app.connectToDevice(device, this);
					app.stopScan();
				}
			}
	}
	
	@Override
	public void RFstarBLEManageStartScan() {
			Log.i("BaseOpLockActivity","开始扫描设备");
			// A new scan clears all pending handlerConnect messages, including any countdown or
			// connecting loop, and shows the scanning status.
			handlerConnect.removeCallbacksAndMessages(null);
			handlerConnect.sendEmptyMessage(4);
			//通知界面正在连接锁
	}
	
	@Override
	public void RFstarBLEManageStopScan() {
			Log.i("BaseOpLockActivity","扫描结束.............."+new Date().getTime());
			Log.i("BaseOpLockActivity","扫描设备结束");
	}

	@Override
	public void onReceive(Context context, Intent intent, String action, String characteristicId) {
		String intentAction = intent.getAction();
		Log.i("onReceive","action..."+intentAction);
		Log.i("onReceive action",action==null?"":action);
		Log.i("onReceive characteristicId",characteristicId==null?"":characteristicId);
		// Service discovery turns on notifications; the later read-enable broadcast marks the link
		// ready.
		if(TextUtils.equals("com.rfstar.kevin.service.ACTION_GATT_SERVICES_DISCOVERED",intentAction)){
			app.enableReceived(true);
		}
		if(TextUtils.equals("com.rfstar.kevin.service.ACTION_READ_ENABLE",intentAction)){
			// Clearing the handler stops the connecting timeout loop before the command is sent.
			handlerConnect.removeCallbacksAndMessages(null);
      Log.i("BaseOpLockActivity","连接成功succWhat");
      Log.i("BaseOpLockActivity","连接成功............."+new Date().getTime());
			// pwdauth waits 2000 ms before SUCCESS sends the command; rise and drop send at once.
			handlerConnect.sendEmptyMessageDelayed(SUCCESS, mCurrentOper == OPER.pwdauth?2000:0);
		}
		// After a disconnect, the current operation restarts from the connect step unless it is
		// unset or unkown (cancelled).
		if (intentAction.equals("com.rfstar.kevin.service.ACTION_GATT_DISCONNECTED")){
			app.closeConnect();
			if(mCurrentOper != null && mCurrentOper != OPER.unkown){
			  bleOp(mCurrentOper);
			}
		}
		if(TextUtils.equals("com.rfstar.kevin.service.ACTION_DATA_AVAILABLE",intentAction)){
			// The raw bytes go to the parser; the string copy is only logged.
			byte[] data = intent.getByteArrayExtra("com.rfstar.kevin.service.EXTRA_DATA");
			String dataString = new String(intent.getByteArrayExtra("com.rfstar.kevin.service.EXTRA_DATA"));
			Log.i("onReceive","dataString..."+dataString);
			Log.i("onReceive","dataString....."+new Date().getTime());
			bleOpSuc(data);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers this activity as the scan listener each time it resumes.
		initBLE();
	}
	
	protected void bleFailed() {
		// 先告知界面停止转圈，锁的状态不变，设置为错误态
		if(statusListener != null){
			statusListener.onStatusChanged(4,false,false);
		}
		// unkown stops scan retries and disconnect restarts, and both counters are reset so the
		// next bleOp gets full timeouts.
		mCurrentOper = OPER.unkown; 
		count = 0;
		scanningTime = 0;
		handlerConnect.removeMessages(3);
		app.stopScan(); 
		app.closeConnect(); 
		Toast.makeText(this, "您可能离地锁有点远，请靠近点再试试", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Stops on request: reports status 4 and clears every handlerConnect message, but keeps
	 * scanningTime, which only bleFailed resets.
	 */
	protected void closeBle(){
		if(statusListener != null){
			statusListener.onStatusChanged(4,false,false);
		}
		mCurrentOper = OPER.unkown; 
		count = 0;
		handlerConnect.removeCallbacksAndMessages(null);
		
		app.stopScan(); 
		app.closeConnect(); 
	}
	
	/**
	 * Keeps calling app.start and posting CONNECTING, one pass right after another, until a
	 * connection exists or the operation becomes unkown.
	 */
	class CheckConnenct extends Thread {
		
		@Override
		public void run() {
			while(true) {
				Log.i(TAG, "checkLockConnect");
				if(!app.isNull() || mCurrentOper == OPER.unkown){
					return;
				}
				app.start(BaseLockActivity.this, BaseLockActivity.this);
				handlerConnect.removeCallbacksAndMessages(null);
				handlerConnect.sendEmptyMessage(CONNECTING);
			}
		}
	}
	
	/**
	 * 注册扫描监听
	 */
	private void initBLE() {
		app.setScanListener(this);
	}
	
	/**
	 * 鉴权结果
	 */
	@Override
	public void OnPwdAck(final byte pwdSucc, final byte upStat, final byte dwnStat, final byte batteryStat) 
	{
		 // A zero pwdSucc means auth failed, which is reported as a failure.
		 if (pwdSucc != 0x00){
			 // 鉴权成功
			 runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Up 0 and down 1 gives state 2, up 1 and down 0 gives 1, both 1 gives 0; any
					// other pair keeps 0.
					byte byLockStat = 0;
					if (upStat==0x00 && dwnStat==0x01){
						byLockStat = 2;
					}
					else if (upStat==0x01 && dwnStat==0x00){
						byLockStat = 1;
					}
					else if (upStat==0x01 && dwnStat==0x01){
						byLockStat = 0;
					}
					updateLockStat(byLockStat, batteryStat);
				}
			});
		 } else {
			 handlerConnect.sendEmptyMessage(FAILED);
		 }
	}

	/**
	 * 升降锁状态结果
	 */
	@Override
	public void OnLockStatChanged(final byte upStat, final byte dwnStat, final byte batteryStat) 
	{
		// Applies the same flag-to-state mapping as OnPwdAck on the UI thread before reporting.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				byte byLockStat = 0;
				if (upStat==0x00 && dwnStat==0x01){
					byLockStat = 2;
				}else if (upStat==0x01 && dwnStat==0x00){
					byLockStat = 1;
				}
				else if (upStat==0x01 && dwnStat==0x01){
					byLockStat = 0;
				}
				updateLockStat(byLockStat, batteryStat);
			}
		});
	}
	
	/**
	 * Only state 1 counts as up and only battery byte 1 as full power; the result goes out as
	 * status 3.
	 */
	private void updateLockStat(byte lockStat,byte battStat){
		boolean isUp = false;
		switch (lockStat)
	    {
	     case 0:
	    	 isUp = false;
	    	 break;
	      case 1:
	    	  isUp = true;
	    	  break;
	      case 2:
	    	  isUp = false;
	    	  break;
	    }
	      boolean isFullPower = false;
	      if (battStat == 0x01){
	    	  isFullPower = true;
	      }else{
	    	  isFullPower = false;
	      }
	      if(statusListener != null){
	    	  statusListener.onStatusChanged(3,isUp,isFullPower);
	      }
	}
}
