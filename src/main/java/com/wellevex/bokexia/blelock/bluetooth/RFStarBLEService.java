/*
 * Manages Bluetooth Low Energy connections to several devices for clients bound to this service,
 * and reports GATT events as app broadcasts rather than return values. A client binds, gets the
 * service from the binder, then calls connect, which opens or reuses a BluetoothGatt kept in a
 * static list and found again by device address. The read, write, notify and disconnect methods
 * look up that entry and only log when the device has none. The shared callback turns connection
 * changes, reads, notifications and descriptor writes into intents. After a connection it starts
 * service discovery, and it announces the result only when exactly one expected service layout
 * matches; otherwise it clears the cache and discovers again.
 */
package com.wellevex.bokexia.blelock.bluetooth;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/*连接BLE的操作类：
 * 1.连接得到的BluetoothGatt放置在arrayGatts中
 * 2.连接的回调在bleGattCallback中处理，结果以广播的形式发送
 */
@SuppressLint("NewApi")
public final class RFStarBLEService extends Service {

  private static final String TAG = "RFStarBLEService";
  private final IBinder kBinder = new LocalBinder();

  /**
   * Static, so it is shared by every instance of the service and outlives any one of them. It
   * holds one entry per connected device, added by initBluetoothDevice and removed by disconnect.
   */
  private static ArrayList<BluetoothGatt> arrayGatts = new ArrayList<BluetoothGatt>();
 
  //get the rssi 
  protected static final String ACTION_GAT_RSSI = "com.rfstar.kevin.service.RSSI";
  protected static final String ACTION_GATT_CONNECTING = "com.rfstar.kevin.service.ACTION_GATT_CONNECTING";
  protected static final String ACTION_GATT_CONNECTED = "com.rfstar.kevin.service.ACTION_GATT_CONNECTED";
  protected static final String ACTION_GATT_DISCONNECTED = "com.rfstar.kevin.service.ACTION_GATT_DISCONNECTED";
  protected static final String ACTION_GATT_SERVICES_DISCOVERED = "com.rfstar.kevin.service.ACTION_GATT_SERVICES_DISCOVERED";
  /**
   * Broadcast for characteristic reads and notifications; the value bytes go under EXTRA_DATA and
   * the UUID text under RFSTAR_CHARACTERISTIC_ID.
   */
  protected static final String ACTION_DATA_AVAILABLE = "com.rfstar.kevin.service.ACTION_DATA_AVAILABLE";
  protected static final String EXTRA_DATA = "com.rfstar.kevin.service.EXTRA_DATA";
  protected static final String ACTION_READ_ENABLE = "com.rfstar.kevin.service.ACTION_READ_ENABLE";


  public static final String RFSTAR_CHARACTERISTIC_ID = "com.rfstar.kevin.service.characteristic";


  /**
   * One callback object serves every gatt in arrayGatts, so each handler works only from the gatt
   * and characteristic it is given. Results leave only as intents sent by broadcastUpdate.
   */
  private final BluetoothGattCallback bleGattCallback = new BluetoothGattCallback() {

    // Fires for notifications enabled through setCharacteristicNotification, and forwards the new
    // value the same way a successful read does.
    @Override
    public void onCharacteristicChanged(
        BluetoothGatt gatt,
        BluetoothGattCharacteristic characteristic) {
      String sUUID = Long.toHexString(characteristic.getUuid().getMostSignificantBits()).substring(0, 4);
      broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
    }

    // A failed read sends nothing; listeners see only the logged status.
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      if (status == BluetoothGatt.GATT_SUCCESS) {
        broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
      } else {
        Log.i(TAG, "onCharacteristicRead received: " + status);
      }
    }

