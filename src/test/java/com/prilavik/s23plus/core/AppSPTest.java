/*
 * Checks AppSP's defaults after a fresh setup, and that values written through its setters read
 * back unchanged once the settings have been reopened.
 */
package com.prilavik.s23plus.core;

import com.prilavik.s23plus.S23Application;
import com.prilavik.s23plus.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppSPTest {

    @Test
    public void settingsSurviveReopeningThePreferences() {
        S23Application app = TestHost.setUp();
        // These are the defaults, read before anything is written.
        assertEquals("Unknown", AppSP.getUserName());
        assertEquals("Male", AppSP.getUserSex());
        assertEquals(1, AppSP.getUnitType());
        assertEquals(0.0, AppSP.getRecentLat(), 0.0);

        AppSP.setUserName("Ann");
        AppSP.setUnitType(2);
        AppSP.setStepsGoal(12000);
        AppSP.setRecentLat(22.56096);

        // The reads below come after reopenSettings, so they cover the stored values and not only
        // the ones just set.
        TestHost.reopenSettings(app);
        assertEquals("Ann", AppSP.getUserName());
        assertEquals(2, AppSP.getUnitType());
        assertEquals(12000, AppSP.getStepsGoal());
        // Latitude is compared within 1e-5 rather than exactly.
        assertEquals(22.56096, AppSP.getRecentLat(), 1e-5);
    }
}
