/*
 * Robolectric tests of the settings screen and the unit, notification, about and map choices
 * reached from it. Each test starts a fresh app through TestHost and a fully set-up
 * SettingsActivity, then works the screen only by clicks. It uses TestHost.follow to get any
 * screen that was started, taps the sure button of the latest dialog, and advances the looper with
 * TestHost.idleFor. It then checks what reached the StandInBand, what AppSP stored, and the toasts
 * or broadcasts that were sent.
 */
package com.prilavik.s23plus.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.prilavik.band.StandInBand;
import com.prilavik.s23black.R;
import com.prilavik.s23plus.S23Application;
import com.prilavik.s23plus.TestHost;
import com.prilavik.s23plus.core.AppDataParse;
import com.prilavik.s23plus.core.AppSP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private S23Application mApp;
    private SettingsActivity mSettings;

    @Before
    public void setUp() {
        mApp = TestHost.setUp();
        // setup() takes the activity through create, start and resume, so its rows can be found
        // and clicked at once.
        mSettings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Clicks a settings row and returns the activity of the given class that the click started, as
     * TestHost.follow finds it.
     */
    private <T extends android.app.Activity> T open(int rowId, Class<T> screen) {
        mSettings.findViewById(rowId).performClick();
        return TestHost.follow(mSettings, screen);
    }

    /**
     * Taps the sure button on the newest dialog, so a dialog must be showing; getLatestDialog
     * returns null otherwise and the call throws.
     */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_sure_btn).performClick();
    }

    /**
     * Opens the unit screen, checks the given radio button and taps the toolbar's right-hand text
     * to save; the caller decides whether a dialog follows.
     */
    private SettingsUnitActivity saveUnit(int radioId) {
        SettingsUnitActivity unit = open(R.id.item_unit, SettingsUnitActivity.class);
        unit.findViewById(radioId).performClick();
        unit.findViewById(R.id.toolbar_right_tv).performClick();
        return unit;
    }

    @Test
    public void unitsGoToTheBandAndFollowItsAnswer() {
        StandInBand band = new StandInBand();
        TestHost.bindBand(mApp, band);
        saveUnit(R.id.rb_unit_british);
        // With a band bound, saving raises a confirmation dialog, and the values change only after
        // the idle time lets the band answer.
        confirm();
        TestHost.idleFor(2000);
        // The band is sent 1 while AppSP stores 2 for the British choice, and 1609 metres then
        // formats as "1.0mi" once spaces are removed, so the test holds whether or not a space is
        // printed.
        assertEquals(1, band.getUnit());
        assertEquals(2, AppSP.getUnitType());
        assertEquals("1.0mi", AppDataParse.formatDataForUnit_distance(mApp, 1609).replace(" ", ""));

        saveUnit(R.id.rb_unit_metric);
        confirm();
        TestHost.idleFor(2000);
        // Switching back sends 0 to the band and stores 1, and the same 1609 metres becomes
        // "1.6km".
        assertEquals(0, band.getUnit());
        assertEquals(1, AppSP.getUnitType());
        assertEquals("1.6km", AppDataParse.formatDataForUnit_distance(mApp, 1609).replace(" ", ""));
    }

    @Test
    public void unitsWithNoBandAreSavedOnThePhone() {
        saveUnit(R.id.rb_unit_british);
        // With no band bound no dialog is shown, and the choice is saved straight away.
        assertTrue(ShadowDialog.getLatestDialog() == null);
        TestHost.idleFor(100);
        assertEquals(2, AppSP.getUnitType());
        assertEquals(mApp.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callSwitchReachesTheBandAndIsStored() {
        StandInBand band = new StandInBand();
        SettingsNotificationActivity screen = open(R.id.item_notification, SettingsNotificationActivity.class);
        // The band is bound only after the notification screen is already open.
        TestHost.bindBand(mApp, band);
        assertFalse(AppSP.getCallSwitchState());
        screen.findViewById(R.id.calls_switch).performClick();
        confirm();
        TestHost.idleFor(2000);
        assertTrue(band.isCallSwitchOn());
        assertTrue(AppSP.getCallSwitchState());
        // Only the call switch was pressed, so the SMS switch on the band must stay off.
        assertFalse(band.isSmsSwitchOn());
    }

    @Test
    public void aboutShowsTheManifestVersion() {
        AboutActivity about = open(R.id.item_about, AboutActivity.class);
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.app_version_tv)).getText().toString());
    }

    @Test
    public void mapChoiceIsStoredAndBroadcast() {
        mSettings.findViewById(R.id.rb_map_google).performClick();
        // The map choice is stored as soon as its radio button is clicked, with no dialog and no
        // idle time: 2 for Google here, 1 for Baidu below.
        assertEquals(2, AppSP.getMapsType());
        java.util.List<Intent> sent = Shadows.shadowOf(mApp).getBroadcastIntents();
        // Only the newest broadcast is checked, so an earlier broadcast from the same click would
        // not affect the result.
        assertEquals("_CHANGE_MAP_TYEP", sent.get(sent.size() - 1).getAction());
        mSettings.findViewById(R.id.rb_map_baidu).performClick();
        assertEquals(1, AppSP.getMapsType());
    }
}
