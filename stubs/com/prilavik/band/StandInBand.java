/*
 * Stand-in for the wristband device (a plain stand-in, java.* only): it answers the app's command
 * frames from its own state (time, user info, alarms, unit, switches, bind, sport records handed
 * to it), as the README's band-link section describes. Used by the tests and the start example,
 * which join it to the app through Robolectric's Bluetooth shadows.
 *
 * Frames: 6F, action, opcode (0x71 set, 0x70 query; replies 0x81 / 0x80), length u16 LE, payload,
 * 8F. Replies are at most 20 bytes. The lost-record request (not in DeviceCmd, defined here) is
 * 6F 54 70 LL 00, then LL/2 (at most 7) record indices as u16 LE, then 8F; LL = 0 is the full sync.
 */
package com.prilavik.band;

import java.util.ArrayList;
import java.util.List;

public class StandInBand {

    public static final int MAX_ALARMS = 5;
    public static final int RECORD_LENGTH = 37;

    private static final byte START = (byte) 0x6F;
    private static final byte END = (byte) 0x8F;
    private static final int SET = 0x71;
    private static final int QUERY = 0x70;

    /** One alarm as the band keeps it: keyed by hour and minute. */
    public static class Alarm {
        public int hour;
        public int minute;
        /** Repeat flags Monday..Sunday, 0 or 1. */
        public int[] repeat = new int[7];
        public boolean on = true;
    }

    private final List<byte[]> mRecords = new ArrayList<byte[]>();
    private final List<Alarm> mAlarms = new ArrayList<Alarm>();
    private final List<Integer> mLoseOnce = new ArrayList<Integer>();
    private final List<Integer> mFailOnce = new ArrayList<Integer>();
    private final List<byte[]> mReceived = new ArrayList<byte[]>();

    private boolean mSilent;
    private int mZoneOffset;
    private int[] mTime;
    private int[] mUserInfo;
    private int mUnit;
    private boolean mCallSwitch;
    private boolean mSmsSwitch;
    private boolean mAlarmSwitch = true;
    private int[] mGoals = new int[3];
    private int[] mHeartRate = new int[3];
    private boolean mBound;
    private String mBindId;
    private String mWatchId = "S23-0001";
    private String mFirmwareVersion = "V1.0.0";

    /**
     * Takes one frame written by the app and returns the notification frames the band sends back,
     * in order. Unknown frames (and every frame while silent) get an empty list.
     */
    public synchronized List<byte[]> onFrame(byte[] frame) {
        List<byte[]> out = new ArrayList<byte[]>();
        if (mSilent || frame == null || frame.length < 6 || frame[0] != START) {
            return out;
        }
        mReceived.add(frame.clone());
        int action = frame[1] & 0xFF;
        int opcode = frame[2] & 0xFF;
        if (opcode == SET && mFailOnce.remove(Integer.valueOf(action))) {
            out.add(error(action));
            return out;
        }
        switch (action) {
            case 0x04:
                if (opcode == SET && frame.length >= 16) {
                    mZoneOffset = u32(frame, 5);
                    mTime = new int[]{1900 + u8(frame, 9), u8(frame, 10), u8(frame, 11),
                            u8(frame, 12), u8(frame, 13), u8(frame, 14), u8(frame, 15)};
                    out.add(ack(action));
                }
                break;
            case 0x30:
                if (opcode == SET && frame.length >= 10) {
                    mUserInfo = new int[]{u8(frame, 5), u8(frame, 6), u8(frame, 7), u16(frame, 8) / 100};
                    out.add(ack(action));
                }
                break;
            case 0x74:
                if (opcode == SET && frame.length >= 15) {
                    addAlarm(frame, out);
                }
                break;
            case 0x79:
                if (opcode == SET && frame.length >= 8) {
                    Alarm alarm = findAlarm(u8(frame, 5), u8(frame, 6));
                    if (alarm == null) {
                        out.add(error(action));
                    } else {
                        mAlarms.remove(alarm);
                        out.add(ack(action));
                    }
                }
                break;
            case 0x83:
                if (opcode == SET && frame.length >= 8) {
                    Alarm alarm = findAlarm(u8(frame, 6), u8(frame, 7));
                    if (alarm != null) {
                        alarm.on = frame[5] != 0;
                    }
                    out.add(ack(action));
                }
                break;
            case 0x78:
            case 0x90:
            case 0x91:
            case 0x92:
                if (opcode == SET) {
                    setSwitch(action, u8(frame, 5));
                    out.add(ack(action));
                } else if (opcode == QUERY) {
                    out.add(frame(action, 0x80, new int[]{getSwitch(action)}));
                }
                break;
            case 0x75:
                if (opcode == SET) {
                    out.add(ack(action));
                }
                break;
            case 0x77:
                if (opcode == SET && frame.length >= 17) {
                    mGoals = new int[]{u32(frame, 5), u32(frame, 9), u32(frame, 13)};
                    out.add(ack(action));
                } else if (opcode == QUERY) {
                    int[] payload = new int[12];
                    for (int i = 0; i < 3; i++) {
                        for (int b = 0; b < 4; b++) {
                            payload[i * 4 + b] = (mGoals[i] >> (8 * b)) & 0xFF;
                        }
                    }
                    out.add(frame(action, 0x80, payload));
                }
                break;
            case 0x73:
                if (opcode == SET && frame.length >= 8) {
                    mHeartRate = new int[]{u8(frame, 5), u8(frame, 6), u8(frame, 7)};
                    out.add(ack(action));
                } else if (opcode == QUERY) {
                    out.add(frame(action, 0x80, mHeartRate));
                }
                break;
            case 0x72:
                if (opcode == SET) {
                    out.add(ack(action));
                }
                break;
            case 0x93:
                if (opcode == SET) {
                    mBound = true;
                    StringBuilder id = new StringBuilder();
                    for (int i = 6; i < 10 && i < frame.length - 1; i++) {
                        id.append((char) u8(frame, i));
                    }
                    mBindId = id.toString();
                    out.add(frame(action, 0x81, new int[]{0x93, 0x00}));
                }
                break;
            case 0x94:
                if (opcode == SET) {
                    out.add(ack(action));
                }
                break;
            case 0x95:
                if (opcode == SET) {
                    mBound = false;
                    mBindId = null;
                    out.add(ack(action));
                }
                break;
            case 0x02:
            case 0x03:
                if (opcode == QUERY) {
                    out.add(text(action, action == 0x02 ? mWatchId : mFirmwareVersion));
                }
                break;
            case 0x76:
                if (opcode == QUERY) {
                    int n = mRecords.size();
                    out.add(frame(action, 0x80, new int[]{n & 0xFF, (n >> 8) & 0xFF}));
                }
                break;
            case 0x54:
                if (opcode == QUERY) {
                    sendRecords(frame, out);
                }
                break;
            case 0x53:
                if (opcode == SET) {
                    mRecords.clear();
                    out.add(ack(action));
                }
                break;
            default:
                break;
        }
        return out;
    }

