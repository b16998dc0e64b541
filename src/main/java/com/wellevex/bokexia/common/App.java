package com.wellevex.bokexia.common;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.wellevex.bokexia.blelock.bluetooth.BleManager;
import com.wellevex.bokexia.blelock.bluetooth.CubicBLEDevice;
import com.wellevex.bokexia.blelock.bluetooth.IBLE;
import com.wellevex.bokexia.model.Account;
import com.wellevex.bokexia.service.LocationService;
import com.wellevex.bokexia.service.MapDownloadService;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import org.litepal.LitePal;
import org.litepal.crud.DataSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: holds the location service, the logged-in account (kept in the database), the
 * auto-pay flag, data handed between screens, the open activities, a thread pool for background
 * work, the Volley queue, the floor-map download thread and the Bluetooth parking lock (scan and
 * connection).
 */
public class App extends Application {
    private static App instance;

    // Shared by the screens that need the phone's position.
    public LocationService locationService;

    private Account account;
    private boolean autoPay;
    private final Map<String, Object> data = new HashMap<>();
    private final List<Activity> activities = new ArrayList<>();
    /**
     * The cached pool reuses idle threads and makes a new one whenever none is free, with no upper
     * limit.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private MapDownloadService downloadService;
    private RequestQueue requestQueue;
    // Scans for the Bluetooth parking lock and holds the connected one; made by the first scan.
    private BleManager bleManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance and getContext return null until this line has run.
        instance = this;
        // LitePal must be set up before any DataSupport call, such as the one in getAccount.
        LitePal.initialize(this);
        locationService = new LocationService(getApplicationContext());
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /** The logged-in account, read from the database after a restart; null when logged out. */
    public Account getAccount() {
        if (account == null) {
            // Only the first stored account is used. logout deletes them all.
            List<Account> accounts = DataSupport.findAll(Account.class);
            if (!accounts.isEmpty()) {
                account = accounts.get(0);
            }
        }
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public boolean isLogin() {
        return getAccount() != null;
    }

    /** Forgets the account here and in the database. */
    public void logout() {
        // The rows are deleted first, so the next getAccount cannot read the account back.
        DataSupport.deleteAll(Account.class);
        account = null;
        // Auto-pay does not carry over to the next login.
        autoPay = false;
    }

    public boolean isAutoPay() {
        return autoPay;
    }

    public void setAutoPay(boolean autoPay) {
        this.autoPay = autoPay;
    }

    public void putData(String key, Object value) {
        // Entries stay until overwritten, because nothing removes them. getData returns null for
        // an unknown key.
        data.put(key, value);
    }

    public Object getData(String key) {
        return data.get(key);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** Closes every activity that has been opened. */
    public void close() {
        for (Activity activity : activities) {
            activity.finish();
        }
        // The list holds every added activity until close runs.
        activities.clear();
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /** The one Volley queue that VolleyWrapper sends every request through. */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    public synchronized MapDownloadService getDownloadService() {
        // One download thread per process, started on the first request.
        if (downloadService == null) {
            downloadService = new MapDownloadService(this);
            downloadService.start();
        }
        return downloadService;
    }

    /** Whether the phone's Bluetooth is switched on. */
    public boolean isBluetoothOpen() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** True while no lock has been found and connected (or after closeConnect). */
    public boolean isNull() {
        return bleManager == null || bleManager.cubicBLEDevice == null;
    }

    /** Scans for locks; the listener hears the scan. The context is the screen asking. */
    public void start(Context context, IBLE listener) {
        if (bleManager == null) {
            // The BleManager is made with the first context passed. Later calls reuse it with that
            // same context.
            bleManager = new BleManager(context, this);
        }
        bleManager.setRFstarBLEManagerListener(listener);
        bleManager.startScanBluetoothDevice();
    }

    /** Points the scan at the screen now shown. */
    public void setScanListener(IBLE listener) {
        if (bleManager != null) {
            bleManager.setRFstarBLEManagerListener(listener);
        }
    }

    public void stopScan() {
        if (bleManager != null) {
            bleManager.stopScanBluetoothDevice();
        }
    }

    /** Connects the lock found by the scan; the listener hears the connection's broadcasts. */
    public void connectToDevice(BluetoothDevice device, IBLE listener) {
        // The old lock's receiver and binding are released before the new CubicBLEDevice registers
        // its own. start must have run first, because bleManager is made there.
        closeConnect();
        // The application context is passed, so the receiver and the binding outlive the screen
        // that asked.
        bleManager.cubicBLEDevice = new CubicBLEDevice(this, device, listener);
    }

    /** Switches the connected lock's notifications on or off. */
    public void enableReceived(boolean enable) {
        if (!isNull()) {
            bleManager.cubicBLEDevice.setNotification(enable);
        }
    }

    /** Writes an order to the connected lock. */
    public void sendOrder(byte[] value) {
        if (!isNull()) {
            bleManager.cubicBLEDevice.writeValue(value);
        }
    }

    /** Disconnects the lock, if one is connected. */
    public void closeConnect() {
        if (!isNull()) {
            bleManager.cubicBLEDevice.disconnectedDevice();
            // After this, isNull is true and sendOrder and enableReceived do nothing.
            bleManager.cubicBLEDevice = null;
        }
    }
}