    //当Ble连接状态改变时回调方法：
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
      // Stays null for states other than connected or disconnected, such as connecting, so those
      // changes send no broadcast.
      String kAction = null;
      if (newState == BluetoothProfile.STATE_CONNECTED)  //当设备连接服务，则发送一个成功的广播！
      {

        // Discovery starts right after connecting, so ACTION_GATT_CONNECTED is normally followed
        // later by onServicesDiscovered for the same gatt.
        kAction = ACTION_GATT_CONNECTED;
        Log.i(TAG, "connect success");
        /* 连接成功后启动服务发现 */
        gatt.discoverServices();
      } else {
        if (kAction == null || kAction.equals("")) {
          if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            kAction = ACTION_GATT_DISCONNECTED;
          }
        }
      }
      if (kAction != null) {
        broadcastUpdate(kAction);
      }

    }

    // Completes the descriptor write started in setCharacteristicNotification.
    @SuppressLint("InlinedApi")
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt,
        BluetoothGattDescriptor descriptor,
        int status) {
      BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
      // Short ids come from the first four hex digits of the UUID's high 64 bits. For
      // 0000fff1-0000-1000-8000-00805f9b34fb the high bits print as fff100001000, because
      // toHexString drops leading zeros, giving "fff1".
      String characterUUID = Long.toHexString(characteristic.getUuid().getMostSignificantBits()).substring(0, 4);
      Log.i(TAG, "characterUUID------" + characterUUID);
      //when descriptor write ,start to read the data of rfstar device!
      if (characterUUID.equalsIgnoreCase("fff1")) {
        Log.i(TAG, "characterUUID.equalsIgnoreCase(FFE4)------");
        // ACTION_READ_ENABLE is sent only for a characteristic whose short id is fff1; writes on
        // any other characteristic's descriptor send nothing.
        broadcastUpdate(ACTION_READ_ENABLE);
      }
    }

    // The rssi value is only logged and is not put in the intent, and the broadcast is sent only
    // when gatt.connect() returns true.
    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
      if (gatt.connect()) {
        broadcastUpdate(ACTION_GAT_RSSI);
        Log.i(TAG, "onReadRemoteRssi  : " + rssi);

      }
    }

    //当发现Gatt服务后，在此方法获取UUID的列表项！
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
      Log.i(TAG, "onServicesDiscovered received: " + status);
      /* 当远端设备Gatt服务被发现并且返回状态值gatt.GATT_SUCCESS，执行每一个BLE服务的UUID！ */
      if (status == BluetoothGatt.GATT_SUCCESS) {
        // Counts how many of the three known service layouts the device exposes: fff0 with any
        // characteristics, ffe5 holding ffe9, or ffe0 holding ffe4.
        int kServiceMatchCount = 0;
				/* 获取当前Gatt服务列表 */
        List<BluetoothGattService> gattServices = gatt.getServices();
				/* 循环Service数据 */
        for (int i = 0; i < gattServices.size(); i += 1) {
          BluetoothGattService kBluetoothGattService = gattServices.get(i);
          kBluetoothGattService.getCharacteristics();
          String serviceID =
              Long.toHexString(kBluetoothGattService.getUuid().getMostSignificantBits()).substring(0, 4);
          Log.i(TAG, serviceID);
          Log.i(TAG, Long.toHexString(kBluetoothGattService.getUuid().getMostSignificantBits()));
          if ("fff0".equalsIgnoreCase(serviceID)) {
            if (checkServiceFFF0(kBluetoothGattService)) {
              kServiceMatchCount++;
            }
          }
          if ("ffe5".equalsIgnoreCase(serviceID)) {
            if (checkServiceFFE5(kBluetoothGattService)) {
              kServiceMatchCount++;
            }
          }
          if ("ffe0".equalsIgnoreCase(serviceID)) {
            if (checkServiceFFE0(kBluetoothGattService)) {
              kServiceMatchCount++;
            }

          }
        }
        //匹配的服务数量不为1时，刷新缓存并重新发现服务
        if (kServiceMatchCount != 1) {
          // Zero or several matches count as a stale or partial service table. For example, a
          // device showing both fff0 and ffe0 with ffe4 scores 2, so the cache is cleared and
          // discovery runs again. Each new round comes back through this method, and this repeats
          // until exactly one layout matches.
          refreshDeviceCache(gatt);
          gatt.discoverServices();
        } else {
          broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
        }

      } else {
        Log.i(TAG, "onServicesDiscovered received: " + status);
      }
    }


  };

  /**
   * Any service with short id fff0 counts as a match, whatever its characteristics.
   */
  private Boolean checkServiceFFF0(BluetoothGattService _ServiceDevice) {
    return true;
  }

  /**
   * Returns true as soon as one characteristic has short id ffe9, and false for a service with no
   * characteristics.
   */
  private Boolean checkServiceFFE5(BluetoothGattService _ServiceDevice) {
    Boolean flag = false;
    List<BluetoothGattCharacteristic> kCharacteristicList = _ServiceDevice.getCharacteristics();
    for (int j = 0; j < kCharacteristicList.size(); j += 1) {
      String characterID = Long.toHexString(kCharacteristicList.get(j).getUuid().getMostSignificantBits()).substring(0, 4);
      Log.i(TAG, characterID);
      if ("ffe9".equalsIgnoreCase(characterID)) {
        flag = true;
        break;
      }
    }
    return flag;
  }

  /**
   * Same scan as checkServiceFFE5, but it looks for the characteristic with short id ffe4.
   */
  private Boolean checkServiceFFE0(BluetoothGattService _ServiceDevice) {
    Boolean flag = false;
    List<BluetoothGattCharacteristic> kCharacteristicList = _ServiceDevice.getCharacteristics();
    for (int j = 0; j < kCharacteristicList.size(); j += 1) {
      String characterID = Long.toHexString(kCharacteristicList.get(j).getUuid().getMostSignificantBits()).substring(0, 4);
      Log.i(TAG, characterID);
      if ("ffe4".equalsIgnoreCase(characterID)) {
        flag = true;
        break;
      }
    }
    return flag;
  }

  /**
   * Sends a bare intent with no extras; listeners learn the event only from its action string.
   */
  private void broadcastUpdate(final String _Action) {
    Intent kIntent = new Intent(_Action);

    /** 发送一个广播*/
    sendBroadcast(kIntent);
  }

  private void broadcastUpdate(final String _Action, BluetoothGattCharacteristic characteristic) {
    //创建一个意图，将当前蓝牙特征的数据通过广播传递出去
    Intent kIntent = new Intent(_Action);

    //从UUID特征中获取数据
    final byte[] kDataBytes = characteristic.getValue();
    // An empty or unset value sends the intent with no extras at all, so receivers must handle
    // EXTRA_DATA and RFSTAR_CHARACTERISTIC_ID being absent.
    if (kDataBytes != null && kDataBytes.length > 0) {
      kIntent.putExtra(EXTRA_DATA, characteristic.getValue());
      kIntent.putExtra(RFSTAR_CHARACTERISTIC_ID, characteristic.getUuid().toString());
    }
    //发送一个广播
    sendBroadcast(kIntent);
  }

  /**
   * A true result means only that a connection attempt was started or resumed; the actual outcome
   * arrives later as ACTION_GATT_CONNECTED or ACTION_GATT_DISCONNECTED.
   */
  public boolean connect(BluetoothDevice device) {
    return initBluetoothDevice(device);
  }

  //让指定的Bluetooth断开连接
  //	<param name="device"></param>
  public void disconnect(BluetoothDevice device) {
    // Closing and removing the entry means a later connect for the same device goes down the
    // first-connection path and makes a new gatt.
    BluetoothGatt gatt = getBluetoothGatt(device);
    if (gatt == null) {
      Log.i(TAG, "BluetoothGatt 不能断开连接");
      return;
    } else {
      Log.i(TAG, "BluetoothGatt 能断开连接");
      /* 释放连接的系统资源 */
      gatt.close();
      // Only this device's gatt leaves the shared list; other connections stay reachable.
      arrayGatts.remove(gatt);
    }
  }

  //获取指定的设备的BluetoothGattService
  //	<param name="device">要连接的设备</param>
  //	<returns>当前获取的当前蓝牙Gatt服务</returns>
  public List<BluetoothGattService> getSupportedGattServices(BluetoothDevice device) {

    // Returns null both when the device has no gatt and as whatever getServices yields before
    // discovery has finished.
    BluetoothGatt gatt = getBluetoothGatt(device);
    List<BluetoothGattService> gattServices = null;
    if (gatt == null) {
      Log.i(TAG, "services is null ");
      return gattServices;
    } else {
      gattServices = gatt.getServices();
    }

    /* 返回我们当前在连接上的Gatt services  */
    return gattServices;
  }

  //连接指定的设备
  //	<param name="device">要连接的设备</param>
  //	<returns>是否发起连接</returns>
  public boolean initBluetoothDevice(BluetoothDevice device) {
    BluetoothGatt gatt = getBluetoothGatt(device);
    if (gatt != null) {//当前设备之前已连接过，再次获取处理
      // A known device is reconnected with its existing gatt instead of a new one, so arrayGatts
      // keeps one entry per address.
      boolean flag = gatt.connect();
      if (flag) {
        Log.i(TAG, "当前连接的设备同address mac : " + gatt.getDevice().getAddress() + "  连接上 数量: " + arrayGatts.size());
        return true;
      } else {
        return false;
      }
    } else {//新设备第一次连接处理
      Log.i(TAG, device.getName() + ": 蓝牙设备正准备连接");
      // autoConnect is false, so the stack makes a direct connection attempt rather than waiting
      // in the background for the device.
      gatt = device.connectGatt(RFStarBLEService.this, false, bleGattCallback);
      // The cache is cleared before any discovery, so the first round of onServicesDiscovered
      // reads the device afresh.
      refreshDeviceCache(gatt);
      // The gatt is stored at once, before it connects, so getBluetoothGatt can find a device that
      // is still connecting.
      arrayGatts.add(gatt);
      Log.i(TAG, "已连接上啦！！" + device.getName());
      return true;
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return kBinder;
  }

  @Override
  public boolean onUnbind(Intent intent) {

    return super.onUnbind(intent);
  }

  //获取指定的特征数据
  //	<param name="_Characteristic"> 当前请求读数据得到的蓝牙特征数据项 </param>
  public void readValue(BluetoothDevice device, BluetoothGattCharacteristic _Characteristic) {
    // Reading is asynchronous; the value comes back through onCharacteristicRead as
    // ACTION_DATA_AVAILABLE.
    BluetoothGatt gatt = getBluetoothGatt(device);
    if (gatt == null) {
      Log.i(TAG, "kBluetoothGatt 为没有初始化，所以不能读取数据");
      return;
    }

    gatt.readCharacteristic(_Characteristic);
  }

  //	开启或关闭从机的notify服务
  //	<param name="_Characteristic">notify服务</param>
  //	<param name="_Enable">true开启通知，false关闭通知</param>
  public void setCharacteristicNotification(BluetoothDevice device,
      BluetoothGattCharacteristic _Characteristic,
      boolean _Enable) {
    BluetoothGatt gatt = getBluetoothGatt(device);
    if (gatt == null) {
      Log.i(TAG, "kBluetoothGatt 为没有初始化，所以不能发送使能数据");
      return;
    }
    // setValue is called on the descriptor with this UUID, so the characteristic must have it.
    UUID kDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    BluetoothGattDescriptor kChracterDescription = _Characteristic.getDescriptor(kDescriptorUuid);
    if (_Enable) {
      kChracterDescription.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    } else {
      kChracterDescription.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
    }

    // Local notification routing is switched first, and the descriptor write then tells the
    // device. Its completion arrives in onDescriptorWrite.
    gatt.setCharacteristicNotification(_Characteristic, _Enable);
    gatt.writeDescriptor(kChracterDescription);
  }

  //	写指定的特征给蓝牙模块
  //	<param name="_Characteristic">当前写入的特征蓝牙特征数据</param>
  public void writeValue(BluetoothDevice device,
      BluetoothGattCharacteristic _Characteristic) {
    // The characteristic must already hold the bytes to send; this method passes it on unchanged.
    BluetoothGatt gatt = getBluetoothGatt(device);
    if (gatt == null) {
      Log.i(TAG, "kBluetoothGatt 为没有初始化，所以不能写入数据");
      return;
    }
    gatt.writeCharacteristic(_Characteristic);
    Log.i(TAG, "connect:连接上 数量： " + arrayGatts.size() + "");
  }

  /**
   * Hands the running instance to clients bound from the same process, which then call its public
   * methods directly.
   */
  public class LocalBinder extends Binder {
    public RFStarBLEService getService() {
      return RFStarBLEService.this;
    }
  }

  /**
   * Matches by address string and scans the whole list, so if two entries share an address the
   * later one is returned. It returns null when nothing matches.
   */
  private BluetoothGatt getBluetoothGatt(BluetoothDevice device) {
    BluetoothGatt bluetoothGatt = null;
    Iterator<BluetoothGatt> it = arrayGatts.iterator();
    while (it.hasNext()) {
      BluetoothGatt gatt = it.next();
      bluetoothGatt =
          gatt.getDevice().getAddress().equals(device.getAddress()) ? gatt : bluetoothGatt;
    }
    return bluetoothGatt;
  }

  /**
   * 通过反射调用BluetoothGatt隐藏的refresh方法，清除设备的服务缓存
   */
  private boolean refreshDeviceCache(BluetoothGatt gatt) {
    // Looks up a public method named refresh with no parameters on the gatt's runtime class and
    // calls it by reflection, returning its boolean result.
    try {
      Method refresh = gatt.getClass()
          .getMethod("refresh", new Class[0]);
      if (refresh != null) {
        boolean refreshed = ((Boolean) refresh.invoke(
            gatt, new Object[0])).booleanValue();
        Log.i(TAG, "refresh the ble cache");
        return refreshed;
      }
    } catch (Exception e) {
      // Any failure, including a missing method, is logged and reported as false, so callers go on
      // without clearing the cache.
      Log.e(TAG, "An exception occured while refreshing device");
    }
    return false;
  }
}
