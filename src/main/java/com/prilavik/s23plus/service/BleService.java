/*
 * Keeps one GATT connection to the band and sends writes one at a time: sendData2Device and
 * sendLargeData2Device queue frames, writeNext sends one, and onCharacteristicWrite releases the
 * next. Notifications arrive in onDataReceived. Outside a sync each is broadcast as
 * ACTION_DATA_AVAILABLE, and a valid count reply starts a sync. During a sync, 20- and 17-byte
 * packets are buffered, and the data-send-finish frame hands the buffer to SportDataManager. Its
 * broadcasts come back through mSyncReceiver to request lost records, delete the band's data, or
 * end the sync. A main-thread timer, restarted on every packet, ends a sync that stalls.
 */
package com.prilavik.s23plus.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.orhanobut.logger.Logger;
import com.prilavik.s23plus.S23Application;
import com.prilavik.s23plus.ble.DeviceCmd;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.db.SportDataManager;
import com.prilavik.s23plus.utils.DataUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * GATT client for the band. It writes command frames to the band's write characteristic, passes
 * every notification on as ACTION_DATA_AVAILABLE, and runs the sport sync: record count, the
 * record stream, re-requests of lost records, delete, and the sync broadcasts.
 */
public class BleService extends Service {
    private final static String TAG = BleService.class.getSimpleName();

    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor; enableNotification
     * writes it to turn on notifications.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * These are sent app-wide with sendBroadcast and matched by exact string, so renaming one
     * means changing every receiver too.
     */
    public final static String ACTION_GATT_CONNECTED = "com.prilavik.bletest.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.prilavik.bletest.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.prilavik.bletest.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.prilavik.bletest.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.prilavik.bletest.EXTRA_DATA";
    /**
     * ACTION_DATA_COUNT carries EXTRA_DATA_COUNT; ACTION_SYNCING carries both EXTRA_DATA_COUNT and
     * EXTRA_DATA_PROGRESS; the others carry no extras.
     */
    public final static String ACTION_DATA_COUNT = "_ACTION_DATA_COUNT";
    public final static String ACTION_NO_DATA = "_ACTION_NO_DATA";
    public final static String ACTION_SYNCING = "_ACTION_SYNCING";
    public final static String ACTION_SYNC_DATA_FINISH = "_ACTION_SYNC_DATA_FINISH";
    public final static String ACTION_SYNC_DATA_ERROR = "_ACTION_SYNC_DATA_ERROR";
    public final static String ACTION_SYNC_DATA_TIME_OUT = "_ACTION_SYNC_DATA_TIME_OUT";
    public final static String EXTRA_DATA_COUNT = "_dataCount";
    public final static String EXTRA_DATA_PROGRESS = "_dataProgress";

    /**
     * The band is taken as gone when a sync gets no packet for this long.
     */
    public static final long SYNC_TIME_OUT = 10000;
    /**
     * At the default ATT MTU of 23, one write can carry 20 bytes after the 3-byte header.
     */
    private static final int PACKET_SIZE = 20;
    /**
     * Seven two-byte indices plus six framing bytes make 20 bytes, so a full request frame fits in
     * one packet.
     */
    private static final int LOST_INDEX_PER_FRAME = 7;

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    private final IBinder mBinder = new LocalBinder();
    /**
     * The timeout runnable is posted here, so it always runs on the main thread, whatever thread
     * restarted it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private String mBluetoothDeviceAddress;
    private int mConnectionState = STATE_DISCONNECTED;

    /**
     * The queue and mIsWriting are only changed while holding this list's lock, because callers
     * and GATT callbacks may be on different threads.
     */
    private final List<byte[]> mWriteQueue = new ArrayList<>();
    private boolean mIsWriting;

