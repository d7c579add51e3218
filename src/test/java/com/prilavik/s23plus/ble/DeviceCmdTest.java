/*
 * Checks the byte frames DeviceCmd builds for the band against fixed arrays. The literal frames
 * here start with 0x6F, hold a two-byte little-endian payload length in bytes 3 and 4, carry the
 * payload from byte 5, and end with 0x8F. Frames that depend on the clock or time zone are checked
 * against the current Calendar. A test sets the default zone where it matters, and that zone is
 * restored afterwards.
 */
package com.prilavik.s23plus.ble;

import com.prilavik.s23plus.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeviceCmdTest {
    /**
     * The default zone is captured before any test changes it.
     */
    private TimeZone mDefaultZone;

    @Before
    public void setUp() {
        TestHost.setUp();
        mDefaultZone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        // Restores the zone, so a GMT+08:00 or GMT-05:00 set by one test does not leak into later
        // tests in the same JVM.
        TimeZone.setDefault(mDefaultZone);
    }

    @Test
    public void userInfoFrameCarriesSexAgeHeightAndWeight() {
        // The birthday is 1 January thirty years back, so the age comes out as 30 on any day of
        // the current year.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        byte[] male = DeviceCmd.getInstance().getUserInfoData("Male", (year - 30) + "/01/01", 175, 70);
        // Five payload bytes: sex 0 for male, age 30, height 175, then 7000 = 0x1B58 (70 times
        // 100) as 0x58, 0x1B.
        assertArrayEquals(new byte[]{0x6F, 0x30, 0x71, 0x05, 0x00, 0x00, 30, (byte) 175, 0x58, 0x1B, (byte) 0x8F}, male);
        byte[] female = DeviceCmd.getInstance().getUserInfoData("Female", (year - 30) + "/01/01", 160, 55);
        // Byte 5 is the sex byte, and female gives 1.
        assertEquals(1, female[5]);
    }

    @Test
    public void timeFrameCarriesZoneAndDate() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        byte[] east = DeviceCmd.getInstance().getSetDeviceTimeData();
        Calendar now = Calendar.getInstance();
        // Bytes 12 to 14 are not checked here.
        assertEquals(17, east.length);
        // 8 h = 28800 s, little-endian
        assertArrayEquals(new byte[]{(byte) 0x80, 0x70, 0x00, 0x00}, new byte[]{east[5], east[6], east[7], east[8]});
        // The year goes out as an offset from 1900, and the month as 1 to 12 where Calendar counts
        // from 0.
        assertEquals(now.get(Calendar.YEAR) - 1900, east[9]);
        assertEquals(now.get(Calendar.MONTH) + 1, east[10]);
        assertEquals(now.get(Calendar.DAY_OF_MONTH), east[11]);
        int week = now.get(Calendar.DAY_OF_WEEK);
        // Calendar's Sunday=1..Saturday=7 maps to Monday=1..Sunday=7, so Sunday becomes 7 and each
        // other day drops by one.
        assertEquals(week == Calendar.SUNDAY ? 7 : week - 1, east[15]);
        assertEquals((byte) 0x8F, east[16]);

        // a negative zone is wrapped into 0..23 hours: -5 h gives 19 h = 68400 s
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        byte[] west = DeviceCmd.getInstance().getSetDeviceTimeData();
        // 68400 = 0x010B30, which in little-endian order is 0x30, 0x0B, 0x01, 0x00.
        assertArrayEquals(new byte[]{0x30, 0x0B, 0x01, 0x00}, new byte[]{west[5], west[6], west[7], west[8]});
    }

    @Test
    public void alarmFramesCarryTimeAndRepeatDays() {
        byte[] add = DeviceCmd.getInstance().getAddAlarmData(7, 30, "0,1,3");
        // Monday and Wednesday take slots 0 and 2, Sunday (0) the last slot
        assertArrayEquals(new byte[]{0x6F, 0x74, 0x71, 0x0A, 0x00, 0x05, 7, 30, 1, 0, 1, 0, 0, 0, 1, (byte) 0x8F}, add);
        byte[] everyDay = DeviceCmd.getInstance().getAddAlarmData(6, 0, "0,1,2,3,4,5,6");
        // The seven day flags sit at bytes 8 to 14, and with all days given each flag is 1.
        assertArrayEquals(new byte[]{1, 1, 1, 1, 1, 1, 1}, java.util.Arrays.copyOfRange(everyDay, 8, 15));
        // Deleting names the alarm by hour and minute alone, which is a two-byte payload.
        assertArrayEquals(new byte[]{0x6F, 0x79, 0x71, 0x02, 0x00, 7, 30, (byte) 0x8F},
                DeviceCmd.getInstance().getDelAlarmData(7, 30));
        // Switching an alarm sends a flag, 0 for off, before the hour and minute, three bytes in
        // all.
        assertArrayEquals(new byte[]{0x6F, (byte) 0x83, 0x71, 0x03, 0x00, 0x00, 7, 30, (byte) 0x8F},
                DeviceCmd.getInstance().getAlarmOnData(false, 7, 30));
    }

    @Test
    public void secondZoneFrameDeclaresItsOneByte() {
        // -5 h is wrapped to 19 h and sent as one byte
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        assertArrayEquals(new byte[]{0x6F, 0x75, 0x71, 0x01, 0x00, 19, (byte) 0x8F},
                DeviceCmd.getInstance().getSetCurrSecondTimeData());
    }

    @Test
    public void secondZoneQueryUsesTheSecondZoneAction() {
        // A query with no payload has length 0 and six bytes in all.
        assertArrayEquals(new byte[]{0x6F, 0x75, 0x70, 0x00, 0x00, (byte) 0x8F},
                DeviceCmd.BLESendCMD.CMD_QUERY_SECOND_LOCATION_TIME);
    }

    @Test
    public void unitFrameEndsAtTheEndMarker() {
        assertArrayEquals(DeviceCmd.BLESendCMD.CMD_SETTINGS_UNIT_BRITISH, DeviceCmd.setUnitCmd(1));
    }

    @Test
    public void resetFrameDeclaresOneBytePayload() {
        assertArrayEquals(new byte[]{0x6F, 0x0D, 0x71, 0x01, 0x00, 0x00, (byte) 0x8F},
                DeviceCmd.BLESendCMD.CMD_RESET_DEVICE);
    }

    @Test
    public void bindFrameCarriesImeiBytes() {
        byte[] bind = DeviceCmd.getInstance().getBeginBindData();
        // Bytes 6 to 9 of the bind frame hold characters 3 to 6 of the host IMEI as their byte
        // values.
        assertArrayEquals(TestHost.IMEI.substring(3, 7).getBytes(), java.util.Arrays.copyOfRange(bind, 6, 10));
        // Six bytes is the size of a frame with an empty payload, like the query checked above.
        assertEquals(6, DeviceCmd.BLESendCMD.CMD_SYNC_SPORT_DATA.length);
    }
}
