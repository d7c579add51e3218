/*
 * Feeds SportDataManager.parseSyncDataByteArray lists of packets cut from a StandInBand's records,
 * then checks the rows stored through LitePal and the broadcasts sent. Each call gets the expected
 * record count and, on a resend, the indices that were asked for. A missing or invalid record
 * leads to a lost-index broadcast and nothing stored; a later call with just those records
 * completes the set and the rows and groups are written. Other tests read the saved rows back
 * through the day summary and the paged session list, or break the packet stream.
 */
package com.prilavik.s23plus.db;

import android.content.Intent;

import com.prilavik.band.StandInBand;
import com.prilavik.s23plus.S23Application;
import com.prilavik.s23plus.TestHost;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.entity.SportData;
import com.prilavik.s23plus.entity.SportGroup;
import com.prilavik.s23plus.entity.SportModeData;
import com.prilavik.s23plus.entity.TodayData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SportDataManagerTest {
    private S23Application mApp;
    private StandInBand mBand;
    /**
     * The outdoor session starts at this value, and the next record is dated 60 later.
     */
    private long mStart;

    @Before
    public void setUp() {
        mApp = TestHost.setUp();
        mBand = new StandInBand();
        mStart = TestHost.addTwoSessionsOfToday(mBand);
    }

    /**
     * Splits each named record into a 20-byte and a 17-byte packet, so each record gives two list
     * entries in order.
     */
    private List<byte[]> packets(int... indices) {
        List<byte[]> list = new ArrayList<>();
        for (int index : indices) {
            byte[] record = mBand.getRecord(index);
            list.add(Arrays.copyOfRange(record, 0, 20));
            list.add(Arrays.copyOfRange(record, 20, 37));
        }
        return list;
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        // Collects the action of every broadcast the app has sent so far, in sending order.
        for (Intent intent : Shadows.shadowOf(mApp).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void syncWithALostRecordStoresAllAfterTheResend() {
        SportDataManager manager = new SportDataManager();
        // Record 2 is withheld while five records are expected.
        manager.parseSyncDataByteArray(packets(1, 3, 4, 5), mApp, 5, null);

        // Nothing is stored while a record is missing.
        assertEquals(0, DataSupport.count(SportData.class));
        Intent lost = Shadows.shadowOf(mApp).getBroadcastIntents().get(0);
        assertEquals(SportDataManager.LOST_DATA_INDEX_ACTION, lost.getAction());
        assertArrayEquals(new int[]{2}, lost.getIntArrayExtra(SportDataManager.LOST_DATA_INDEX_ARRAY));

        // The resend passes the asked-for index, and afterwards all five records are stored.
        manager.parseSyncDataByteArray(packets(2), mApp, 5, new int[]{2});
        assertEquals(Arrays.asList(SportDataManager.LOST_DATA_INDEX_ACTION, SportDataManager.LOST_DATA_HAS_RECEIVE_FINISH,
                SportDataManager.SAVE_SPORT_DATA_FINISH), broadcasts());

        assertEquals(5, DataSupport.count(SportData.class));
        assertEquals(2, DataSupport.count(SportGroup.class));
        // Ordered by date, the second row is record 2.
        List<SportData> rows = DataSupport.order("date").find(SportData.class);
        assertEquals(2, rows.get(1).getOrderIndex());
        assertEquals(150, rows.get(1).getStep());
        assertEquals(mStart + 60, rows.get(1).getDate());
        List<SportGroup> groups = DataSupport.findAll(SportGroup.class);
        // Three rows in the first group leave two for the second group, whose second row is record
        // 5.
        assertEquals(3, DataSupport.where("groupId=?", "" + groups.get(0).getId()).find(SportData.class).size());
        assertEquals(5, DataSupport.where("groupId=?", "" + groups.get(1).getId()).find(SportData.class).get(1).getOrderIndex());
        assertEquals(true, AppSP.hasNewSportGroup());
    }

    @Test
    public void invalidRecordIsSkippedAndAskedForAgain() {
        List<byte[]> list = packets(1, 2, 3, 4);
        // List entry 4 is the first packet of record 3, the third record listed.
        list.get(4)[7] = 9; // record 3 has an unknown sport mode
        SportDataManager manager = new SportDataManager();
        manager.parseSyncDataByteArray(list, mApp, 5, null);
        Intent lost = Shadows.shadowOf(mApp).getBroadcastIntents().get(0);
        // The invalid record 3 and the never-sent record 5 are asked for together.
        assertArrayEquals(new int[]{3, 5}, lost.getIntArrayExtra(SportDataManager.LOST_DATA_INDEX_ARRAY));

        // still invalid when sent again: the sync ends instead of asking once more
        List<byte[]> again = packets(3, 5);
        again.get(0)[7] = 9;
        manager.parseSyncDataByteArray(again, mApp, 5, new int[]{3, 5});
        assertEquals(Arrays.asList(SportDataManager.LOST_DATA_INDEX_ACTION, SportDataManager.SYNC_DATA_ERROR), broadcasts());
        assertEquals(0, DataSupport.count(SportData.class));
    }

    @Test
    public void summariesAreComputedFromStoredRows() {
        // With no rows yet there is no summary at all.
        assertNull(SportDataManager.getTodayData());
        AppSP.setStepsGoal(8000);
        new SportDataManager().parseSyncDataByteArray(packets(1, 2, 3, 4, 5), mApp, 5, null);

        TodayData today = SportDataManager.getTodayData();
        // The day totals add both sessions: 450 + 650 = 1100 steps, and 880 m shows as 0.9 km.
        assertEquals(1100, today.getStep());
        assertEquals("35.0", today.getKCalorie());
        assertEquals(880, today.getDistance());
        assertEquals("0.9", today.getKDistance());
        assertEquals(8000, today.getStepGoal());

        // An id of -1 starts from the newest group, and results come newest first.
        List<SportModeData> newest = SportDataManager.getSportModeDataListByIdLimit(-1, 10);
        assertEquals(2, newest.size());
        SportModeData indoor = newest.get(0);
        assertEquals(1, indoor.getSportMode());
        assertEquals(650, indoor.getStep());
        assertEquals(Arrays.asList(110, 115), indoor.getHeartList());
        SportModeData outdoor = newest.get(1);
        assertEquals(450, outdoor.getStep());
        assertEquals(640, outdoor.getGpsDistance());
        assertEquals(mStart, outdoor.getStartDate());
        assertEquals(Arrays.asList(2256096L, 2256100L, 2256110L), outdoor.getLatList());

        // paging: the groups older than the newest one
        List<SportModeData> older = SportDataManager.getSportModeDataListByIdLimit(indoor.getId(), 10);
        assertEquals(1, older.size());
        assertEquals(outdoor.getId(), older.get(0).getId());
    }

    @Test
    public void malformedStreamStoresNothing() {
        List<byte[]> odd = packets(1, 2);
        // Dropping entry 3, the second half of record 2, leaves three packets, which cannot make
        // up whole records.
        odd.remove(3);
        new SportDataManager().parseSyncDataByteArray(odd, mApp, 2, null);
        // The error is the only broadcast, and neither rows nor groups are written.
        assertEquals(Arrays.asList(SportDataManager.SYNC_DATA_ERROR), broadcasts());
        assertEquals(0, DataSupport.count(SportData.class));
        assertEquals(0, DataSupport.count(SportGroup.class));
    }
}
