/*
 * Builds the byte frames sent to the device over BLE, for example syncDeviceTime in BleFactory
 * passes getSetDeviceTimeData to sendData. Each builder fills a fresh array with START_IDENTIFIER,
 * an Action code, 0x71, a length byte, a zero byte, the payload and END_IDENTIFIER. In every
 * builder here the length byte equals the payload size: the time frame is 17 bytes long, and its
 * payload runs from byte 5 to byte 15, which is 11 bytes, so byte 3 is 0x0B. The class holds no
 * state, so the singleton and the static builders give the same results. The nested classes hold
 * the action codes and prebuilt frames.
 */
package com.prilavik.s23plus.ble;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.S23Application;
import com.prilavik.s23plus.utils.DataUtils;
import com.prilavik.s23plus.utils.DateTimeUtils;
import com.prilavik.s23plus.utils.EnvironmentInfoUtils;
import com.orhanobut.logger.Logger;

import java.nio.ByteOrder;
import java.util.Calendar;

public class DeviceCmd {
    private final static String TAG = DeviceCmd.class.getSimpleName();

    private static DeviceCmd instance;

    // 设置用户信息，性别、年龄、身高、体重
    public byte[] getUserInfoData(String userSex, String birthday, int height, int weight) {
        byte[] data = new byte[11];
        data[0] = Action.START_IDENTIFIER;
        data[1] = Action.SET_USER_INFO;
        data[2] = (byte) 0x71;
        data[3] = (byte) 0x05;
        data[4] = (byte) 0x00;
        // Weight is sent in hundredths, so 70 becomes 7000, and only the first two bytes returned
        // by int2ByteArrayLSB2 are used.
        int scaledWeight = weight * 100;
        String[] userSexs = S23Application.getInstance().getApplicationContext().getResources().getStringArray(R.array.sex);
        // Only an exact match with the first entry of R.array.sex gives 0; any other string gives
        // 1. A null userSex throws NullPointerException.
        if (userSex.equals(userSexs[0])) {
            data[5] = (byte) 0x00;
        } else {
            data[5] = (byte) 0x01;
        }

        int age = DateTimeUtils.getAgeFromBirthday(birthday);
        Logger.d("birthday=" + birthday + ", age=" + age);
        // The casts keep the low eight bits, so a height of 180 is stored as the byte 0xB4, which
        // Java prints as -76.
        data[6] = (byte) age;
        data[7] = (byte) height;

        byte[] weightBytes = DataUtils.int2ByteArrayLSB2(scaledWeight);
        data[8] = weightBytes[0];
        data[9] = weightBytes[1];

        data[10] = Action.END_IDENTIFIER;
        return data;
    }

    // 删除手环闹钟
    public byte[] getDelAlarmData(int hour, int minute) {
        // This is a literal frame with the hour and minute at bytes 5 and 6. Unlike the other
        // builders, it does not use the Action constants.
        byte[] data = {111, 121, 113, 2, 0, (byte) hour, (byte) minute, -113};
        return data;
    }

    // 开始绑手环
    public byte[] getBeginBindData() {
        byte[] data = new byte[11];
        data[0] = Action.START_IDENTIFIER;
        data[1] = Action.BIND_BEGIN;
        data[2] = (byte) 0x71;
        data[3] = (byte) 0x05;
        data[4] = (byte) 0x00;
        data[5] = (byte) 0x01;
        byte[] temp = null;

        String deviceId = EnvironmentInfoUtils.getDeviceId(S23Application.getAppContext());
        // For ids longer than four characters, the first three characters are skipped and the next
        // four bytes go into bytes 6 to 9; for example, "ABCDEFGH" yields the bytes of "DEFG".
        // Shorter ids leave those bytes zero.
        if (deviceId.length() > 4) {
            temp = deviceId.substring(3, deviceId.length()).getBytes();
            for (int i = 0; i < 4; i++) {
                data[i + 6] = temp[i];
            }
        }
        Logger.d("getBegindBindData: deviceId=" + deviceId + ", temp.length=" + (temp == null ? 0 : temp.length));
        data[10] = Action.END_IDENTIFIER;
        return data;
    }