    /**
     * Hands the band one sport record (section 6.4) and returns its order index (1..N). Fields are
     * stored as given, so out-of-range values reach the app as they are.
     */
    public synchronized int addSportRecord(int sportMode, long unixSeconds, int heartRate, int step,
                                           int calories, int stepDistance, int sportState, int lat,
                                           int lng, int gpsDistance, int pace) {
        byte[] r = newRecord(sportMode, unixSeconds, sportState);
        r[12] = (byte) heartRate;
        put(r, 13, step, 2);
        put(r, 15, calories, 2);
        put(r, 17, stepDistance, 2);
        // r[20] and r[21] (N/S and E/W flags) stay 0; 0 at r[21] keeps packet B's [1] harmless.
        put(r, 22, lat, 4);
        put(r, 26, lng, 4);
        put(r, 30, gpsDistance, 4);
        put(r, 34, pace, 2);
        mRecords.add(r);
        return mRecords.size();
    }

    /** The 37 bytes of record {@code index} (1..N), or null. */
    public synchronized byte[] getRecord(int index) {
        if (index < 1 || index > mRecords.size()) {
            return null;
        }
        return mRecords.get(index - 1).clone();
    }

    /** Leaves record {@code index} out of the next full send (0x54 with no indices) only. */
    public synchronized void loseOnce(int index) {
        mLoseOnce.add(Integer.valueOf(index));
    }

    /** Answers the next set (0x71) frame of {@code action} with the error frame 6F 01 71 01 00 action 8F. */
    public synchronized void failOnce(int action) {
        mFailOnce.add(Integer.valueOf(action & 0xFF));
    }

    /** A silent band ignores every frame (no answer, no state change), like one out of range. */
    public synchronized void setSilent(boolean silent) {
        mSilent = silent;
    }

    public synchronized int getRecordCount() {
        return mRecords.size();
    }

    /** Every frame the band took in while not silent, oldest first. */
    public synchronized List<byte[]> getReceivedFrames() {
        return new ArrayList<byte[]>(mReceived);
    }

    /** Zone offset in seconds from the last 0x04 frame. */
    public synchronized int getZoneOffset() {
        return mZoneOffset;
    }

    /** {year, month, day, hour, minute, second, week (1=Mon)} from the last 0x04 frame, or null. */
    public synchronized int[] getLastTime() {
        return mTime == null ? null : mTime.clone();
    }

    /** {sex (0/1), age, height cm, weight kg} from the last 0x30 frame, or null. */
    public synchronized int[] getUserInfo() {
        return mUserInfo == null ? null : mUserInfo.clone();
    }

    /** Copies of the alarms, in the order they were added. */
    public synchronized List<Alarm> getAlarms() {
        List<Alarm> copy = new ArrayList<Alarm>();
        for (Alarm alarm : mAlarms) {
            Alarm c = new Alarm();
            c.hour = alarm.hour;
            c.minute = alarm.minute;
            c.repeat = alarm.repeat.clone();
            c.on = alarm.on;
            copy.add(c);
        }
        return copy;
    }

    /** 0 metric, 1 imperial. */
    public synchronized int getUnit() {
        return mUnit;
    }

    public synchronized boolean isCallSwitchOn() {
        return mCallSwitch;
    }

