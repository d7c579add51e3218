/*
 * Drives the alarm list screen and its add/edit screen against a bound StandInBand. It checks
 * three places: the alarms the band holds and the frames it received, the Alarm rows in the
 * LitePal database, and the rows the list shows. Each test starts from TestHost.setUp and
 * bindBand, so the app's BleService is connected to a fresh band. The list is paused while the
 * editor is open and resumed afterwards, as Android would do. Timed waits run the main looper so
 * that band answers and delayed steps land before the asserts. The last test checks that refused
 * saves send no frame.
 */
package com.prilavik.s23plus.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavik.band.StandInBand;
import com.prilavik.s23black.R;
import com.prilavik.s23plus.S23Application;
import com.prilavik.s23plus.TestHost;
import com.prilavik.s23plus.ble.DeviceCmd;
import com.prilavik.s23plus.core.AppDataParse;
import com.prilavik.s23plus.entity.Alarm;
import com.prilavik.s23plus.widget.ItemView;
import com.prilavik.s23plus.widget.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsActivityTest {
    private S23Application mApp;
    private StandInBand mBand;

    @Before
    public void setUp() {
        mApp = TestHost.setUp();
        mBand = new StandInBand();
        TestHost.bindBand(mApp, mBand);
    }

    /** An alarm the band and the phone both hold already, as an earlier add leaves them. */
    private Alarm storedAlarm(int hour, int minute, String weekDays) {
        // The add frame goes straight into the band, without the app sending it. Together with the
        // saved row (switch on, 1), this makes both sides agree before any screen opens.
        mBand.onFrame(DeviceCmd.getInstance().getAddAlarmData(hour, minute, weekDays));
        Alarm alarm = new Alarm(hour, minute, weekDays, 1);
        alarm.save();
        return alarm;
    }

    private static ActivityController<AlarmSettingsActivity> openAlarms() {
        ActivityController<AlarmSettingsActivity> alarms = Robolectric.buildActivity(AlarmSettingsActivity.class).setup();
        // Lets work posted while the screen opens run, so the list rows are laid out before a test
        // reads them.
        TestHost.idleFor(100);
        return alarms;
    }

    /** Opens the add/edit screen the list screen asked for, the list going to the background. */
    private static AddAlarmActivity followToEditor(ActivityController<AlarmSettingsActivity> alarms) {
        // The list is paused first, as Android pauses a screen that another one covers. The tests
        // later resume it to see the refreshed rows.
        alarms.pause();
        return TestHost.follow(alarms.get(), AddAlarmActivity.class);
    }

    private static ListView list(ActivityController<AlarmSettingsActivity> alarms) {
        return (ListView) alarms.get().findViewById(R.id.lv_alarm_list);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state. x and y are in the list's own
        // coordinates, because the event is dispatched straight to it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Opens the editor's repeat days, ticks the given ones and confirms. */
    private static void tickDays(AddAlarmActivity editor, int... days) {
        editor.findViewById(R.id.iiv_repeat).performClick();
        TestHost.idleFor(100);
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
        // The day list is the first child of the dialog's content. Each index passed to tickDays
        // is a row position in it.
        ListView dayList = (ListView) content.getChildAt(0);
        for (int day : days) {
            // Each click toggles a day, so ticking a day that is already chosen clears it. With no
            // days given, the dialog is only confirmed.
            dayList.getChildAt(day).findViewById(R.id.tv_weekday).performClick();
        }
        UserInfoActivityTest.confirm();
    }

    private static void save(AddAlarmActivity editor) {
        editor.findViewById(R.id.toolbar_right_tv).performClick();
        UserInfoActivityTest.confirm();
        // Gives the app time to exchange the frames with the band and store the row.
        TestHost.idleFor(1500);
    }

    @Test
    public void addedAlarmIsOnTheBandStoredAndListed() {
        ActivityController<AlarmSettingsActivity> alarms = openAlarms();
        alarms.get().findViewById(R.id.toolbar_right_iv).performClick();
        AddAlarmActivity editor = followToEditor(alarms);
        tickDays(editor, 1, 3);
        save(editor);

        List<StandInBand.Alarm> onBand = mBand.getAlarms();
        assertEquals(1, onBand.size());
        assertEquals(7, onBand.get(0).hour);
        assertEquals(30, onBand.get(0).minute);
        // Rows 1 and 3 were ticked. The band's repeat array marks its first and third places, and
        // the row stores "1,3".
        assertArrayEquals(new int[]{1, 0, 1, 0, 0, 0, 0}, onBand.get(0).repeat);
        List<Alarm> rows = DataSupport.findAll(Alarm.class);
        assertEquals(1, rows.size());
        assertEquals("1,3", rows.get(0).getWeekDays());
        assertEquals(1, rows.get(0).getOn_off());
        // The editor closes only after a further delay past the save's 1500 ms.
        TestHost.idleFor(2500);
        assertTrue(editor.isFinishing());

        alarms.resume();
        TestHost.idleFor(100);
        // The new alarm shows in the list only after the list screen resumes. 07:30 is the time
        // the editor starts with when adding.
        assertEquals("07:30", ((TextView) list(alarms).getChildAt(0).findViewById(R.id.alarm_time)).getText().toString());
    }

    @Test
    public void editedTimeIsDeletedAndAddedAgainOnTheBand() {
        Alarm alarm = storedAlarm(7, 30, "1,3");
        ActivityController<AlarmSettingsActivity> alarms = openAlarms();
        ListView list = list(alarms);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AddAlarmActivity editor = followToEditor(alarms);
        editor.findViewById(R.id.iiv_time).performClick();
        TestHost.idleFor(100);
        List<WheelView> wheels = UserInfoActivityTest.wheels();
        // Hour wheel +1 and minute wheel -5 take 07:30 to 08:25.
        UserInfoActivityTest.turn(wheels.get(0), 1);
        UserInfoActivityTest.turn(wheels.get(1), -5);
        UserInfoActivityTest.confirm();
        assertEquals("08:25", ((ItemView) editor.findViewById(R.id.iiv_time)).getValue());
        save(editor);

        List<byte[]> frames = mBand.getReceivedFrames();
        // The delete for 07:30 is the second-to-last frame, so the old time is cleared before the
        // new one is added. The unchanged row id shows that the row was updated and not added
        // again.
        assertArrayEquals(DeviceCmd.getInstance().getDelAlarmData(7, 30), frames.get(frames.size() - 2));
        List<StandInBand.Alarm> onBand = mBand.getAlarms();
        assertEquals(1, onBand.size());
        assertEquals(8, onBand.get(0).hour);
        assertEquals(25, onBand.get(0).minute);
        List<Alarm> rows = DataSupport.findAll(Alarm.class);
        assertEquals(1, rows.size());
        assertEquals(alarm.getId(), rows.get(0).getId());
        assertEquals(8, rows.get(0).getHour());
        assertEquals(25, rows.get(0).getMinute());
    }

    @Test
    public void editedDaysAloneReachTheBandAndTheList() {
        storedAlarm(7, 30, "1,3");
        ActivityController<AlarmSettingsActivity> alarms = openAlarms();
        ListView list = list(alarms);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AddAlarmActivity editor = followToEditor(alarms);
        // 3 was already chosen and is cleared; 5 is added. The result is "1,5", which the band
        // holds at its first and fifth places with the minute unchanged.
        tickDays(editor, 3, 5);
        save(editor);

        List<StandInBand.Alarm> onBand = mBand.getAlarms();
        assertEquals(1, onBand.size());
        assertEquals(30, onBand.get(0).minute);
        assertArrayEquals(new int[]{1, 0, 0, 0, 1, 0, 0}, onBand.get(0).repeat);
        TestHost.idleFor(2500);
        alarms.resume();
        TestHost.idleFor(100);
        assertEquals(AppDataParse.getWeekDaysFormat(mApp, "1,5"),
                ((TextView) list.getChildAt(0).findViewById(R.id.alarm_week)).getText().toString());
    }

    @Test
    public void switchedOffAlarmIsOffOnTheBandAndStored() {
        // Days are given with a trailing comma, the way this string is stored.
        storedAlarm(6, 0, "0,1,2,3,4,5,6,");
        ActivityController<AlarmSettingsActivity> alarms = openAlarms();
        list(alarms).getChildAt(0).findViewById(R.id.switchButton).performClick();
        UserInfoActivityTest.confirm();
        TestHost.idleFor(500);
        assertFalse(mBand.getAlarms().get(0).on);
        assertEquals(0, DataSupport.findAll(Alarm.class).get(0).getOn_off());
    }

    @Test
    public void swipedAlarmIsDeletedFromTheBandAndTheList() {
        storedAlarm(6, 0, "1");
        storedAlarm(22, 15, "5,6");
        ActivityController<AlarmSettingsActivity> alarms = openAlarms();
        ListView list = list(alarms);
        // The second row is the 22:15 alarm, since the 06:00 one is the alarm left afterwards.
        View row = list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        float right = list.getWidth() - 10;
        // A leftward drag from near the right edge of the row's middle opens the row. A small move
        // comes first, then a long one. The tap at the same spot that follows hits the revealed
        // delete, which then asks for confirmation.
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 40, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 200, y);
        touch(list, MotionEvent.ACTION_UP, right - 200, y);
        TestHost.idleFor(100);
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        touch(list, MotionEvent.ACTION_UP, right, y);
        TestHost.idleFor(100);
        UserInfoActivityTest.confirm();
        TestHost.idleFor(1500);

        assertEquals(1, mBand.getAlarms().size());
        assertEquals(6, mBand.getAlarms().get(0).hour);
        List<Alarm> rows = DataSupport.findAll(Alarm.class);
        assertEquals(1, rows.size());
        assertEquals(6, rows.get(0).getHour());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void refusedAlarmsAreNotSent() {
        storedAlarm(7, 30, "1");
        storedAlarm(8, 30, "1");
        // Counted after the two stored alarms, so any frame that a refused save sent would raise
        // the count checked at the end.
        int framesBefore = mBand.getReceivedFrames().size();
        ActivityController<AlarmSettingsActivity> alarms = openAlarms();
        alarms.get().findViewById(R.id.toolbar_right_iv).performClick();
        AddAlarmActivity editor = followToEditor(alarms);

        editor.findViewById(R.id.toolbar_right_tv).performClick();
        assertEquals(mApp.getString(R.string.repeat_cycle_unchecked), ShadowToast.getTextOfLatestToast());
        // Confirming the days dialog with nothing ticked is refused in the same way as saving
        // without days.
        tickDays(editor);
        assertEquals(mApp.getString(R.string.repeat_cycle_unchecked), ShadowToast.getTextOfLatestToast());

        tickDays(editor, 2);
        editor.findViewById(R.id.toolbar_right_tv).performClick();
        // A new alarm starts at 07:30. That time is taken by a stored alarm, and it is refused
        // even though its day differs.
        assertEquals(mApp.getString(R.string.alarm_has_exsit), ShadowToast.getTextOfLatestToast());

        // an edited alarm moved onto another alarm's time
        ActivityController<AlarmSettingsActivity> moved = openAlarms();
        list(moved).performItemClick(list(moved).getChildAt(1), 1, 1);
        AddAlarmActivity mover = followToEditor(moved);
        mover.findViewById(R.id.iiv_time).performClick();
        TestHost.idleFor(100);
        // One hour down moves the 08:30 alarm onto 07:30.
        UserInfoActivityTest.turn(UserInfoActivityTest.wheels().get(0), -1);
        UserInfoActivityTest.confirm();
        // The toast just before had this same text, so it is cleared to show that this save raised
        // its own toast.
        ShadowToast.reset();
        mover.findViewById(R.id.toolbar_right_tv).performClick();
        assertEquals(mApp.getString(R.string.alarm_has_exsit), ShadowToast.getTextOfLatestToast());

        for (int i = 1; i < 4; i++) {
            // These are saved only on the phone, which brings the stored rows to five. The add
            // button then refuses before any editor opens.
            new Alarm(i, 0, "1", 1).save();
        }
        ActivityController<AlarmSettingsActivity> full = openAlarms();
        full.get().findViewById(R.id.toolbar_right_iv).performClick();
        assertEquals(mApp.getString(R.string.alarm_add_more), ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(full.get()).getNextStartedActivity());
        TestHost.idleFor(1500);
        assertEquals(framesBefore, mBand.getReceivedFrames().size());
    }
}