    public byte[] getSetDeviceTimeData() {
        byte[] data = new byte[17];

        data[0] = Action.START_IDENTIFIER;
        data[1] = Action.SET_DEVICE_TIME;
        data[2] = (byte) 0x71;
        data[3] = (byte) 0x0B;
        data[4] = (byte) 0x00;

        // Integer division truncates to whole hours, so a +5:30 zone gives 5. Negative zones wrap
        // around a day: -5 becomes 19, giving 68400 seconds, while +8 gives 28800.
        long offset = DateTimeUtils.getTimeZone().getRawOffset() / 1000 / 3600;
        int timeZoneUnix = 0;
        if (offset < 0) {
            timeZoneUnix = (int) ((offset + 24) * 3600);
        } else {
            timeZoneUnix = (int) (offset * 3600);
        }

        // The four bytes are requested in little-endian order, so 28800, which is 0x7080, is
        // expected as 0x80, 0x70, 0x00, 0x00.
        byte[] timeZoneData = DataUtils.int2ByteArray(timeZoneUnix, ByteOrder.LITTLE_ENDIAN);
        data[5] = timeZoneData[0];
        data[6] = timeZoneData[1];
        data[7] = timeZoneData[2];
        data[8] = timeZoneData[3];

        int rawYear = DateTimeUtils.getCurrentYear();
        // The year is sent as an offset from 1900 in one byte. The month is sent exactly as
        // DateTimeUtils returns it.
        int year = rawYear - 1900;
        int month = DateTimeUtils.getCurrentMonth();
        int day = DateTimeUtils.getCurrentDay();
        int hour = DateTimeUtils.getCurrentHour();
        int minute = DateTimeUtils.getCurrentMinute();
        int second = DateTimeUtils.getCurrentSecond();
        int week = DateTimeUtils.getCurrentWeek();
        // The week value is rotated: 1 becomes 7, and every other value drops by one, so 2 becomes
        // 1 and 7 becomes 6.
        if (week == 1) {
            week = 7;
        } else {
            week = week - 1;
        }

        Logger.d("year: " + rawYear + "\n" + "month=" + month + "\n" + "day=" + day + "\n"
                + "hour=" + hour + "\n" + "minute=" + minute + "\n" + "second=" + second + "\n"
                + "week=" + week);
        data[9] = (byte) year;
        data[10] = (byte) month;
        data[11] = (byte) day;
        data[12] = (byte) hour;
        data[13] = (byte) minute;
        data[14] = (byte) second;
        data[15] = (byte) week;
        data[16] = Action.END_IDENTIFIER;
        return data;
    }

    /**
     * It returns milliseconds since the epoch, not seconds.
     */
    private long getUnixTimeByCalendar() {
        // 使用Calendar
        Calendar c = Calendar.getInstance();
        return c.getTimeInMillis();
    }


    public byte[] getSetCurrSecondTimeData() {
        byte[] data = new byte[7];

        data[0] = Action.START_IDENTIFIER;
        data[1] = Action.SECOND_TIME_SET_READ;
        data[2] = (byte) 0x71;
        data[3] = (byte) 0x01;
        data[4] = (byte) 0x00;

        // The zone is computed as in getSetDeviceTimeData but sent as one byte of whole hours, so
        // -3 becomes 21.
        int offset = DateTimeUtils.getTimeZone().getRawOffset() / 1000 / 3600;

        if (offset < 0) {
            data[5] = (byte) (offset + 24);
        } else {
            data[5] = (byte) offset;
        }
        data[6] = Action.END_IDENTIFIER;
        return data;
    }

    public byte[] getSetSecondTimeData(int timezone) {
        // The timezone argument goes into byte 5 unchanged, so -3 is sent as 0xFD rather than the
        // 21 that getSetCurrSecondTimeData would produce.
        byte[] data = {(byte) 0x6F, (byte) 0x75, (byte) 0x71, (byte) 0x01, (byte) 0x00, (byte) timezone, (byte) 0x8F};
        return data;
    }

    public byte[] getAddAlarmData(int hour, int minute, String weekday) {
        byte[] data = new byte[16];

        data[0] = Action.START_IDENTIFIER;
        data[1] = Action.ADD_ALARM;
        data[2] = (byte) 0x71;
        data[3] = (byte) 0x0A;
        data[4] = (byte) 0x00;
        data[5] = (byte) 0x05;
        data[6] = (byte) hour;
        data[7] = (byte) minute;

        // Bytes 8 to 14 carry one repeat flag per day, as built by getWeekArray.
        byte[] repeatState = getWeekArray(weekday);
        data[8] = repeatState[0];
        data[9] = repeatState[1];
        data[10] = repeatState[2];
        data[11] = repeatState[3];
        data[12] = repeatState[4];
        data[13] = repeatState[5];
        data[14] = repeatState[6];

        data[15] = Action.END_IDENTIFIER;
        return data;
    }