    private boolean mIsSyncing;
    private int mDataCount;
    private int mReceivedCount;
    /**
     * Swapped for a new list rather than cleared, so a list already handed to the parser is never
     * changed afterwards.
     */
    private List<byte[]> mSyncPackets = new ArrayList<>();
    /**
     * Null on the first pass of a sync; after the parser reports gaps, it holds the indices
     * requested again and is passed to the parser on the next finish.
     */
    private int[] mLostIndexArray;
    private SportDataManager mSportDataManager;

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Publishes this instance through the application so other code can reach the running
        // service.
        S23Application.getInstance().setBleService(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(SportDataManager.LOST_DATA_INDEX_ACTION);
        filter.addAction(SportDataManager.ALL_DATA_HAS_RECEIVE_FINISHED);
        filter.addAction(SportDataManager.LOST_DATA_HAS_RECEIVE_FINISH);
        filter.addAction(SportDataManager.SAVE_SPORT_DATA_FINISH);
        filter.addAction(SportDataManager.SYNC_DATA_ERROR);
        // Stays registered for the whole life of the service; parser broadcasts that arrive
        // outside a sync are dropped in the receiver.
        registerReceiver(mSyncReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A bound band is connected as soon as the app starts.
        if (AppSP.isDeviceBinded() && initialize()) {
            connect(AppSP.getDeviceAddress());
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Unregistering first means no late parser broadcast can act after the gatt is closed.
        unregisterReceiver(mSyncReceiver);
        close();
        S23Application.getInstance().setBleService(null);
        super.onDestroy();
    }

    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        }
        if (mBluetoothManager == null) {
            Logger.t(TAG).e("Unable to initialize BluetoothManager.");
            return false;
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        // Returns false on a device with no Bluetooth adapter; connect also checks for a null
        // adapter.
        return mBluetoothAdapter != null;
    }

    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null || address.equals("")) {
            Logger.t(TAG).w("BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // For the same address with a gatt still held, the old gatt reconnects instead of a new
        // one being made; the state only becomes STATE_CONNECTED in the callback.
        if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            if (mBluetoothGatt.connect()) {
                mConnectionState = STATE_CONNECTING;
                return true;
            }
            return false;
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        mConnectionState = STATE_CONNECTING;
        return true;
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            // The gatt is kept so that connect to the same address can reuse it; mConnectionState
            // changes only when the callback reports the disconnect.
            mBluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mBluetoothDeviceAddress = null;
        mConnectionState = STATE_DISCONNECTED;
        synchronized (mWriteQueue) {
            // mIsWriting is reset along with the queue; otherwise the next send would wait forever
            // for a confirmation that a closed gatt never delivers.
            mWriteQueue.clear();
            mIsWriting = false;
        }
    }

    public boolean isConnected() {
        return mConnectionState == STATE_CONNECTED;
    }

    /**
     * The address of the band this service connects to (the bound band, or the one being bound);
     * null once closed.
     */
    public String getDeviceAddress() {
        return mBluetoothDeviceAddress;
    }

    public boolean isSyncing() {
        return mIsSyncing;
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
    }

    /**
     * This only works after service discovery, because getCharacteristic returns null before that.
     * The local flag makes Android deliver onCharacteristicChanged, and the descriptor write tells
     * the band to start notifying.
     */
    public void enableNotification() {
        BluetoothGattCharacteristic characteristic = getCharacteristic(NOTIFY_UUID);
        if (characteristic == null) {
            Logger.t(TAG).e("notify characteristic not found");
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    public void sendData2Device(byte[] data) {
        synchronized (mWriteQueue) {
            mWriteQueue.add(data);
        }
        // The frame goes out as a single write, so it must fit in 20 bytes; longer frames need
        // sendLargeData2Device.
        writeNext(false);
    }

    /**
     * Sends a frame longer than one packet as consecutive writes of at most 20 bytes.
     */
    public void sendLargeData2Device(byte[] data) {
        // For a 45-byte frame this queues chunks of 20, 20 and 5 bytes. They are added under one
        // lock, so no other frame can land between them.
        synchronized (mWriteQueue) {
            for (int i = 0; i < data.length; i += PACKET_SIZE) {
                mWriteQueue.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + PACKET_SIZE)));
            }
        }
        writeNext(false);
    }

