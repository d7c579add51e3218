/*
 * Covers binding and unbinding the band from the device screens. bandInRange attaches a
 * StandInBand to BandLink and makes the shadow Bluetooth adapter report one named device at
 * BandLink.ADDRESS as a BLE scan result. It then starts the app's BLE service. The tests click
 * through DeviceBindUnbindActivity, DeviceScanActivity, UnPairActivity and DeviceInfoActivity, and
 * read results from AppSP, the band's bound state and received frames, toasts and the latest
 * dialog's message. Waits run in virtual time through TestHost.idleFor, so timeouts such as a
 * silent band's are reached without real delay.
 */
package com.prilavik.s23plus.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavik.band.StandInBand;
import com.prilavik.s23black.R;
import com.prilavik.s23plus.BandLink;
import com.prilavik.s23plus.S23Application;
import com.prilavik.s23plus.TestHost;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.core.BaseActivity;
import com.prilavik.s23plus.entity.Alarm;
import com.prilavik.s23plus.entity.GeneralData;
import com.prilavik.s23plus.entity.SportData;
import com.prilavik.s23plus.entity.SportGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceBindTest {
    private S23Application mApp;
    private StandInBand mBand;

    @Before
    public void setUp() {
        // Fresh application and band before each test, so bound state and frames do not carry
        // over.
        mApp = TestHost.setUp();
        mBand = new StandInBand();
    }

    /** The host's part: the band in range and advertising, the app's service started. */
    private void bandInRange() {
        // The band is attached before the service starts, so the service's link reaches this band.
        BandLink.attach(mBand);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(BandLink.ADDRESS);
        Shadows.shadowOf(device).setName("S23 band");
        // One scan result with RSSI -65; the bind test expects the row to show icon_signal3 for
        // it.
        Shadows.shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -65, 0));
        TestHost.startBleService(mApp);
    }

    private DeviceBindUnbindActivity openDeviceScreen() {
        return Robolectric.buildActivity(DeviceBindUnbindActivity.class).setup().get();
    }

    private DeviceScanActivity openScan() {
        DeviceBindUnbindActivity device = openDeviceScreen();
        device.findViewById(R.id.rl_bind_unbind_device).performClick();
        // While unbound, the bind row closes the device screen and starts the scan screen instead
        // of unbinding.
        assertTrue(device.isFinishing());
        return TestHost.follow(device, DeviceScanActivity.class);
    }

    private static View row(DeviceScanActivity scan) {
        // Only one device is scanned, so the first child is its row.
        return ((ListView) scan.findViewById(R.id.lv_device)).getChildAt(0);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String latestDialogText() {
        // Reads the dialog_msg view of whatever dialog was shown last, so it works only for the
        // app's own dialog layout.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString();
    }

    @Test
    public void bindFromTheScanListStoresTheBandAndDeviceInfoShowsIt() {
        bandInRange();
        DeviceScanActivity scan = openScan();
        View row = row(scan);
        assertEquals("S23 band", ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString());
        ImageView signal = row.findViewById(R.id.iv_rssi_signal);
        assertEquals(R.drawable.icon_signal3, Shadows.shadowOf(signal.getDrawable()).getCreatedFromResId());

        // Each bind attempt gets 3 s of virtual time to finish.
        row.findViewById(R.id.btn_bound).performClick();
        TestHost.idleFor(3000);

        assertTrue(mBand.isBound());
        // The bind id the band received is the four characters at indices 3 to 6 of TestHost.IMEI.
        assertEquals(TestHost.IMEI.substring(3, 7), mBand.getBindId());
        // Byte 1 of the second frame the band received must be 0x94; the mask reads the byte as
        // unsigned.
        assertEquals(0x94, mBand.getReceivedFrames().get(1)[1] & 0xFF);
        assertTrue(AppSP.isDeviceBinded());
        assertEquals(BandLink.ADDRESS, AppSP.getDeviceAddress());
        assertEquals("S23-0001", AppSP.getWatchId());
        assertEquals("V1.0.0", AppSP.getFirmwareVersion());
        assertTrue(scan.isFinishing());
        assertEquals(mApp.getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());

        // A new device screen reads the stored state again, so its label turns to unbind and
        // device info shows the watch id and firmware saved during the bind.
        DeviceBindUnbindActivity device = openDeviceScreen();
        assertEquals(mApp.getString(R.string.unbind_device), text(device, R.id.tv_bind_unbind_device));
        device.findViewById(R.id.rl_device_info).performClick();
        DeviceInfoActivity info = TestHost.follow(device, DeviceInfoActivity.class);
        assertEquals("S23-0001", text(info, R.id.tv_watchid));
        assertEquals("V1.0.0", text(info, R.id.tv_firmware_version));
    }

    @Test
    public void bindRefusedOrUnansweredLeavesThePhoneUnboundAndCanBeTriedAgain() {
        bandInRange();
        DeviceScanActivity scan = openScan();

        // The band turns down the next 0x93 request once. The attempt must end in the bind_fail
        // dialog, with no address saved and the scan screen left open.
        mBand.failOnce(0x93);
        row(scan).findViewById(R.id.btn_bound).performClick();
        TestHost.idleFor(3000);
        assertEquals(mApp.getString(R.string.bind_fail), latestDialogText());
        assertFalse(AppSP.isDeviceBinded());
        assertEquals("", AppSP.getDeviceAddress());
        assertFalse(scan.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        // A band that never answers: at 11 s the progress is still shown, and by 13 s it has
        // closed with bind_fail. The timeout therefore falls between the two.
        mBand.setSilent(true);
        row(scan).findViewById(R.id.btn_bound).performClick();
        TestHost.idleFor(11000);
        assertTrue(scan.mACProgressFlower.isShowing());
        TestHost.idleFor(2000);
        assertFalse(scan.mACProgressFlower.isShowing());
        assertEquals(mApp.getString(R.string.bind_fail), latestDialogText());
        assertFalse(AppSP.isDeviceBinded());
        ShadowDialog.getLatestDialog().dismiss();

        // With the band answering again, the same row binds, so a failed attempt leaves the scan
        // screen usable.
        mBand.setSilent(false);
        row(scan).findViewById(R.id.btn_bound).performClick();
        TestHost.idleFor(3000);
        assertTrue(AppSP.isDeviceBinded());
        assertTrue(scan.isFinishing());
    }

    /** A device near the phone asks to pair, as Android announces it. */
    private BluetoothDevice askToPair(String address) {
        // The broadcast goes through the application with pairing key 123456; idling the main
        // looper lets receivers run before the device is returned.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        mApp.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_PAIRING_KEY, 123456));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return device;
    }

    @Test
    public void pairingIsConfirmedForTheBandBeingBoundAndLeftToTheSystemForOthers() {
        bandInRange();
        DeviceScanActivity scan = openScan();
        row(scan).findViewById(R.id.btn_bound).performClick();

        // A pairing request from another address gets no confirmation from the app. The band's own
        // address, mid-bind, is confirmed and the bind then completes.
        assertNull(Shadows.shadowOf(askToPair("00:11:22:33:44:55")).getPairingConfirmation());
        assertTrue(Shadows.shadowOf(askToPair(BandLink.ADDRESS)).getPairingConfirmation());
        TestHost.idleFor(3000);
        assertTrue(AppSP.isDeviceBinded());
    }

    @Test
    public void bluetoothOffAsksToTurnItOnThenScans() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter off, the bind row shows the enable-Bluetooth dialog instead of opening
        // the scan screen.
        Shadows.shadowOf(adapter).setEnabled(false);
        DeviceBindUnbindActivity device = openDeviceScreen();
        device.findViewById(R.id.rl_bind_unbind_device).performClick();
        assertEquals(mApp.getString(R.string.enable_bluetooth_hint), latestDialogText());

        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
        // The confirm button turns the adapter on; 1.3 s later the scan screen has been started
        // and the device screen is finishing.
        assertTrue(adapter.isEnabled());
        TestHost.idleFor(1300);
        TestHost.follow(device, DeviceScanActivity.class);
        assertTrue(device.isFinishing());
    }

    @Test
    public void unbindClearsTheBoundStateAndTheRows() throws Exception {
        // Starts bound with a watch id, one row in each of four tables and a file in the cache
        // directory, so the unbind has something to clear.
        TestHost.bindBand(mApp, mBand);
        AppSP.setWatchId("S23-0001");
        new Alarm(7, 30, "1,2,3", 1).save();
        new SportData().save();
        new SportGroup().save();
        new GeneralData().save();
        File cached = new File(mApp.getCacheDir(), "track.png");
        assertTrue(cached.createNewFile());
        // A one-element array lets the anonymous receiver set a flag the test method can read.
        final boolean[] cleared = new boolean[1];
        mApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                cleared[0] = true;
            }
        }, new IntentFilter(BaseActivity.CLEAR_DATA));

        DeviceBindUnbindActivity device = openDeviceScreen();
        device.findViewById(R.id.rl_bind_unbind_device).performClick();
        UnPairActivity unpair = TestHost.follow(device, UnPairActivity.class);
        unpair.findViewById(R.id.bt_unpair).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.unbind_device_hint), latestDialogText());
        confirm.findViewById(R.id.dialog_sure_btn).performClick();
        // Up to 500 rounds of 10 ms real sleep and a looper idle, about 5 s, for the clearing work
        // to send CLEAR_DATA.
        for (int i = 0; i < 500 && !cleared[0]; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(cleared[0]);

        assertFalse(AppSP.isDeviceBinded());
        assertEquals("", AppSP.getWatchId());
        assertEquals(0, DataSupport.count(Alarm.class));
        assertEquals(0, DataSupport.count(SportData.class));
        assertEquals(0, DataSupport.count(SportGroup.class));
        assertEquals(0, DataSupport.count(GeneralData.class));
        assertFalse(cached.exists());

        // 1.6 s after clearing, the success dialog shows and the service has disconnected; 2 s
        // later the unpair screen is finishing.
        TestHost.idleFor(1600);
        assertEquals(mApp.getString(R.string.success), latestDialogText());
        assertFalse(mApp.getBleService().isConnected());
        TestHost.idleFor(2000);
        assertTrue(unpair.isFinishing());
        List<byte[]> frames = mBand.getReceivedFrames();
        // The unbind ends with a frame whose byte 1 is 0x95 as the last one the band received,
        // after which the band reports itself unbound.
        assertEquals(0x95, frames.get(frames.size() - 1)[1] & 0xFF);
        assertFalse(mBand.isBound());
    }
}
