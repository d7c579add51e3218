package com.prilavik.s23plus;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.prilavik.band.StandInBand;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.service.BleService;

import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The host's part in tests: the permissions the manifest asks for, and the phone's IMEI.
 */
public class TestHost {
    /**
     * The IMEI is a constant so tests can compare against what the app reads.
     */
    public static final String IMEI = "356938035643809";

    static {
        // The phone's VM: Retrofit hands its callbacks to the main thread, as on a phone, only
        // when it sees it runs on Dalvik.
        System.setProperty("java.vm.name", "Dalvik");
    }

    public static S23Application setUp() {
        S23Application app = (S23Application) RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(tm).setDeviceId(IMEI);
        // Settings are reopened after the permissions and IMEI are in place, so AppSP starts from
        // this test's application.
        reopenSettings(app);
        return app;
    }

    /**
     * Does what Android does with the service start the app asks for when it starts.
     */
    public static BleService startBleService(S23Application app) {
        android.content.Intent intent = Shadows.shadowOf(app).getNextStartedService();
        // Only the next started service is looked at. If the app started another service first,
        // this fails.
        if (intent == null || !BleService.class.getName().equals(intent.getComponent().getClassName())) {
            throw new IllegalStateException("the app did not start BleService");
        }
        // Flags 0 and start id 1, as for the service's first start.
        return Robolectric.buildService(BleService.class, intent).create().startCommand(0, 1).get();
    }

    /**
     * AppSP keeps the first context it is given for the life of the process; each test is a new
     * start of the app, so it is pointed at this test's application again, as after a restart.
     */
    public static void reopenSettings(S23Application app) {
        try {
            Field instance = AppSP.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // These field names must match AppSP's own. The singleton is cleared and the
            // preferences are rebuilt for this application before init runs.
            instance.set(null, null);
            Field appSp = AppSP.class.getDeclaredField("mAppSp");
            appSp.setAccessible(true);
            appSp.set(null, new net.grandcentrix.tray.AppPreferences(app));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppSP.init(app);
    }

    /**
     * The band bound (as a finished bind leaves it) and the app's service started and connected
     * to it; screens already open hear the connection as they would on a phone.
     */
    public static BleService bindBand(S23Application app, StandInBand band) {
        // The link is attached before the service starts, so the service's connect to ADDRESS
        // reaches the band.
        BandLink.attach(band);
        // The address and bound flag must be stored before the service starts, since a bound band
        // is what the service connects to.
        AppSP.setDeviceAddress(BandLink.ADDRESS);
        AppSP.setIsDeviceBinded(true);
        BleService service = startBleService(app);
        // 100 ms lets the posted connection and its callbacks run.
        idleFor(100);
        return service;
    }

    /**
     * Lets the screens' bindService reach the app's running BleService, as Android does.
     */
    public static BleService serveBinding(S23Application app, BleService service) {
        // Screens that bind get the running service's own binder, not a new service.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, BleService.class), service.onBind(new Intent(app, BleService.class)));
        return service;
    }

    /**
     * Every record the band holds, stored on the phone as a sync stores them.
     */
    public static void storeRecords(S23Application app, StandInBand band) {
        java.util.List<byte[]> packets = new java.util.ArrayList<>();
        // Record numbers start at 1 and run up to getRecordCount().
        for (int i = 1; i <= band.getRecordCount(); i++) {
            byte[] record = band.getRecord(i);
            // Each record is split as a sync receives it: bytes 0–19, then bytes 20–36, giving
            // packets of 20 and 17 bytes.
            packets.add(java.util.Arrays.copyOfRange(record, 0, 20));
            packets.add(java.util.Arrays.copyOfRange(record, 20, 37));
        }
        new com.prilavik.s23plus.db.SportDataManager().parseSyncDataByteArray(packets, app, band.getRecordCount(), null);
    }

    /**
     * Unix seconds of a local time of today.
     */
    public static long today(int hour, int minute) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        // Seconds are set to 0, but the current milliseconds stay. Division by 1000 drops them,
        // e.g. 07:30:00.412 gives the same second as 07:30:00.
        calendar.set(calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH),
                calendar.get(java.util.Calendar.DAY_OF_MONTH), hour, minute, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * Two sessions of today on the band: an outdoor run of three records an hour ago (from
     * midnight in the first hour, so they stay today's), then an indoor run of two. Returns the
     * first record's time.
     */
    public static long addTwoSessionsOfToday(StandInBand band) {
        // At 00:20, start is midnight rather than 23:20 yesterday.
        long start = Math.max(System.currentTimeMillis() / 1000 - 3600, today(0, 0));
        band.addSportRecord(2, start, 120, 100, 5000, 80, 1, 2256096, 11395737, 80, 90);
        band.addSportRecord(2, start + 60, 130, 150, 6000, 120, 2, 2256100, 11395740, 200, 95);
        band.addSportRecord(2, start + 120, 140, 200, 7000, 160, 2, 2256110, 11395750, 360, 100);
        band.addSportRecord(1, start + 600, 110, 300, 8000, 240, 1, 0, 0, 0, 60);
        band.addSportRecord(1, start + 660, 115, 350, 9000, 280, 3, 0, 0, 0, 65);
        return start;
    }

    /**
     * Lets the main looper's clock run on, with everything posted in that time.
     */
    public static void idleFor(long millis) {
        // Only tasks due within the given time run; later ones stay queued.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Opens the screen that the given one asked Android to start, as Android would.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        // Only the next started activity is checked, so screens started out of order fail here.
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError(screen.getSimpleName() + " was not started: " + intent);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