    /**
     * It turns a comma-separated day list into seven 0/1 flags. Each number n sets index n-1, and
     * 0 sets index 6, so "0,2,5" sets indexes 6, 1 and 4. The exact string "0,1,2,3,4,5,6" is
     * matched first and sets all seven flags, which the loop would also do. Numbers above 7 throw
     * ArrayIndexOutOfBoundsException, and an empty or non-numeric entry throws
     * NumberFormatException.
     */
    public byte[] getWeekArray(String weeks) {
        byte[] data = new byte[7];
        if (weeks.equals("0,1,2,3,4,5,6")) {
            data[0] = (byte) 0x01;
            data[1] = (byte) 0x01;
            data[2] = (byte) 0x01;
            data[3] = (byte) 0x01;
            data[4] = (byte) 0x01;
            data[5] = (byte) 0x01;
            data[6] = (byte) 0x01;
        } else {
            String[] strs = weeks.split(",");
            int index = -1;
            for (int i = 0; i < strs.length; i++) {
                index = Integer.valueOf(strs[i]);
                --index;
                // Values below -1, which come from inputs below 0, fall through both checks and
                // are ignored.
                if (index >= 0) {
                    data[index] = (byte) 0x01;
                }
                if (index == -1) {
                    data[6] = (byte) 0x01;
                }
            }
        }
        return data;
    }

    /**
     * Byte 5 is 1 to switch the alarm on and 0 to switch it off. The alarm is identified by hour
     * and minute, not by an index.
     */
    public byte[] getAlarmOnData(boolean isOn, int hour, int minute) {
        byte[] data = new byte[9];

        data[0] = Action.START_IDENTIFIER;
        data[1] = Action.ON_OFF_SINGLE_ALARM;
        data[2] = (byte) 0x71;
        data[3] = (byte) 0x03;
        data[4] = (byte) 0x00;

        if (isOn) {
            data[5] = (byte) 0x01;
        } else {
            data[5] = (byte) 0x00;
        }

        data[6] = (byte) hour;
        data[7] = (byte) minute;
        data[8] = Action.END_IDENTIFIER;

        return data;
    }

    /**
     * The three values are packed in the fixed order steps, calories, distance, four bytes each.
     * This makes the 12-byte payload that byte 3 declares.
     */
    public static byte[] setSportGoalCmd(int steps, int calories, int distances) {
        byte[] data = new byte[18];

        data[0] = Action.START_IDENTIFIER;
        data[1] = Action.QUERY_SET_SPORT_GOAL;
        data[2] = (byte) 0x71;
        data[3] = (byte) 0x0C;
        data[4] = (byte) 0x00;

        byte[] dataSteps = DataUtils.int2ByteArrayLSB(steps);
        data[5] = dataSteps[0];
        data[6] = dataSteps[1];
        data[7] = dataSteps[2];
        data[8] = dataSteps[3];

        byte[] dataCalories = DataUtils.int2ByteArrayLSB(calories);
        data[9] = dataCalories[0];
        data[10] = dataCalories[1];
        data[11] = dataCalories[2];
        data[12] = dataCalories[3];

        byte[] dataDistance = DataUtils.int2ByteArrayLSB(distances);
        data[13] = dataDistance[0];
        data[14] = dataDistance[1];
        data[15] = dataDistance[2];
        data[16] = dataDistance[3];

        data[17] = Action.END_IDENTIFIER;
        return data;
    }

    public static byte[] setHeartRateCmd(int bpmMax, int bpmMin, boolean on_off) {

        byte[] data = new byte[9];
        data[0] = Action.START_IDENTIFIER;
        data[1] = Action.HEART_RATE_ON_OFF;
        data[2] = (byte) 0x71;
        data[3] = (byte) 0x03;
        data[4] = (byte) 0x00;
        // The on/off flag comes first, then the maximum, then the minimum, each cast to one byte.
        data[5] = (byte) (on_off ? 1 : 0);
        data[6] = (byte) bpmMax;
        data[7] = (byte) bpmMin;
        data[8] = Action.END_IDENTIFIER;

        return data;
    }

    public static byte[] setUnitCmd(int unit) {

        byte[] data = new byte[7];
        data[0] = Action.START_IDENTIFIER;
        data[1] = Action.UNIT_SETTINGS;
        data[2] = (byte) 0x71;
        data[3] = (byte) 0x01;
        data[4] = (byte) 0x00;
        data[5] = (byte) unit;
        data[6] = Action.END_IDENTIFIER;
        return data;
    }

