package com.prilavik.s23plus.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.S23Application;
import com.prilavik.s23plus.TestHost;
import com.prilavik.s23plus.activity.MainActivity;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.weather.WeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The map page's weather, asked of the local weather server through the weather setting when the
 * main screen starts.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherSyncTest {
    /**
     * Fixed once for the class, so every test and its server days use the same date.
     */
    private static final LocalDate TODAY = LocalDate.now();

    private S23Application mApp;
    private File mDays;
    private WeatherServer mServer;
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        mApp = TestHost.setUp();
        // the pages are kept in static fields, as for one run of the app; each test is a new run
        for (Class<?> page : new Class<?>[]{MainFragment.class, BaiduMapFragment.class}) {
            // The static "instance" fields would carry pages from one test into the next; clearing
            // them makes the main screen build fresh pages.
            Field instance = page.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The server reads its days from this file, one line per day: date, main, description, min
        // and max temperature.
        mDays = File.createTempFile("days", ".csv");
    }

    @After
    public void tearDown() {
        // mServer is set only by startApp, which every test calls.
        mServer.stop();
        mDays.delete();
    }

    @Test
    public void panelShowsTodaysEntryNotTheFirst() throws Exception {
        // the server's day has not turned yet, so its list starts with yesterday
        startApp(TODAY.minusDays(1), TODAY.minusDays(1) + ",Clear,晴,10,20", TODAY + ",Clouds,多云,15,25",
                TODAY.plusDays(1) + ",Rain,小雨,5,9");

        // Type 2 and 15/25 come from today's line, the second one in the list.
        assertStoredWeather(2, 15, 25);
        assertEquals("15/25℃", ((TextView) mMain.findViewById(R.id.map_temp_tv)).getText().toString());
        ImageView icon = (ImageView) mMain.findViewById(R.id.map_weather_iv);
        // The icon follows the stored weather type.
        assertEquals(R.drawable.icon_weather_02, Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void descriptionGivesTheWeatherType() throws Exception {
        startApp(TODAY, TODAY + ",Rain,小雨,18,24");
        // The type is taken from the description column; both lines in this test share the same
        // main column.
        assertEquals(5, AppSP.getWeatherType());

        // a thunder shower is not taken for a plain shower
        writeDays(TODAY + ",Rain,雷阵雨,20,28");
        mApp.syncWeatherData(true);
        awaitWeatherRequest();
        assertEquals(10, AppSP.getWeatherType());
    }

    @Test
    public void failedRequestLeavesStoredWeather() throws Exception {
        AppSP.setWeatherType(7);
        AppSP.setTempMin(3);
        AppSP.setTempMax(8);
        // no data for the days asked: the server answers 404
        startApp(TODAY, TODAY.plusDays(30) + ",Clear,晴,10,20");
        // A 404 changes none of the stored values.
        assertStoredWeather(7, 3, 8);

        // no server at all
        mServer.stop();
        mApp.syncWeatherData(true);
        awaitWeatherRequest();
        assertStoredWeather(7, 3, 8);
    }

    /**
     * Starts the main screen with the weather setting pointed at a server holding these days, and
     * lets the sync the screen schedules 5 s after its start run.
     */
    private void startApp(LocalDate serverToday, String... days) throws Exception {
        writeDays(days);
        mServer = new WeatherServer(mDays, serverToday);
        // start() returns the base URL the server listens on.
        AppSP.setWeatherBaseUrl(mServer.start());
        TestHost.serveBinding(mApp, TestHost.startBleService(mApp));
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs 100 ms past the 5 s delay so that the scheduled sync has started.
        TestHost.idleFor(5100);
        awaitWeatherRequest();
    }

    private void writeDays(String... days) throws Exception {
        Files.write(mDays.toPath(), Arrays.asList(days));
    }

    private static void assertStoredWeather(int type, int min, int max) {
        assertEquals(type, AppSP.getWeatherType());
        assertEquals(min, AppSP.getTempMin());
        assertEquals(max, AppSP.getTempMax());
    }

    /**
     * Waits for the app's weather request to be answered and handled: OkHttp runs it on a thread
     * named "OkHttp " + the URL for that time, and Retrofit hands the answer to the main looper.
     */
    private static void awaitWeatherRequest() throws InterruptedException {
        // First waits up to 5 s for the request thread to appear. A request that ends before the
        // first check costs the whole wait but still passes.
        long end = System.currentTimeMillis() + 5000;
        while (!weatherRequestRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        // Then waits up to 10 s for the thread to end.
        end = System.currentTimeMillis() + 10000;
        while (weatherRequestRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Runs the answer that Retrofit has posted to the main looper.
        TestHost.idleFor(100);
    }

    private static boolean weatherRequestRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matches "OkHttp " followed by an http URL, so OkHttp's other threads are not
            // counted.
            if (thread.getName().startsWith("OkHttp http")) {
                return true;
            }
        }
        return false;
    }
}
