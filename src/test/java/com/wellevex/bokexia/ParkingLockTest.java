/*
 * Tests the parking lock in two modes. Online, a lock is bound by id and password and shared to a
 * phone number. Offline, with the network gone and BLE enabled, the stored lock is scanned for,
 * connected over GATT, authenticated and raised, with its replies fed in as characteristic
 * changes. Shadow Bluetooth devices and GATT objects play the lock, and run() advances the main
 * looper's clock so delayed steps fire. Smaller tests cover how long a scan stays open, closing
 * several connections, and the lock pager's selection.
 */
package com.wellevex.bokexia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevex.bokexia.blelock.LockerViewPager;
import com.wellevex.bokexia.blelock.bluetooth.BleManager;
import com.wellevex.bokexia.blelock.bluetooth.RFStarBLEService;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.LockerInfo;
import com.wellevex.bokexia.ui.activity.ble.BaseLockActivity;
import com.wellevex.bokexia.ui.activity.ble.Ble_AddActivity;
import com.wellevex.bokexia.ui.activity.ble.LockerMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * The lock's mac and password come from the server encrypted under a key that the code only names
 * (BaseLockActivity's "AES_KEY_PLACEHOLDER", no valid AES key), so a lock from the server list can't
 * be opened: decryption gives null and the screen throws. Sharing runs online on a phone without BLE;
 * opening runs offline from the stored lock, as the app keeps it once mac and password are known.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingLockTest {
    /**
     * Used as the stored lock's mac and also as the scanned device's address and name, so the scan
     * result matches the stored lock.
     */
    private static final String MAC = "C4:BE:84:12:34:56"; // lock WL-B1-018 of the seed
    /**
     * order() copies its first six bytes into every expected order, so it must stay at least six
     * characters long.
     */
    private static final String PASSWORD = "135790";

    @Test
    public void aBoundLockIsSharedThenRaised() throws InterruptedException {
        Backend.loggedIn("13960000003");
        Application app = RuntimeEnvironment.getApplication();
        // Binds the lock online with its id and bind password; the screen finishes once the bind
        // succeeds.
        Ble_AddActivity add = Robolectric.buildActivity(Ble_AddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.lokcerID)).setText("WL-B1-018");
        ((EditText) add.findViewById(R.id.lockerpwd)).setText("468213");
        add.findViewById(R.id.btnOk).performClick();
        Backend.await(add::isFinishing);
        assertEquals("车位锁绑定成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("WL-B1-018", DataSupport.findAll(LockerInfo.class).get(0).getLockname());
        // The intent the add screen started on success; it is reused later to open the offline
        // lock screen.
        Intent lockScreen = shadowOf(app).getNextStartedActivity();

        LockerMainActivity locks = Robolectric.buildActivity(LockerMainActivity.class, lockScreen).setup().get();
        // The locker views appear only after the lock list loads, so the test waits for the add
        // button to exist.
        Backend.await(() -> locks.findViewById(R.id.add) != null);
        locks.findViewById(R.id.add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling above let the dialog's fragment transaction commit, so it can be found by its
        // tag.
        DialogFragment share = (DialogFragment) locks.getSupportFragmentManager().findFragmentByTag("share");
        Thread.sleep(400); // the dialog opens the keyboard 300 ms after it shows
        ((EditText) share.getDialog().findViewById(R.id.phoneNum)).setText("13800000001");
        share.getDialog().findViewById(R.id.shareBtn).performClick();
        Backend.await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()) && locks.findViewById(R.id.personalInfo) != null);
        assertEquals("13800000001 老王", ((TextView) locks.findViewById(R.id.personalInfo)).getText().toString());
        // Closed again before it opens the keyboard: the delayed task must not outlive it.
        Thread.UncaughtExceptionHandler given = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] crash = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        locks.findViewById(R.id.add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) locks.getSupportFragmentManager().findFragmentByTag("share")).getDialog().findViewById(R.id.cancleBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits past the 300 ms delay, so the task would already have run.
        Thread.sleep(400);
        Thread.setDefaultUncaughtExceptionHandler(given);
        assertNull(crash[0]);

        LockerInfo stored = DataSupport.findAll(LockerInfo.class).get(0);
        stored.setM_strLockMac(MAC);
        stored.setM_strLockPwd(PASSWORD);
        // The stored row gets a plain mac and password for the offline path, and update by id
        // writes them back.
        stored.update(stored.getId());
        // With no active network the lock screen works from the stored lock. BLE support, an
        // enabled adapter and a bound RFStarBLEService let it scan and connect.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RFStarBLEService.class),
                Robolectric.setupService(RFStarBLEService.class).onBind(null));
        // Frames only as the clock goes: else the spinning refresh icon runs the clock on to the lock's 10 s timeout.
        ShadowChoreographer.setPaused(true);
        ActivityController<LockerMainActivity> screen = Robolectric.buildActivity(LockerMainActivity.class, lockScreen).setup();
        LockerMainActivity offline = screen.get();
        // Each poll advances the clock by 10 ms; run returns true only so it can sit inside the
        // condition. The wait ends once the screen has registered an LE scan.
        Backend.await(() -> run(10) && !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        BluetoothDevice lock = ShadowBluetoothDevice.newInstance(MAC);
        shadowOf(lock).setName(MAC);
        // Hands the lock to the one registered scan callback, with RSSI -50 and an empty scan
        // record.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(lock, -50, new byte[0]);
        run(50);
        // The screen connected on seeing the device; its first GATT is the connection under test.
        BluetoothGatt gatt = shadowOf(lock).getBluetoothGatts().get(0);
        // Builds service fff0 holding characteristic fff1 with the standard 0x2902 client
        // characteristic configuration descriptor, through which notifications are enabled.
        BluetoothGattCharacteristic fff1 = new BluetoothGattCharacteristic(uuid("fff1"), 0x1a, 0x11);
        fff1.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), 0x11));
        BluetoothGattService fff0 = new BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        fff0.addCharacteristic(fff1);
        shadowOf(gatt).addDiscoverableService(fff0);
        shadowOf(gatt).notifyConnection(MAC);
        run(2100); // auth goes out 2 s after notify is on
        // Only 9 bytes are compared, the length of order(0x08, 0x01): 0x08, 0x02, 0x01, then the
        // six password digits.
        assertArrayEquals(order(0x08, 0x01), Arrays.copyOf(shadowOf(gatt).getLatestWrittenBytes(), 9));
        reply(gatt, fff1, 0x51, 0x52, 0x08, 0x02, 0x02, 0x01, 0x00, 0x01, 0x01); // auth ok: down, full battery

        offline.findViewById(R.id.raise).performClick();
        // Raising writes order(0x09, 0x03, 0x01), which is 10 bytes: 0x09, 0x02, 0x03, 0x01 and
        // the six password digits.
        assertArrayEquals(order(0x09, 0x03, 0x01), Arrays.copyOf(shadowOf(gatt).getLatestWrittenBytes(), 10));
        reply(gatt, fff1, 0x51, 0x52, 0x07, 0x02, 0x04, 0x01, 0x00, 0x01); // state: up
        // The lock icon and a live drop button show that the lock is now up.
        assertEquals(R.drawable.ibeacon_locker,
                shadowOf(((ImageView) offline.findViewById(R.id.locker_icon)).getDrawable()).getCreatedFromResId());
        assertTrue(offline.findViewById(R.id.drop).hasOnClickListeners());

        // A second auth, answered with a refusal, must leave the screen showing the disconnected
        // text.
        offline.bleOp(BaseLockActivity.OPER.pwdauth, stored);
        reply(gatt, fff1, 0x51, 0x52, 0x08, 0x02, 0x02, 0x00, 0x00, 0x01, 0x01); // auth refused
        run(50); // the failure is handled once the frame that shows the sent order has run
        assertEquals("连接断开，点击连接", ((TextView) offline.findViewById(R.id.communicationStatusTips)).getText().toString());
        offline.findViewById(R.id.refreshContainer).performClick(); // search again, then leave the screen
        screen.pause().stop();
        run(1000);
        // After the screen stops and one second passes, no scan callback may remain.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void aScanStaysOpenLongEnoughForALockToAnswer() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The application is passed twice, the second time cast to App.
        BleManager scan = new BleManager(app, (App) app);
        // An activity that is built but never set up serves only as the listener.
        scan.setRFstarBLEManagerListener(Robolectric.buildActivity(LockerMainActivity.class).get());
        scan.startScanBluetoothDevice();
        // One second after starting, the scan must still be registered.
        run(1000);
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void closingOneLockLeavesTheOthersToClose() {
        RFStarBLEService service = Robolectric.setupService(RFStarBLEService.class);
        BluetoothDevice first = ShadowBluetoothDevice.newInstance("C4:BE:84:12:34:01");
        BluetoothDevice second = ShadowBluetoothDevice.newInstance("C4:BE:84:12:34:02");
        // Both devices connect through one service; after both disconnect, the second's GATT must
        // be closed, so handling the first must not keep the second from closing.
        service.connect(first);
        service.connect(second);
        service.disconnect(first);
        service.disconnect(second);
        assertTrue(shadowOf(shadowOf(second).getBluetoothGatts().get(0)).isClosed());
    }

    @Test
    public void theLockPagerShowsTheListItIsGiven() {
        LockerViewPager pager = new LockerViewPager(RuntimeEnvironment.getApplication(), null);
        LockerInfo first = new LockerInfo(301, ""), second = new LockerInfo(302, "");
        // Selecting index 1 and then giving the same list with index 0 must move the current lock
        // back to the first.
        pager.setAdapter(Arrays.asList(first, second), 1);
        pager.setAdapter(Arrays.asList(first, second), 0);
        assertSame(first, pager.getCurrentLockInfo());
        pager.setAdapter(new ArrayList<LockerInfo>(), 0); // a user with no locks yet
        // An empty list leaves no current lock.
        assertNull(pager.getCurrentLockInfo());
    }

    private static UUID uuid(String shortId) {
        // Expands a 16-bit Bluetooth id onto the standard base UUID; for example, fff1 gives
        // 0000fff1-0000-1000-8000-00805f9b34fb.
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    /** An order to the lock: length, 0x02, the command bytes, then the six password digits. */
    private static byte[] order(int... head) {
        // The order needs room for head, the 0x02 byte and six password bytes, so its length is
        // head.length + 7. head[0] goes first, 0x02 second, and the rest of head follows from
        // index 2.
        byte[] out = new byte[head.length + 7];
        out[0] = (byte) head[0];
        out[1] = 0x02;
        for (int i = 1; i < head.length; i++) {
            out[i + 1] = (byte) head[i];
        }
        // The password starts right after the command bytes, at index head.length + 1.
        System.arraycopy(PASSWORD.getBytes(), 0, out, head.length + 1, 6);
        return out;
    }

    /**
     * Delivers a notification from the lock: the bytes become fff1's value, the GATT callback is
     * told it changed, and 50 ms pass so the handling runs.
     */
    private static void reply(BluetoothGatt gatt, BluetoothGattCharacteristic fff1, int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        fff1.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, fff1);
        run(50);
    }

    /**
     * Advances the main looper's clock by the given time, running every task that falls due; it
     * returns true so it can be chained inside await conditions.
     */
    private static boolean run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return true;
    }
}