    /**
     * Lazy creation under the class lock means concurrent first calls still share one instance.
     */
    public synchronized static DeviceCmd getInstance() {
        if (instance == null) {
            instance = new DeviceCmd();
        }
        return instance;
    }

    /**
     * Several names share one value: 0x90, 0x91, 0x78, 0x93 and 0x04 each appear twice. Code that
     * dispatches on these bytes can use only one name per value in a switch, because duplicate
     * case labels do not compile.
     */
    public static class Action {
        // 发送: opcode = 0x71
        // 读取: opcode = 0x70

        public static final byte SET_USER_INFO = (byte) 0x30;
        public static final byte QUERY_FIRMWARE_VERSION = (byte) 0x03;
        public static final byte QUERY_WATCH_ID = (byte) 0x02;

        public static final byte SET_DEVICE_TIME = (byte) 0x04;
        public static final byte SET_SMS_SWITCH = (byte) 0x91;
        public static final byte SET_CALL_SWITCH = (byte) 0x90;
        public static final byte CALL_ON_OFF = (byte) 0x90;
        public static final byte MSG_ON_OFF = (byte) 0x91;
        public static final byte ALARM_ON_OFF = (byte) 0x92;
        public static final byte QUERY_SPORT_DATA_COUNTS = (byte) 0x76;    // 读取运动数据存储的总条数
        public static final byte QUERY_ALARM_COUNTS = (byte) 0x82;    // 读取闹钟数量
        public static final byte ON_OFF_SINGLE_ALARM = (byte) 0x83;    // 开关单个闹钟
        public static final byte QUERY_SET_SPORT_GOAL = (byte) 0x77;    //查询/设置目标运动数据
        public static final byte SET_DISTANCE_UNIT = (byte) 0x78;
        public static final byte HEART_RATE_ON_OFF = (byte) 0x73;
        public static final byte UNIT_SETTINGS = (byte) 0x78;
        public static final byte ADD_ALARM = (byte) 0x74;
        public static final byte DELETE_ALARM = (byte) 0x79;


        public static final byte SUCCESS = (byte) 0x00;
        public static final byte DEVICE_POWER = (byte) 0x08;
        public static final byte PUSH_MSG_TO_PHONE = (byte) 0x72; // 向手机推送消息
        public static final byte SECOND_TIME_SET_READ = (byte) 0x75; // 二级时间设置/读取
        public static final byte LOCAL_TIME_SET_READ = (byte) 0x04;//一级时区时间设置/读取
        public static final byte GET_SPORT_DATA = (byte) 0x54;    // 获取当前存储的所有的运动数据
        public static final byte DATA_SEND_FINISH = (byte) 0x09;   //手表通知App，所有的运动数据同步完成

        public static final byte BIND_BEGIN = (byte) 0x93;
        public static final byte BIND_END = (byte) 0x94;
        public static final byte BIND = (byte) 0x93;
        public static final byte UNBIND = (byte) 0x95;

        public static final byte END_IDENTIFIER = (byte) 0x8F;
        public static final byte START_IDENTIFIER = (byte) 0x6F;
    }

    /**
     * These are prebuilt frames written partly in decimal and partly in hex. Only the array
     * references are final, so the elements are shared by every user of each constant.
     */
    public static class BLESendCMD {

