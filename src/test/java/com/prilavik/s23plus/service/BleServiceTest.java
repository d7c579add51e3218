/*
 * Runs BleService against a StandInBand attached through BandLink, so commands sent through
 * BleFactory reach the simulated band and its replies come back as app broadcasts. setUp stores
 * the band's address and bound flag before starting the service. It then idles the main looper
 * until the service is connected and turns notifications on. The tests drive a time sync, a full
 * data sync with one lost record, and a sync that stops midway, then check the band's state, the
 * stored rows and the broadcast actions.
 */
package com.prilavik.s23plus.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.prilavik.band.StandInBand;
import com.prilavik.s23plus.BandLink;
import com.prilavik.s23plus.S23Application;
import com.prilavik.s23plus.TestHost;
import com.prilavik.s23plus.ble.BleFactory;
import com.prilavik.s23plus.ble.DeviceCmd;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.entity.SportData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {
    private S23Application mApp;
    private StandInBand mBand;
    private BandLink mLink;
    private BleService mService;

    @Before
    public void setUp() {
        mApp = TestHost.setUp();
        mBand = new StandInBand();
        // The link is kept so a test can cut it after a set number of packets.
        mLink = BandLink.attach(mBand);
        AppSP.setDeviceAddress(BandLink.ADDRESS);
        AppSP.setIsDeviceBinded(true);
        mService = TestHost.startBleService(mApp);
        // Lets the queued connection work run before the connected check.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mService.isConnected());
        // what the screens do on ACTION_GATT_SERVICES_DISCOVERED
        BleFactory.getInstance().enableNotification();
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : Shadows.shadowOf(mApp).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /**
     * Runs up to 200 rounds of 100 ms looper time, each with a 10 ms real sleep so work on other
     * threads can catch up. If the action never comes, the failure message lists every action that
     * was sent.
     */
    private void runUntil(String action) throws InterruptedException {
        for (int i = 0; i < 200 && !broadcasts().contains(action); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(action + " not sent: " + broadcasts(), broadcasts().contains(action));
    }

    @Test
    public void timeSyncReachesTheBandAndItsReplyTheReceivers() {
        final List<byte[]> received = new ArrayList<>();
        mApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps the payload of each data broadcast so the reply bytes can be compared.
                received.add(intent.getByteArrayExtra(BleService.EXTRA_DATA));
            }
        }, new IntentFilter(BleService.ACTION_DATA_AVAILABLE));

        assertTrue(BleFactory.getInstance().syncDeviceTime());
        // Half a second of looper time carries the frame to the band and its reply back.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Calendar now = Calendar.getInstance();
        int[] time = mBand.getLastTime();
        assertEquals(now.get(Calendar.YEAR), time[0]);
        assertEquals(now.get(Calendar.MONTH) + 1, time[1]);
        assertEquals(now.get(Calendar.DAY_OF_MONTH), time[2]);
        int hours = TimeZone.getDefault().getRawOffset() / 3600000;
        // The expected offset repeats the wrap of negative zones: -5 h becomes 19 h, which is
        // 68400 s.
        assertEquals((hours < 0 ? hours + 24 : hours) * 3600, mBand.getZoneOffset());
        // Exactly one data broadcast arrives, and it is the band's set-time success reply.
        assertEquals(1, received.size());
        assertArrayEquals(DeviceCmd.BLESendCMD.BleReceiveCMD.RECEIVE_CMD_SET_TIME_SUCCESS, received.get(0));
    }

    @Test
    public void syncWithALostRecordStoresEveryRecordAndEmptiesTheBand() throws InterruptedException {
        // Times are in seconds, starting an hour back with records one minute apart.
        long start = System.currentTimeMillis() / 1000 - 3600;
        for (int i = 0; i < 9; i++) {
            mBand.addSportRecord(2, start + 60 * i, 120, 100, 5000, 80, i == 0 ? 1 : 2, 2256096, 11395737, 80 * i, 90);
        }
        // Record 3 is dropped on its first send only.
        mBand.loseOnce(3);

        // what MainFragment sends after the band has answered the time sync
        BleFactory.getInstance().sendData(DeviceCmd.BLESendCMD.CMD_QUERY_SPORT_DATA_COUNT);
        runUntil(BleService.ACTION_SYNC_DATA_FINISH);

        // All nine records are stored and the band's store is left empty.
        assertEquals(9, DataSupport.count(SportData.class));
        assertEquals(0, mBand.getRecordCount());
        assertFalse(mService.isSyncing());
        // The count broadcast carries the number of records the band reported.
        Intent count = Shadows.shadowOf(mApp).getBroadcastIntents().get(broadcasts().indexOf(BleService.ACTION_DATA_COUNT));
        assertEquals(9, count.getIntExtra(BleService.EXTRA_DATA_COUNT, 0));
        assertTrue(broadcasts().contains(BleService.ACTION_SYNCING));
        List<String> frames = new ArrayList<>();
        for (byte[] frame : mBand.getReceivedFrames()) {
            frames.add(Arrays.toString(frame));
        }
        // the lost record is asked for again by its index, then the store is deleted
        assertTrue(frames.contains(Arrays.toString(new byte[]{0x6F, 0x54, 0x70, 0x02, 0x00, 0x03, 0x00, (byte) 0x8F})));
        assertEquals(Arrays.toString(DeviceCmd.BLESendCMD.CMD_DELETE_DATA), frames.get(frames.size() - 1));
    }

    @Test
    public void bandThatStopsMidSyncTimesOut() throws InterruptedException {
        long start = System.currentTimeMillis() / 1000 - 3600;
        for (int i = 0; i < 4; i++) {
            mBand.addSportRecord(1, start + 60 * i, 120, 100, 5000, 80, i == 0 ? 1 : 2, 0, 0, 0, 90);
        }
        // the count reply and one and a half records, then nothing
        mLink.cutAfter(4);
        BleFactory.getInstance().sendData(DeviceCmd.BLESendCMD.CMD_QUERY_SPORT_DATA_COUNT);
        runUntil(BleService.ACTION_SYNC_DATA_TIME_OUT);

        // After the timeout nothing is saved and the band still holds all four records.
        assertFalse(mService.isSyncing());
        assertFalse(broadcasts().contains(BleService.ACTION_SYNC_DATA_FINISH));
        assertEquals(0, DataSupport.count(SportData.class));
        assertEquals(4, mBand.getRecordCount());
    }
}
