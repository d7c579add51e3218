/*
 * Runs MainActivity under Robolectric against a StandInBand that setUp fills with two of today's
 * sessions. Tests either store the band's records directly or bind the band so that
 * pull-to-refresh syncs them. They then check the session list, the pager's chart and map pages,
 * sharing, the sliding menu, pairing requests and the back-to-exit rule. launch starts or reuses
 * one BleService, hands it to TestHost.serveBinding and waits for list rows. waitFor is the shared
 * polling loop: it mixes virtual looper time with real sleeps so the app's worker threads can post
 * results. Gestures are built from MotionEvents so the views' own handlers run.
 */
package com.prilavik.s23plus.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.prilavik.band.StandInBand;
import com.prilavik.map.PlainMapView;
import com.prilavik.s23black.R;
import com.prilavik.s23plus.BandLink;
import com.prilavik.s23plus.S23Application;
import com.prilavik.s23plus.TestHost;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.core.ApplicationManager;
import com.prilavik.s23plus.entity.GeneralData;
import com.prilavik.s23plus.entity.SportModeData;
import com.prilavik.s23plus.fragment.BaiduMapFragment;
import com.prilavik.s23plus.fragment.GoogleMapFragment;
import com.prilavik.s23plus.fragment.MainFragment;
import com.prilavik.s23plus.service.BleService;
import com.prilavik.s23plus.utils.DateTimeUtils;
import com.prilavik.s23plus.utils.MapUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private S23Application mApp;
    private StandInBand mBand;
    /**
     * Start time returned for the two setUp sessions; added records are placed relative to it so
     * they sort after them.
     */
    private long mStart;
    /**
     * Null until launch starts a service or a test takes the one TestHost.bindBand returns; launch
     * then reuses it.
     */
    private BleService mService;

    @Before
    public void setUp() throws ReflectiveOperationException {
        mApp = TestHost.setUp();
        // the pages are kept in static fields, as for one run of the app; each test is a new run
        for (Class<?> page : new Class<?>[]{MainFragment.class, BaiduMapFragment.class}) {
            // Both classes keep their page in a static field named instance; it is cleared by
            // reflection so each test builds new pages.
            Field instance = page.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // GoogleMapFragment names its static field sInstance, so it is cleared separately.
        Field googleMap = GoogleMapFragment.class.getDeclaredField("sInstance");
        googleMap.setAccessible(true);
        googleMap.set(null, null);
        mBand = new StandInBand();
        mStart = TestHost.addTwoSessionsOfToday(mBand);
    }

    private MainActivity launch() {
        // A test that bound the band already holds its service; starting a second one here would
        // leave the activity on a service not linked to that band.
        if (mService == null) {
            mService = TestHost.startBleService(mApp);
        }
        TestHost.serveBinding(mApp, mService);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Even with nothing stored the list shows a row (the refresh test sees one with step -1),
        // so this wait holds in every test.
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return !rows(main).isEmpty();
            }
        });
        return main;
    }

    private MainActivity launchWithRows(final int rows) {
        final MainActivity main = launch();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                // Waits for an exact row count, since rows can arrive in more than one load.
                return rows(main).size() == rows;
            }
        });
        return main;
    }

    private interface Condition {
        boolean met();
    }

    /** Lets the app's worker threads and the main looper run until the condition holds. */
    private static void waitFor(Condition condition) {
        // Up to 100 rounds of 100 ms virtual and 20 ms real time, about 10 s of looper time. The
        // loop stops as soon as the condition holds.
        for (int i = 0; i < 100 && !condition.met(); i++) {
            TestHost.idleFor(100);
            SystemClock.sleep(0);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        TestHost.idleFor(100);
        // A final check, so a condition never met fails with "timed out" instead of a later, less
        // clear assertion.
        assertTrue("timed out", condition.met());
    }

    private static List<SportModeData> rows(Activity main) {
        ListView list = (ListView) main.findViewById(R.id.lv_sport_detail);
        List<SportModeData> rows = new ArrayList<>();
        // Starts after the header views so index 0 is the first session row.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            rows.add((SportModeData) list.getAdapter().getItem(i));
        }
        return rows;
    }

    @Test
    public void startsOnTheMainScreenWithTodaysRingAndTheStoredSessions() {
        TestHost.storeRecords(mApp, mBand);
        MainActivity main = launchWithRows(2);
        assertEquals(0, ((ViewPager) main.findViewById(R.id.chart_container)).getCurrentItem());
        // Today's step total over the setUp records: 100 + 150 + 200 + 300 + 350 = 1100.
        assertEquals(100 + 150 + 200 + 300 + 350, mApp.getTodayData().getStep());
        // newest session first
        assertEquals(1, rows(main).get(0).getSportMode());
        assertEquals(2, rows(main).get(1).getSportMode());
        assertEquals(450, rows(main).get(1).getStep());
    }

    @Test
    public void pullToRefreshSyncsTheBandsRecordsIntoTheList() throws ReflectiveOperationException {
        // Bound band with its records still on the band and none stored, so only a sync can fill
        // the list.
        mService = TestHost.bindBand(mApp, mBand);
        final MainActivity main = launch();
        // Before the sync the single row is a placeholder whose step is -1.
        assertEquals(-1, rows(main).get(0).getStep());

        pullDown((SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout));
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return rows(main).size() == 2 && rows(main).get(0).getStep() != -1;
            }
        });
        // The sync has taken every record off the band.
        assertEquals(0, mBand.getRecordCount());
        assertEquals(mApp.getString(R.string.sport_data_synchronize_complete), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A finger pulling the list down from its top. Robolectric draws no frames, so the spinner's
     * settling animation never ends by itself (robolectric/robolectric#5375); it is ended here as
     * the next frames would end it.
     */
    private static void pullDown(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // Presses at y 10 and moves down 30 px per event to 1500 px, far past the refresh trigger,
        // before lifting.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 1500; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, x, 1500, 0));
        assertTrue(layout.isRefreshing());
        // mRefreshListener is SwipeRefreshLayout's private listener; calling its onAnimationEnd by
        // hand runs the code that starts the refresh.
        Field settled = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        settled.setAccessible(true);
        ((Animation.AnimationListener) settled.get(layout)).onAnimationEnd(null);
    }

    @Test
    public void pullToRefreshWithNoAnswerStopsAfterEightSeconds() throws ReflectiveOperationException {
        // No band is bound here, so nothing answers the pull.
        MainActivity main = launch();
        SwipeRefreshLayout layout = (SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout);
        pullDown(layout);
        // Still refreshing at 7.5 s and stopped by 8.1 s, with the timeout toast: the limit falls
        // between the two.
        TestHost.idleFor(7500);
        assertTrue(layout.isRefreshing());
        TestHost.idleFor(600);
        assertFalse(layout.isRefreshing());
        assertEquals(mApp.getString(R.string.synchar_data_time_out), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondPullWithNoAnswerStopsAfterEightSecondsToo() throws ReflectiveOperationException {
        // An empty bound band: the first pull is answered, with no data, and ends with the
        // no_sport_data toast.
        StandInBand empty = new StandInBand();
        mService = TestHost.bindBand(mApp, empty);
        MainActivity main = launch();
        SwipeRefreshLayout layout = (SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout);
        pullDown(layout);
        TestHost.idleFor(8100);
        assertEquals(mApp.getString(R.string.no_sport_data), ShadowToast.getTextOfLatestToast());
        // The second pull meets a silent band and must time out the same way the first kind of
        // pull does.
        empty.setSilent(true);
        pullDown(layout);
        TestHost.idleFor(8100);
        assertFalse(layout.isRefreshing());
        assertEquals(mApp.getString(R.string.synchar_data_time_out), ShadowToast.getTextOfLatestToast());
    }

    /** Ten more one-record sessions on the band after the two of setUp: twelve, ten on a page. */
    private void addTenSessions() {
        for (int i = 0; i < 10; i++) {
            // One record per session a minute apart from mStart + 1200, after the setUp sessions.
            // This gives 12 sessions, which overflows a 10-row page.
            mBand.addSportRecord(1, mStart + 1200 + 60 * i, 100, 10, 100, 10, 1, 0, 0, 0, 0);
        }
    }

    private static void loadsTheLastTwoOnScrolling(final MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.lv_sport_detail);
        // Two drags: the first reaches the end, and the second at the same place triggers the load
        // (see the loop in the scrolling test).
        swipeUp(list);
        swipeUp(list);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return rows(main).size() == 12;
            }
        });
    }

    @Test
    public void loadMoreWorksAfterAPullThatSynced() throws ReflectiveOperationException {
        addTenSessions();
        mService = TestHost.bindBand(mApp, mBand);
        final MainActivity main = launch();
        pullDown((SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout));
        waitFor(new Condition() {
            // The synced pull fills only the first page of 10.
            @Override
            public boolean met() {
                return rows(main).size() == 10;
            }
        });
        loadsTheLastTwoOnScrolling(main);
    }

    @Test
    public void loadMoreWorksAfterAPullThatCouldNotReachTheBand() throws ReflectiveOperationException {
        addTenSessions();
        // The records are stored and AppSP says bound, but no service is linked to the band, so
        // the pull cannot reach it.
        TestHost.storeRecords(mApp, mBand);
        AppSP.setDeviceAddress(BandLink.ADDRESS);
        AppSP.setIsDeviceBinded(true);
        MainActivity main = launchWithRows(10);
        SwipeRefreshLayout layout = (SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout);
        pullDown(layout);
        // Within 1.1 s the spinner is off; loading older rows must still work afterwards.
        TestHost.idleFor(1100);
        assertFalse(layout.isRefreshing());
        loadsTheLastTwoOnScrolling(main);
    }

    @Test
    public void scrollingTwiceToTheEndLoadsOlderSessionsUntilThereAreNoMore() {
        addTenSessions();
        TestHost.storeRecords(mApp, mBand);
        final MainActivity main = launchWithRows(10);
        ListView list = (ListView) main.findViewById(R.id.lv_sport_detail);
        loadsTheLastTwoOnScrolling(main);
        // the oldest session, the outdoor run, comes last
        assertEquals(2, rows(main).get(11).getSportMode());

        // the user keeps scrolling to the end until the app says there is no more (it waits for two
        // stops at the same place, and the load itself left the list short of its end)
        for (int i = 0; i < 4 && ShadowToast.getTextOfLatestToast() == null; i++) {
            swipeUp(list);
        }
        assertEquals(mApp.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        assertEquals(12, rows(main).size());
    }

    /** A slow finger drag up the list, far enough to reach its end. */
    private static void swipeUp(ListView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // Starts 10 px above the bottom and moves up 200 px every 100 ms, 8000 px over 4 s, slow
        // enough to scroll rather than fling.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, list.getHeight() - 10, 0));
        for (int i = 1; i <= 40; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x, list.getHeight() - 10 - 200 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x, list.getHeight() - 10 - 8000, 0));
        // Half a second for the list to settle and run any load it started.
        TestHost.idleFor(500);
    }

    @Test
    public void aSessionRowOpensTheMapPageWithItsTrack() {
        TestHost.storeRecords(mApp, mBand);
        MainActivity main = launchWithRows(2);
        ListView list = (ListView) main.findViewById(R.id.lv_sport_detail);
        // Adapter position 2, counted with the header views; the row clicked is expected to have a
        // three-point track.
        list.performItemClick(null, 2, 2);
        final PlainMapView map = (PlainMapView) main.findViewById(R.id.bmapView);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return !map.getLines().isEmpty();
            }
        });
        // The click moves the pager to page 1 and checks the right title tab.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.chart_container)).getCurrentItem());
        assertTrue(((RadioButton) main.findViewById(R.id.title_tab_right)).isChecked());
        List<double[]> points = map.getLines().get(0).points;
        // Raw stored coordinates in units of 1e-5 degrees: 2256096 becomes 22.56096. Each point is
        // then converted with MapUtils.gps2baidu before comparison.
        int[][] recorded = {{2256096, 11395737}, {2256100, 11395740}, {2256110, 11395750}};
        assertEquals(recorded.length, points.size());
        for (int i = 0; i < recorded.length; i++) {
            LatLng expected = MapUtils.gps2baidu((float) (recorded[i][0] / 100000.0), (float) (recorded[i][1] / 100000.0));
            assertEquals(expected.latitude, points.get(i)[0], 1e-9);
            assertEquals(expected.longitude, points.get(i)[1], 1e-9);
        }
    }

    /** Opens the map page on the newest stored session and waits for its panel. */
    private static MainActivity openMapPage(MainActivity main) {
        ((RadioButton) main.findViewById(R.id.title_tab_right)).performClick();
        // The time field reads "0" until the panel is filled for a session, so its change marks
        // the page as ready.
        final TextView time = (TextView) main.findViewById(R.id.map_time_tv);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return !"0".equals(time.getText().toString());
            }
        });
        return main;
    }

    @Test
    public void theMapPageShowsARideSpeedInKilometresPerHour() {
        // A two-record ride, sport mode 3, one minute apart; the map page must show its speed as
        // "2.0".
        mBand.addSportRecord(3, mStart + 1200, 120, 0, 5000, 0, 1, 2256096, 11395737, 100, 150);
        mBand.addSportRecord(3, mStart + 1260, 120, 0, 5000, 0, 3, 2256196, 11395837, 300, 250);
        TestHost.storeRecords(mApp, mBand);
        // Three rows: the two setUp sessions plus this ride.
        MainActivity main = openMapPage(launchWithRows(3));
        assertEquals("2.0", ((TextView) main.findViewById(R.id.map_speed_top_tv)).getText().toString());
    }

    @Test
    public void theMapPageAveragesTodaysGeneralRowsWithALocationOnly() {
        long now = System.currentTimeMillis() / 1000;
        // The row at 0,0 has no location and must not count. Had it counted, the mean pace would
        // be 150 instead of 200.
        int[][] rows = {{2256096, 11395737, 200}, {0, 0, 100}};
        for (int i = 0; i < rows.length; i++) {
            // Each row is saved empty and then updated by id i + 1. This assumes the table starts
            // empty with ids from 1, as a fresh database for each test gives.
            new GeneralData().save();
            ContentValues values = new ContentValues();
            values.put("sportMode", 2);
            values.put("date", now + 60 * i);
            values.put("year", DateTimeUtils.getCurrentYear());
            values.put("month", DateTimeUtils.getCurrentMonth());
            values.put("day", DateTimeUtils.getCurrentDay());
            values.put("lat", rows[i][0]);
            values.put("lng", rows[i][1]);
            values.put("pace", rows[i][2]);
            DataSupport.update(GeneralData.class, values, i + 1);
        }
        MainActivity main = openMapPage(launch());
        // 2.00 km/h: 30 minutes a kilometre
        assertEquals("30'00\"", ((TextView) main.findViewById(R.id.map_speed_bottom_tv)).getText().toString());
    }

    @Test
    public void aTrackStaysInViewWhileThePhoneKnowsItsLocation() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5);
        here.setLongitude(113.9);
        LocationManager locations = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        // A last known GPS fix, so the map page has a phone location to keep in view.
        Shadows.shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        TestHost.storeRecords(mApp, mBand);
        // the newest session, the indoor run, has no track: the map page follows the phone
        MainActivity main = launchWithRows(2);
        TestHost.idleFor(1000);
        ((ListView) main.findViewById(R.id.lv_sport_detail)).performItemClick(null, 2, 2);
        final PlainMapView map = (PlainMapView) main.findViewById(R.id.bmapView);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return !map.getLines().isEmpty();
            }
        });
        // After 9 s of looper time the camera must fit a box around the track rather than only
        // follow the phone.
        TestHost.idleFor(9000);
        assertTrue(map.getCamera().fitsBox);
    }

    /** The map fragment the pager holds as its page 1. */
    private static BaiduMapFragment mapPage(MainActivity main) {
        // Returns the first fragment that is a BaiduMapFragment; the settings test expects the
        // GoogleMapFragment instance to be found this way too.
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaiduMapFragment) {
                return (BaiduMapFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void aMapChosenInSettingsReplacesTheRunningMapPage() {
        TestHost.storeRecords(mApp, mBand);
        MainActivity main = launchWithRows(2);
        assertSame(BaiduMapFragment.getInstance(), mapPage(main));
        main.findViewById(R.id.item_settings).performClick();
        SettingsActivity settings = TestHost.follow(main, SettingsActivity.class);
        // Choosing Google maps in settings while MainActivity is still running must replace its
        // map page at once.
        settings.findViewById(R.id.rb_map_google).performClick();
        TestHost.idleFor(100);
        assertSame(GoogleMapFragment.getInstance(), mapPage(main));

        ((ListView) main.findViewById(R.id.lv_sport_detail)).performItemClick(null, 2, 2);
        // The Google page draws into gmapView, and the clicked session's track must keep its three
        // points there.
        final PlainMapView map = (PlainMapView) main.findViewById(R.id.gmapView);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return !map.getLines().isEmpty();
            }
        });
        assertEquals(3, map.getLines().get(0).points.size());

        // Switching back restores the Baidu page and its bmapView.
        settings.findViewById(R.id.rb_map_baidu).performClick();
        TestHost.idleFor(100);
        assertSame(BaiduMapFragment.getInstance(), mapPage(main));
        assertNotNull(main.findViewById(R.id.bmapView));
    }

    @Test
    public void shareToWeChatHandsTheMapPictureOn() {
        TestHost.storeRecords(mApp, mBand);
        MainActivity main = launch();
        ((RadioButton) main.findViewById(R.id.title_tab_right)).performClick();
        TestHost.idleFor(1000);
        // ShareAction keeps its shares in a static list, so only growth from this size is counted.
        int sharedBefore = ShareAction.getShared().size();
        main.findViewById(R.id.title_btn_right).performClick();
        TestHost.idleFor(500);
        // The share dialog's WeChat button must hand a bitmap of the map page to WEIXIN and end
        // with the share_success toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat).performClick();
        TestHost.idleFor(500);

        List<ShareAction> shared = ShareAction.getShared();
        assertEquals(sharedBefore + 1, shared.size());
        ShareAction share = shared.get(shared.size() - 1);
        assertEquals(SHARE_MEDIA.WEIXIN, share.getPlatform());
        assertNotNull(share.getMedia().getBitmap());
        assertEquals(mApp.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstSharePickedBeforeTheSnapshotWaitsForIt() {
        MainActivity main = launch();
        ((RadioButton) main.findViewById(R.id.title_tab_right)).performClick();
        TestHost.idleFor(1000);
        int sharedBefore = ShareAction.getShared().size();
        // The share is picked right after the title button, with no idle between, so it is chosen
        // before the map snapshot exists; it must still wait and share one bitmap.
        main.findViewById(R.id.title_btn_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat).performClick();
        TestHost.idleFor(500);

        List<ShareAction> shared = ShareAction.getShared();
        assertEquals(sharedBefore + 1, shared.size());
        assertNotNull(shared.get(shared.size() - 1).getMedia().getBitmap());
        assertEquals(mApp.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMenuOpensAndItsItemsOpenTheirScreens() {
        MainActivity main = launch();
        SlidingMenu menu = main.getSlidingMenu();
        main.findViewById(R.id.title_btn_left).performClick();
        // The left title button slides the menu open; its content view moves right, and the label
        // reads bind because nothing is bound.
        TestHost.idleFor(500);
        assertTrue(menu.isMenuShowing());
        assertTrue(menu.getContent().getTranslationX() > 0);
        assertEquals(mApp.getString(R.string.bind), ((TextView) main.findViewById(R.id.bind_unbind_tv)).getText().toString());

        main.findViewById(R.id.item_user_info).performClick();
        TestHost.follow(main, UserInfoActivity.class);
        TestHost.idleFor(500);
        // Opening an item closes the menu and moves the content back to 0.
        assertFalse(menu.isMenuShowing());
        assertEquals(0f, menu.getContent().getTranslationX(), 0f);

        int[] items = {R.id.item_watch, R.id.item_device_update, R.id.item_alarm_settings, R.id.item_settings};
        // The watch and device-update items both lead to DeviceBindUnbindActivity.
        Class<?>[] screens = {DeviceBindUnbindActivity.class, DeviceBindUnbindActivity.class,
                AlarmSettingsActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            TestHost.follow(main, screens[i].asSubclass(Activity.class));
        }
    }

    @Test
    public void pairingIsConfirmedForTheBoundBandAndLeftToTheSystemForOthers() {
        mService = TestHost.bindBand(mApp, mBand);
        launch();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice[] devices = {adapter.getRemoteDevice("00:11:22:33:44:55"), adapter.getRemoteDevice(BandLink.ADDRESS)};
        for (BluetoothDevice device : devices) {
            // Both requests go out before any idle; 100 ms then lets the receivers handle each.
            mApp.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_PAIRING_KEY, 123456));
        }
        TestHost.idleFor(100);
        // The unknown address gets no confirmation, and the bound band's address is confirmed.
        assertNull(Shadows.shadowOf(devices[0]).getPairingConfirmation());
        assertTrue(Shadows.shadowOf(devices[1]).getPairingConfirmation());
    }

    /** The sync's end after a resend of lost records reaches the screens as its plain end does. */
    @Test
    public void theScreensHearTheEndOfALostDataResendAsTheEndOfASync() {
        MainActivity main = launch();
        main.findViewById(R.id.item_settings).performClick();
        TestHost.follow(main, SettingsActivity.class);
        // With SettingsActivity open, the receivers for both actions must be the same set, so a
        // lost-data resend end reaches every screen that hears a sync end.
        assertEquals(new HashSet<>(Shadows.shadowOf(mApp).getReceiversForIntent(new Intent("_all_data_has_receive_finished"))),
                new HashSet<>(Shadows.shadowOf(mApp).getReceiversForIntent(new Intent("_lost_data_has_receive_finish"))));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = launch();
        // The first back press only shows the hint toast and leaves the activity running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(mApp.getString(R.string.hint_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        SecurityManager host = System.getSecurityManager();
        // Allows every permission check so the manager can be installed and removed again.
        // checkExit throws instead, so System.exit surfaces here as an exception.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        String exit = null;
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            // Restored in finally so later tests run without the throwing manager even if
            // onKeyDown fails.
            System.setSecurityManager(host);
        }
        assertEquals("exit 0", exit);
        assertTrue(main.isFinishing());
        // Before exiting, the activity is finished and ApplicationManager no longer holds any
        // activity.
        assertEquals(0, ApplicationManager.getInstance().getSize());
    }
}