        public static final byte[] CMD_SYNC_SPORT_DATA = {111, 84, 112, 0, 0, -113};
        public static final byte[] CMD_DELETE_DATA = {111,83,113,0,0,-113};
        public static final byte[] CMD_QUERY_FIRMWARE_VERSION = {0x6F, 0x03, 0x70, 0x01, 0x00, 0x01, (byte) 0x8F};
        public static final byte[] CMD_QUERY_WATCH_ID = {0x6F, 0x02, 0x70, 0x01, 0x00, 0x00, (byte) 0x8F};
        public static final byte[] CMD_QUERY_CALL_SWITCH_STATE = {0x6F, (byte) 0x90, 0x70, 0x00, 0x00, (byte) 0x8F};
        public static final byte[] CMD_SET_CALL_SWITCH_STATE_ON = {0x6F, (byte) 0x90, 0x71, 0x01, 0x00, 0x01, (byte) 0x8F};
        public static final byte[] CMD_SET_CALL_SWITCH_STATE_OFF = {0x6F, (byte) 0x90, 0x71, 0x01, 0x00, 0x00, (byte) 0x8F};
        public static final byte[] CMD_QUERY_SMS_SWITCH_STATE = {0x6F, (byte) 0x91, (byte) 0x70, 0x00, 0x00, (byte) 0x8F};
        public static final byte[] CMD_SET_SMS_SWITCH_STATE_ON = {0x6F, (byte) 0x91, 0x71, 0x01, 0x00, 0x01, (byte) 0x8F};
        public static final byte[] CMD_SET_SMS_SWITCH_STATE_OFF = {0x6F, (byte) 0x91, 0x71, 0x01, 0x00, 0x00, (byte) 0x8F};
        public static final byte[] CMD_QUERY_ALARM_SWITCH_STATE = {0x6F, (byte) 0x92, 0x70, 0x00, 0x00, (byte) 0x8F};
        public static final byte[] CMD_SET_ALARM_SWITCH_STATE_ON = {0x6F, (byte) 0x92, 0x71, 0x01, 0x00, 0x01, (byte) 0x8F};
        public static final byte[] CMD_SET_ALARM_SWITCH_STATE_OFF = {0x6F, (byte) 0x92, 0x71, 0x01, 0x00, 0x00, (byte) 0x8F};
        public static final byte[] CMD_PUSH_MSG_CALL_REMINDER = {111, 114, 113, 1, 0, 0, -113};
        public static final byte[] CMD_PUSH_MSG_SMS = {111, 114, 113, 1, 0, 1, -113};
        public static final byte[] CMD_PUSH_MSG_TO_HANG_UP = {111, 114, 113, 1, 0, 2, -113};  //挂断电话

        public static final byte[] CMD_QUERY_HEART_RATE = {111, 115, 112, 0, 0, -113};
        public static final byte[] CMD_SET_HEART_RATE_ON = {111, 115, 113, 3, 0, 1, -128, 48, -113};
        public static final byte[] CMD_SET_HEART_RATE_OFF = {111, 115, 113, 3, 0, 0, -128, 48, -113};
        public static final byte[] CMD_QUERY_ALARM = {111, 116, 112, 0, 0, -113};
        public static final byte[] CMD_QUERY_LOCATION_TIME = {111, 4, 112, 0, 0, -113};
        public static final byte[] CMD_QUERY_SECOND_LOCATION_TIME = {111, 117, 112, 0, 0, -113};
        public static final byte[] CMD_QUERY_SPORT_DATA_COUNT = {111, 118, 112, 0, 0, -113};
        public static final byte[] CMD_QUERY_SPORT_DETAIL = {111, 119, 112, 0, 0, -113};
        public static final byte[] CMD_SETTINGS_UNIT_METRIC = {111, 120, 113, 1, 0, 0, -113};
        public static final byte[] CMD_SETTINGS_UNIT_BRITISH = {111, 120, 113, 1, 0, 1, -113};

        /**
         * These run during class initialization, so the first use of any BLESendCMD member calls
         * EnvironmentInfoUtils.getDeviceId.
         */
        static String mDeviceId = EnvironmentInfoUtils.getDeviceId(S23Application.getAppContext());
        static byte[] data = mDeviceId.getBytes();
        public static final byte[] CMD_BIND_END = {111, -108, 113, 1, 0, 1, -113};
        public static final byte[] CMD_UNBIND = {111, -107, 113, 0, 0, -113};
        public static final byte[] CMD_RESET_DEVICE = {111,13,113,1,0,0,-113};


        /**
         * These fixed byte patterns sit in their own nested class, which Java initializes
         * separately from BLESendCMD.
         */
        public static class BleReceiveCMD {
            public static final byte[] RECEIVE_CMD_BIND_SUCCESS = {111, -109, -127, 2, 0, -109, 0, -113};
            public static final byte[] RECEIVE_CMD_PUSH_SUCCESS = {111, 114, -127, 1, 0, -113};
            public static final byte[] RECEIVE_CMD_UNSET_ALARM = {111, 116, -128, 1, 0, 0, -113};
            public static final byte[] RECEIVE_CMD_SET_ALARM_SUCCESS = {111, 116, -127, 1, 0, 0, -113};
            public static final byte[] RECEIVE_CMD_SET_TIME_SUCCESS = {111, 4, -127, 1, 0, 0, -113};
            public static final byte[] RECEIVE_CMD_UNSET_SECOND_TIME = {111, 117, -128, 0, 0, -113};
            public static final byte[] RECEIVE_CMD_SETTINGS_SECOND_TIME_SUCCESS = {111, 117, -127, 1, 0, 0, -113};
            public static final byte[] RECEIVE_CMD_SETTINGS_UNIT_SUCCESS = {111, 120, -127, 1, 0, 0, -113};
        }
    }
}