    /**
     * GATT takes one write at a time: the next one goes out when the last is confirmed.
     */
    private void writeNext(boolean lastWriteDone) {
        // The frame is taken from the queue under the lock but written outside it. Passing true
        // clears the busy flag left by the previous write.
        byte[] data;
        synchronized (mWriteQueue) {
            if (lastWriteDone) {
                mIsWriting = false;
            }
            if (mIsWriting || mWriteQueue.isEmpty()) {
                return;
            }
            data = mWriteQueue.remove(0);
            mIsWriting = true;
        }
        BluetoothGattCharacteristic characteristic = getCharacteristic(WRITE_UUID);
        Logger.t(TAG).d("write: " + DataUtils.byteArray2String(data));
        // With no characteristic, nothing queued could be sent, so the whole queue is emptied
        // instead of kept.
        if (characteristic == null) {
            Logger.t(TAG).e("write characteristic not found");
            synchronized (mWriteQueue) {
                mWriteQueue.clear();
                mIsWriting = false;
            }
            return;
        }
        characteristic.setValue(data);
        if (!mBluetoothGatt.writeCharacteristic(characteristic)) {
            // When the write cannot start, that frame is dropped and the next one is tried at
            // once, because no callback will arrive for it.
            writeNext(true);
        }
    }

    private BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        // Returns null before discovery, after close, and on a band that lacks the service.
        if (mBluetoothGatt == null || mBluetoothGatt.getService(SERVICE_UUID) == null) {
            return null;
        }
        return mBluetoothGatt.getService(SERVICE_UUID).getCharacteristic(uuid);
    }

    /**
     * These callbacks run on a Bluetooth binder thread, not on the main thread.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectionState = STATE_CONNECTED;
                broadcastUpdate(ACTION_GATT_CONNECTED);
                // Service discovery is started here. Only after ACTION_GATT_SERVICES_DISCOVERED
                // can enableNotification and writes find their characteristics.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnectionState = STATE_DISCONNECTED;
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                Logger.t(TAG).w("onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The status is not checked, so every completion, success or failure, releases the
            // next queued write.
            writeNext(true);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onDataReceived(characteristic.getValue());
        }
    };

    private void broadcastUpdate(String action) {
        sendBroadcast(new Intent(action));
    }

    /**
     * Synchronized with stopSync, because both replace mSyncPackets and change the sync state.
     */
    private synchronized void onDataReceived(byte[] data) {
        if (data == null) {
            return;
        }
        Logger.t(TAG).d("notify: " + DataUtils.byteArray2String(data));
        // These packets are buffered and not broadcast. Each 17-byte one counts as one record for
        // progress, so 3 of them against a count of 10 shows 3 of 10.
        if (mIsSyncing && (data.length == 20 || data.length == 17)) {
            mSyncPackets.add(data);
            if (data.length == 17) {
                mReceivedCount++;
                Intent intent = new Intent(ACTION_SYNCING);
                intent.putExtra(EXTRA_DATA_COUNT, mDataCount);
                intent.putExtra(EXTRA_DATA_PROGRESS, mReceivedCount);
                sendBroadcast(intent);
            }
            restartSyncTimer();
            return;
        }
        Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        intent.putExtra(EXTRA_DATA, data);
        sendBroadcast(intent);
        // A command frame needs at least 7 bytes, START_IDENTIFIER first and END_IDENTIFIER last;
        // byte 1 is the action.
        if (data.length < 7 || data[0] != DeviceCmd.Action.START_IDENTIFIER
                || data[data.length - 1] != DeviceCmd.Action.END_IDENTIFIER) {
            return;
        }
        if (data[1] == DeviceCmd.Action.QUERY_SPORT_DATA_COUNTS && !mIsSyncing) {
            // The record count is read from the two bytes at offset 5. The !mIsSyncing guard keeps
            // a repeated count reply from resetting a sync that is running.
            startSync(DataUtils.byteArray2Int(data, 5, 2, true));
        } else if (data[1] == DeviceCmd.Action.DATA_SEND_FINISH && mIsSyncing) {
            // The band has sent all it was asked for: hand the packets to the parser, which
            // answers with one of the SportDataManager broadcasts.
            List<byte[]> packets = mSyncPackets;
            mSyncPackets = new ArrayList<>();
            mSportDataManager.saveSportDataThread(packets, this, mDataCount, mLostIndexArray);
        }
    }

    /**
     * A count of zero or less ends here with ACTION_NO_DATA. Otherwise the state is reset before
     * the sync command goes out, so the first packets land in a fresh buffer with a fresh parser.
     */
    private void startSync(int dataCount) {
        if (dataCount <= 0) {
            broadcastUpdate(ACTION_NO_DATA);
            return;
        }
        mIsSyncing = true;
        mDataCount = dataCount;
        mReceivedCount = 0;
        mSyncPackets = new ArrayList<>();
        mLostIndexArray = null;
        mSportDataManager = new SportDataManager();
        Intent intent = new Intent(ACTION_DATA_COUNT);
        intent.putExtra(EXTRA_DATA_COUNT, dataCount);
        sendBroadcast(intent);
        sendData2Device(DeviceCmd.BLESendCMD.CMD_SYNC_SPORT_DATA);
        restartSyncTimer();
    }

    /**
     * Asks the band again for the given records: action 0x54 with up to seven two-byte
     * little-endian record indices a frame.
     */
    private void requestLostData(int[] lostIndexArray) {
        int groups = mSportDataManager.calculateLostPackageSize(lostIndexArray);
        for (int group = 0; group < groups; group++) {
            int from = group * LOST_INDEX_PER_FRAME;
            // With 10 lost indices, frame 1 carries 7 of them (frame[3] = 14, 20 bytes) and frame
            // 2 carries 3 (frame[3] = 6, 12 bytes). The count check stops the loop if groups is
            // larger than needed.
            int count = Math.min(LOST_INDEX_PER_FRAME, lostIndexArray.length - from);
            if (count <= 0) {
                break;
            }
            byte[] frame = new byte[6 + 2 * count];
            frame[0] = DeviceCmd.Action.START_IDENTIFIER;
            frame[1] = DeviceCmd.Action.GET_SPORT_DATA;
            frame[2] = (byte) 0x70;
            frame[3] = (byte) (2 * count);
            frame[4] = (byte) 0x00;
            for (int i = 0; i < count; i++) {
                byte[] index = DataUtils.int2ByteArrayLSB2(lostIndexArray[from + i]);
                frame[5 + 2 * i] = index[0];
                frame[6 + 2 * i] = index[1];
            }
            frame[frame.length - 1] = DeviceCmd.Action.END_IDENTIFIER;
            sendData2Device(frame);
        }
        // The timer is restarted after the requests, so the band gets a full 10 s to begin sending
        // again.
        restartSyncTimer();
    }

    private void restartSyncTimer() {
        // Removing before posting keeps at most one timeout pending, due 10 s after the latest
        // call.
        mHandler.removeCallbacks(mSyncTimeOutRunnable);
        mHandler.postDelayed(mSyncTimeOutRunnable, SYNC_TIME_OUT);
    }

    private synchronized void stopSync(String action) {
        mHandler.removeCallbacks(mSyncTimeOutRunnable);
        mIsSyncing = false;
        // Packets still buffered are dropped; mSportDataManager is not cleared and is replaced at
        // the next startSync.
        mSyncPackets = new ArrayList<>();
        mLostIndexArray = null;
        broadcastUpdate(action);
    }

    private final Runnable mSyncTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.t(TAG).w("sync time out");
            stopSync(ACTION_SYNC_DATA_TIME_OUT);
        }
    };

    /**
     * Path after a finished transfer: reported gaps trigger a re-request, a complete set (first
     * pass or re-request) sends the delete command, and the sync ends on the save-finished or
     * error broadcast.
     */
    private final BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast that arrives after a timeout or error has ended the sync is ignored.
            if (!mIsSyncing) {
                return;
            }
            if (SportDataManager.LOST_DATA_INDEX_ACTION.equals(action)) {
                mLostIndexArray = intent.getIntArrayExtra(SportDataManager.LOST_DATA_INDEX_ARRAY);
                requestLostData(mLostIndexArray);
            } else if (SportDataManager.ALL_DATA_HAS_RECEIVE_FINISHED.equals(action)
                    || SportDataManager.LOST_DATA_HAS_RECEIVE_FINISH.equals(action)) {
                // Sending delete does not end the sync; it stays open until SAVE_SPORT_DATA_FINISH
                // or SYNC_DATA_ERROR arrives.
                sendData2Device(DeviceCmd.BLESendCMD.CMD_DELETE_DATA);
            } else if (SportDataManager.SAVE_SPORT_DATA_FINISH.equals(action)) {
                stopSync(ACTION_SYNC_DATA_FINISH);
            } else if (SportDataManager.SYNC_DATA_ERROR.equals(action)) {
                stopSync(ACTION_SYNC_DATA_ERROR);
            }
        }
    };
}