    public synchronized boolean isSmsSwitchOn() {
        return mSmsSwitch;
    }

    /** {on (0/1), max, min}. */
    public synchronized int[] getHeartRate() {
        return mHeartRate.clone();
    }

    public synchronized boolean isBound() {
        return mBound;
    }

    /** The four ASCII id bytes of the last 0x93 frame, or null. */
    public synchronized String getBindId() {
        return mBindId;
    }

    public synchronized String getWatchId() {
        return mWatchId;
    }

    public synchronized String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    private void addAlarm(byte[] frame, List<byte[]> out) {
        int hour = u8(frame, 6);
        int minute = u8(frame, 7);
        Alarm alarm = findAlarm(hour, minute);
        if (alarm == null) {
            if (mAlarms.size() >= MAX_ALARMS) {
                out.add(error(0x74));
                return;
            }
            alarm = new Alarm();
            alarm.hour = hour;
            alarm.minute = minute;
            mAlarms.add(alarm);
        }
        for (int i = 0; i < 7; i++) {
            alarm.repeat[i] = u8(frame, 8 + i);
        }
        alarm.on = true;
        out.add(ack(0x74));
    }

    private Alarm findAlarm(int hour, int minute) {
        for (Alarm alarm : mAlarms) {
            if (alarm.hour == hour && alarm.minute == minute) {
                return alarm;
            }
        }
        return null;
    }

    private void setSwitch(int action, int value) {
        if (action == 0x78) {
            mUnit = value;
        } else if (action == 0x90) {
            mCallSwitch = value != 0;
        } else if (action == 0x91) {
            mSmsSwitch = value != 0;
        } else {
            mAlarmSwitch = value != 0;
        }
    }

    private int getSwitch(int action) {
        if (action == 0x78) {
            return mUnit;
        } else if (action == 0x90) {
            return mCallSwitch ? 1 : 0;
        } else if (action == 0x91) {
            return mSmsSwitch ? 1 : 0;
        }
        return mAlarmSwitch ? 1 : 0;
    }

    private void sendRecords(byte[] frame, List<byte[]> out) {
        int count = u8(frame, 3) / 2;
        if (count == 0) {
            for (int i = 1; i <= mRecords.size(); i++) {
                if (!mLoseOnce.contains(Integer.valueOf(i))) {
                    addRecordPackets(i, out);
                }
            }
            mLoseOnce.clear();
        } else {
            for (int k = 0; k < count && 5 + 2 * k + 1 < frame.length; k++) {
                addRecordPackets(u16(frame, 5 + 2 * k), out);
            }
        }
        out.add(frame(0x09, 0x80, new int[]{0x00}));
    }

    private void addRecordPackets(int index, List<byte[]> out) {
        if (index < 1 || index > mRecords.size()) {
            return;
        }
        byte[] r = mRecords.get(index - 1);
        byte[] a = new byte[20];
        byte[] b = new byte[17];
        System.arraycopy(r, 0, a, 0, 20);
        System.arraycopy(r, 20, b, 0, 17);
        out.add(a);
        out.add(b);
    }

    private byte[] newRecord(int sportMode, long unixSeconds, int sportState) {
        byte[] r = new byte[RECORD_LENGTH];
        r[0] = START;
        r[1] = (byte) 0x54;
        r[2] = (byte) 0x80;
        r[3] = (byte) 0x1F;
        r[4] = (byte) 0x00;
        put(r, 5, mRecords.size() + 1, 2);
        r[7] = (byte) sportMode;
        put(r, 8, (int) unixSeconds, 4);
        r[19] = (byte) sportState;
        r[36] = END;
        return r;
    }

    private static byte[] ack(int action) {
        return frame(action, 0x81, new int[]{0x00});
    }

    private static byte[] error(int action) {
        return frame(0x01, 0x71, new int[]{action});
    }

    private static byte[] text(int action, String value) {
        int n = Math.min(value.length(), 14);
        int[] payload = new int[n];
        for (int i = 0; i < n; i++) {
            payload[i] = value.charAt(i) & 0x7F;
        }
        return frame(action, 0x80, payload);
    }

    private static byte[] frame(int action, int opcode, int[] payload) {
        byte[] f = new byte[payload.length + 6];
        f[0] = START;
        f[1] = (byte) action;
        f[2] = (byte) opcode;
        f[3] = (byte) payload.length;
        f[4] = (byte) 0x00;
        for (int i = 0; i < payload.length; i++) {
            f[5 + i] = (byte) payload[i];
        }
        f[f.length - 1] = END;
        return f;
    }

    private static void put(byte[] r, int offset, int value, int size) {
        for (int i = 0; i < size; i++) {
            r[offset + i] = (byte) (value >> (8 * i));
        }
    }

    private static int u8(byte[] f, int offset) {
        return offset < f.length ? f[offset] & 0xFF : 0;
    }

    private static int u16(byte[] f, int offset) {
        return u8(f, offset) | (u8(f, offset + 1) << 8);
    }

    private static int u32(byte[] f, int offset) {
        return u16(f, offset) | (u16(f, offset + 2) << 16);
    }
}
