/*
 * Turns record packets synced from a device into stored SportData rows, and reads stored rows back
 * as daily totals and per-session summaries. saveSportDataThread runs parseSyncDataByteArray on a
 * new thread. That method joins each 20-byte and 17-byte packet pair into a 37-byte record, drops
 * invalid or repeated indexes and collects the rest in sportDataList. checkLostPackage compares
 * those indexes with 1..dataCount and either broadcasts the missing ones for a resend pass or
 * calls saveData, which sorts, groups and saves the list. The list, groupId, curIndex and the
 * flags persist between passes until a save or sync error resets them.
 */
package com.prilavik.s23plus.db;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.prilavik.s23plus.core.AppDataParse;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.entity.GeneralData;
import com.prilavik.s23plus.entity.SportData;
import com.prilavik.s23plus.entity.SportGroup;
import com.prilavik.s23plus.entity.SportModeData;
import com.prilavik.s23plus.entity.TodayData;
import com.prilavik.s23plus.utils.DataUtils;
import com.prilavik.s23plus.utils.DateTimeUtils;
import com.prilavik.s23plus.utils.L;
import com.orhanobut.logger.Logger;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SportDataManager {

    /**
     * Last record already in sportDataList before the current pair is parsed, or null when the
     * list is empty; it is refreshed at the top of every pair in parseSyncDataByteArray.
     */
    private SportData preSportData;
    /**
     * Most recent record built by parseBytes2SportData inside parseSyncDataByteArray; the same
     * object is appended to sportDataList.
     */
    private SportData currentSportData;

    /**
     * Records collected across the first pass and any resend passes of one sync; checkIndex
     * rejects repeats, so each orderIndex appears once. saveData empties it after writing to the
     * database, and both error paths in parseSyncDataByteArray empty it without saving, so records
     * held at that moment are dropped.
     */
    private List<SportData> sportDataList = new ArrayList<>();

    /**
     * SportGroup id that records without a start state join during saveData. While it is -1,
     * saveData falls back to the last stored group or a new one. It carries over between records
     * of one saveData run and is reset to -1 after a save or a sync error.
     */
    private int groupId = -1;

    /**
     * Log tag taken from the runtime class name and used by the instance methods; the static
     * methods log under fixed tags instead.
     */
    public final String tag = this.getClass().getSimpleName();
    /**
     * Broadcast action sent by saveData right after DataSupport.saveAll has written the records.
     */
    public static final String SAVE_SPORT_DATA_FINISH = "_save_sport_data_finish";
    /**
     * Action of the broadcast that carries the still-missing indexes; checkLostPackage sends it on
     * either pass whenever some index in 1..dataCount is absent.
     */
    public static final String LOST_DATA_INDEX_ACTION = "_lost_data_index_action";
    /**
     * Extra key for the int[] of missing indexes; the array is ascending because checkLostPackage
     * walks 1..dataCount in order.
     */
    public static final String LOST_DATA_INDEX_ARRAY = "_lost_data_index_array";
    /**
     * Action sent when a resend pass leaves no index missing; saveData runs right after it.
     */
    public static final String LOST_DATA_HAS_RECEIVE_FINISH = "_lost_data_has_receive_finish";
    /**
     * Action sent when the first pass already holds every index; saveData runs right after it.
     */
    public static final String ALL_DATA_HAS_RECEIVE_FINISHED = "_all_data_has_receive_finished";
    /**
     * Action sent when the packet count is odd, or when an invalid record turns up in a batch
     * whose pair count equals the expected count. Both cases drop the collected records and reset
     * the sync state.
     */
    public static final String SYNC_DATA_ERROR = "_sync_data_error";


    private static final String TAG = "SportDataManager";

    /**
     * Total record count announced for the sync. It is stored here only on the first pass, when
     * lostIndexArray is null, so a resend pass does not overwrite it. checkLostPackage works from
     * the dataCount argument it is given, not from this field.
     */
    private int dataCount;
    /**
     * Index of the record being parsed, read from bytes 5 and 6; it is reset to 0 along with the
     * rest of the sync state.
     */
    private int curIndex;

    /**
     * This class only ever assigns false to it, on a save or a sync error.
     */
    public boolean isLostPackage = false;
    /**
     * False while checkLostPackage still finds missing indexes. It is set true when the first pass
     * finds none, by saveData after any non-empty save, and on sync errors.
     */
    public boolean isReceiveLostPackageFinish = false;


    /**
     * 在新线程中解析同步接收到的运动数据
     * @param sportDataByteList
     * @param context
     * @param dataCount
     */
    public synchronized void saveSportDataThread(final List<byte[]> sportDataByteList, final Context context, final int dataCount, final int[] lostIndexArray) {
        // The outer synchronized only covers starting the thread; parsing runs later on the new
        // thread. parseSyncDataByteArray is synchronized on this same instance, so two batches
        // handed over close together are parsed one at a time rather than at once. The caller gets
        // no result back, and outcomes arrive only as broadcasts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                parseSyncDataByteArray(sportDataByteList, context, dataCount, lostIndexArray);
            }
        }).start();
    }


    /**
     * 解析同步的运动数据 过滤重复数据 并检查丢包
     */
    public synchronized void parseSyncDataByteArray(List<byte[]> syncSportData, Context context, int dataCount, int[] lostIndexArray) {
        // The logged received count halves the packet count because each record arrives as two
        // packets.
        Log.d(tag, "开始解析同步数据--> 数据总数据：" + dataCount + "-接受到的的数据条数：" + (syncSportData.size() / 2) + ((lostIndexArray == null) ? "-丢包数组为空" : "-丢包了 size:" + lostIndexArray.length));
        if (lostIndexArray != null) {
            Log.d(tag, "丢包了~~~~~~~~~~~~~~~~~~~~~~~~");
            for (int i : lostIndexArray) {
                Log.d(tag, "丢包~~~~~~~~~~~~~~~~~~~~~~~~index=" + i);
            }
            Log.d(tag, "丢包了~~~~~~~~~~~~~~~~~~~~~~~~");
        }
        // A null lostIndexArray marks the first pass of a sync; a resend pass passes in the
        // indexes it asked for instead.
        if (lostIndexArray == null) {
            this.dataCount = dataCount;
        }
        /**
         * 每条运动数据 20bytes + 17byte = 37byte
         */
        int syncSportDataLength = syncSportData.size();
        byte[] data1;
        byte[] data2;
        int index;
        /**
         * 如果发送端发过来的合并数据是没有脏数据的情况下 正常来说是偶数 如果不是偶数则数据有问题
         */
        if (syncSportDataLength % 2 == 0) {
            // Steps two packets at a time: packet i holds the first 20 bytes of a record and
            // packet i+1 the remaining 17, so 10 packets give 5 records.
            for (int i = 0; i < syncSportDataLength; i += 2) {
                Log.d(tag, "开始解析数据~~~~~~~~~~~~~~~~~~~~~~~~数据遍历----第" + (i / 2 + 1) + "条数据--->一共有：" + dataCount + "条数据");
                // Reset to empty arrays each round. A pair that is not read keeps lengths 0 and
                // fails the 20/17 length test below, instead of reusing the previous pair's bytes.
                data1 = new byte[0];
                data2 = new byte[0];
                //只有两条数据都存在时才取出 避免越界
                if (i + 1 < syncSportData.size()) {
                    data1 = syncSportData.get(i);
                    data2 = syncSportData.get(i + 1);
                }
                // preSportData tracks the tail of the list as it stood before this pair.
                if (sportDataList.size() > 0) {
                    preSportData = sportDataList.get(sportDataList.size() - 1);
                } else if (sportDataList.size() == 0) {
                    preSportData = null;
                }
                // Pairs whose lengths are not exactly 20 and 17 are skipped with no broadcast;
                // their index then counts as missing in checkLostPackage.
                if (data1.length == 20 && data2.length == 17) {
                    //拼接行程数据（20bytes + 17bytes）
                    byte[] spliceData = spliceSportData(data1, data2);
                    //检查数据是否合法
                    if (abnormalData(spliceData)) {
                        Log.d(tag, "检查是否重复合法~~~~~~~~~~~~~~~~~~~~~~~~出现非法数据--过滤");
                        /**
                         * 端上已收完数据 但是存在脏数据
                         * 因此 此处结束同步操作 为将来正常使用同步指令做准备
                         */
                        // A resend pass has received all it asked for when it holds every lost index.
                        if ((syncSportData.size() / 2 == (lostIndexArray == null ? dataCount : lostIndexArray.length))) {
                            // With dataCount 10 and 20 packets on the first pass, the 10 pairs
                            // equal the 10 expected. An invalid record here therefore drops every
                            // collected record, signals SYNC_DATA_ERROR and resets groupId,
                            // curIndex and both flags, then returns without running the loss
                            // check.
                            context.sendBroadcast(new Intent(SYNC_DATA_ERROR));
                            sportDataList.clear();
                            isLostPackage = false;
                            isReceiveLostPackageFinish = true;
                            curIndex = 0;
                            groupId = -1;
                            return;
                        }
                        // Otherwise the record is skipped, so its index shows up as lost.
                        continue;
                    }
                    //检查是否重复数据
                    index = DataUtils.byteArray2Int(new byte[]{spliceData[5], spliceData[6]}, 0, 2, true);
                    // curIndex takes the index even when the record turns out to be a repeat.
                    curIndex = index;
                    // A repeat arrives when a pass delivers an index the list already holds. The
                    // first copy is kept and later copies are dropped.
                    if (checkIndex(sportDataList, curIndex)) {
                        //重复数据
                        Log.d(tag, "检查是否重复数据~~~~~~~~~~~~~~~~~~~~~~~~出现重复数据 index:" + index);
                        continue;
                    } else {
                        //解析数据并添加到存储集合中
                        currentSportData = parseBytes2SportData(spliceData);
                        // Records are stored in arrival order here; saveData sorts them before
                        // grouping.
                        sportDataList.add(currentSportData);
                    }
                }
            }
            // Runs once per batch after every pair is handled. isOK holds checkLostPackage's
            // result, which is true when indexes are still missing.
            boolean isOK = checkLostPackage(context, sportDataList, lostIndexArray, dataCount);
            Log.d(tag, "检查数据结束~~~~~~~~~~~~~~~~~~~~~~~~【" + (isOK ? "\"数据丢包了】" : "数据未丢包】"));
        } else {
            //出现数据解析出错 端上清空数据 终止同步 发送数据错误的广播
            context.sendBroadcast(new Intent(SYNC_DATA_ERROR));
            sportDataList.clear();
            isLostPackage = false;
            isReceiveLostPackageFinish = true;
            curIndex = 0;
            groupId = -1;
            Log.d(tag, "同步数据出错~~~~~~~~~~~~~~~~~~~~~~~~【同步数据出错】");
        }
    }

    /**
     * 拼接运动数据
     *
     * @param data1
     * @param data2
     * @return
     */
    private byte[] spliceSportData(byte[] data1, byte[] data2) {
        // Fills a fresh 37-byte array: bytes 0 to 19 come from data1 and bytes 20 to 36 from
        // data2. If either input has another length, its part stays zero. The caller only passes
        // pairs of 20 and 17 bytes.
        byte[] data = new byte[37];
        for (int i = 0; i < 37; i++) {
            if (i < 20 && data1.length == 20) {
                data[i] = data1[i];
            } else if (i >= 20 && data2.length == 17) {
                data[i] = data2[i - 20];
            }
        }
        return data;
    }


    /**
     * 异常数据检查：
     * 时间戳必须为10位的正数
     * 索引、运动模式、运动状态在合法范围内
     *
     * @param spliceData
     * @return
     */
    private synchronized boolean abnormalData(byte[] spliceData) {
        // Returns true when the record must be rejected. It reads the same offsets as
        // parseBytes2SportData: the index in bytes 5 and 6, the sport mode in byte 7, the
        // timestamp in bytes 8 to 11 and the sport state in byte 19.
        boolean isAbnormal = false;
        Log.d(tag, "spliceData=" + DataUtils.byteArray2StringWithSpaces(spliceData));
        int checkDate = DataUtils.byteArray2Int(new byte[]{spliceData[8], spliceData[9], spliceData[10], spliceData[11]}, 0, 4, true);
        int index = DataUtils.byteArray2Int(new byte[]{spliceData[5], spliceData[6]}, 0, 2, true);
        int sportMode = DataUtils.byteArray2Int(new byte[]{spliceData[7]}, 0, 1, true);
        int sportState = DataUtils.byteArray2Int(new byte[]{spliceData[19]}, 0, 1, true);
        // The timestamp must print as exactly 10 decimal characters, so only positive values from
        // 1000000000 up to the int maximum 2147483647 pass. A negative value such as -123456789
        // also prints as 10 characters, which the checkDate > 0 test below catches.
        String str = "" + checkDate;
        Log.d(tag, "index:" + index + "--运动模式：" + sportMode + "-运动状态：" + sportState + " 时间戳：" + checkDate);
        if (TextUtils.isEmpty(str) || str.length() != 10) {
            isAbnormal = true;
        } else {
            // Accepted ranges are index 1 to 20000, sport mode 0 to 4 and sport state 0 to 4. For
            // example, index 0 is rejected, and so is mode 5.
            if (checkDate > 0 && index <= 20000
                    && index > 0 && sportMode <= 4
                    && sportMode >= 0 && sportState <= 4
                    && sportState >= 0) {
                isAbnormal = false;
            } else {
                isAbnormal = true;
            }
        }
        return isAbnormal;
    }

    /**
     * 将拼接后的运动数据解析为SportData
     *
     * @param spliceData
     * @return
     */
    private SportData parseBytes2SportData(byte[] spliceData) {
        // Builds a SportData from a record that abnormalData has already accepted. Heart rate
        // comes from byte 12, steps from bytes 13 and 14, calories from 15 and 16 and step
        // distance from 17 and 18. Bytes 0 to 4 are not read.
        SportData sportData = new SportData();
        int index = DataUtils.byteArray2Int(new byte[]{spliceData[5], spliceData[6]}, 0, 2, true);
        int sportMode = DataUtils.byteArray2Int(new byte[]{spliceData[7]}, 0, 1, true);

        int heartRate = DataUtils.byteArray2Int(new byte[]{spliceData[12]}, 0, 1, true);
        int step = DataUtils.byteArray2Int(new byte[]{spliceData[13], spliceData[14]}, 0, 2, true);
        int calorie = DataUtils.byteArray2Int(new byte[]{spliceData[15], spliceData[16]}, 0, 2, true);
        int stepDistance = DataUtils.byteArray2Int(new byte[]{spliceData[17], spliceData[18]}, 0, 2, true);
        int date = DataUtils.byteArray2Int(new byte[]{spliceData[8], spliceData[9], spliceData[10], spliceData[11]}, 0, 4, true);
        // The timestamp is read from bytes 8 to 11 again for each format. strDate holds the day
        // only and is the column getTodayData matches against; ymdhmDate feeds
        // AppDataParse.parseDate below.
        String strDate = DateTimeUtils.timeStamp2String(DataUtils.byteArray2Int(new byte[]{spliceData[8], spliceData[9], spliceData[10], spliceData[11]}, 0, 4, true), "yyyy-MM-dd");
        String ymdhmDate = DateTimeUtils.timeStamp2String(DataUtils.byteArray2Int(new byte[]{spliceData[8], spliceData[9], spliceData[10], spliceData[11]}, 0, 4, true), "yyyy-MM-dd-HH-mm-ss");
        int sportState = DataUtils.byteArray2Int(new byte[]{spliceData[19]}, 0, 1, true);
        int lat = 0;
        int lng = 0;
        int pace = 0;
        int northLatitude = 0;
        int longitude = 0;
        int gpsDistance = 0;
        // Every record that is not a weather record keeps -1 as its weather type.
        int weatherType = -1;//默认无天气
        int temperatureMax = 0;
        int temperatureMin = 0;
        int weatherYear = 0;
        int weatherMonth = 0;
        int weatherDay = 0;

        //天气数据：年(2字节 低位在前) 月 日 天气类型 最高温度 最低温度
        if (sportState == 4) {
            // Sport state 4 marks a weather record. Its last 17 bytes hold the year in two bytes,
            // lowest first, then month, day, weather type, highest and lowest temperature. There
            // is no position data, so the GPS fields and pace stay 0.
            weatherYear = DataUtils.byteArray2Short(new byte[]{spliceData[20], spliceData[21]}, ByteOrder.LITTLE_ENDIAN);

            // Plain byte-to-int widening keeps the sign, so each of these fields ranges from -128
            // to 127.
            weatherMonth = spliceData[22];
            weatherDay = spliceData[23];
            weatherType = spliceData[24];
            temperatureMax = spliceData[25];
            temperatureMin = spliceData[26];

            Logger
                    .t("weather_data")
                    .d("weatherType: " + weatherType + ", temperatureMax: " + temperatureMax + ", temperatureMin: " + temperatureMin);
        } else {
            // For every other state, bytes 20 and 21 fill northLatitude and longitude. lat and lng
            // take four bytes each, starting at bytes 22 and 26. GPS distance is in bytes 30 to
            // 33, and pace starts at byte 34.
            northLatitude = DataUtils.byteArray2Int(new byte[]{spliceData[20]}, 0, 1, true);
            longitude = DataUtils.byteArray2Int(new byte[]{spliceData[21]}, 0, 1, true);
            lat = DataUtils.byteArray2Int(new byte[]{spliceData[22], spliceData[23], spliceData[24], spliceData[25]}, 0, 4, true);
            lng = DataUtils.byteArray2Int(new byte[]{spliceData[26], spliceData[27], spliceData[28], spliceData[29]}, 0, 4, true);
            gpsDistance = DataUtils.byteArray2Int(new byte[]{spliceData[30], spliceData[31], spliceData[32], spliceData[33]}, 0, 4, true);
            pace = DataUtils.byteArray2Int(new byte[]{spliceData[34], spliceData[35]}, 0, 1, true);
        }
        // Elements 0 to 5 of the parsed array become year, month, day, hour, minute and second
        // below.
        int[] time = AppDataParse.parseDate(ymdhmDate);
        sportData.setNorthLatitude(northLatitude);
        sportData.setLongitude(longitude);
        sportData.setLat(lat);
        sportData.setLng(lng);
        sportData.setHeartRate(heartRate);
        sportData.setStep(step);
        sportData.setCalories(calorie);
        sportData.setStepDistance(stepDistance);
        sportData.setGpsDistance(gpsDistance);

        sportData.setDate(date);
        sportData.setStrDate(strDate);
        sportData.setSportMode(sportMode);
        sportData.setSportState(sportState);
        sportData.setPace(pace);

        sportData.setTemperatureMax(temperatureMax);
        sportData.setTemperatureMin(temperatureMin);
        sportData.setWeatherType(weatherType);
        sportData.setWeatherYear(weatherYear);
        sportData.setWeatherMonth(weatherMonth);
        sportData.setWeatherDay(weatherDay);
        sportData.setYear(time[0]);
        sportData.setMonth(time[1]);
        sportData.setDay(time[2]);
        sportData.setHour(time[3]);
        sportData.setMinute(time[4]);
        sportData.setSecond(time[5]);

        // The record index becomes orderIndex, the value that checkIndex and checkLostPackage
        // compare.
        sportData.setOrderIndex(index);

        return sportData;
    }

    /**
     * 从保存接收到的集合中判断 索引是否出现重复
     *
     * @param sportDataList
     * @param index
     * @return
     */
    public boolean checkIndex(List<SportData> sportDataList, int index) {
        // Scans the whole list and returns true when any record has this orderIndex. A batch of n
        // records therefore costs roughly n*n/2 comparisons.
        boolean isExist = false;
        for (SportData sportData : sportDataList) {
            if (sportData.getOrderIndex() == index) {
                isExist = true;
            }
        }
        return isExist;
    }


    /**
     * 检查丢包
     * 由传过来的总数据条数来控制丢包序列的范围
     * 有丢包时发送丢包广播 没有丢包时发送接收完成广播并保存数据
     *
     * @param sportDataList 接受到的数据
     * @param lostIndexArray 丢失的数据数组集合
     * @param dataCount 总数据条数
     */
    public boolean checkLostPackage(Context context, List<SportData> sportDataList, int[] lostIndexArray, int dataCount) {
        // Both branches work out the missing set the same way and differ only in what they do when
        // nothing is missing. Indexes in the list that fall outside 1..dataCount are ignored.
        // Returns true when something is missing.
        boolean hasLostPackage = false;
        List<Integer> integerList = new ArrayList<>();
        Log.d(tag, "checkLostPackage---------------------------------------检查数据丢包:" + (lostIndexArray == null ? "第一次检测丢包" : " 丢包了 再次检测"));
        if (lostIndexArray == null) {
            List<Integer> allIntegerList = new ArrayList<>();
            List<Integer> lostIntegerList = new ArrayList<>();
            for (SportData sportData : sportDataList) {
                integerList.add(sportData.getOrderIndex());
                Log.d(tag, "checkLostPackage----------------------------------------接收到的数据index：" + sportData.getOrderIndex());
            }
            // Expected indexes run from 1 to dataCount inclusive. With dataCount 0 nothing is
            // expected, so no loss is reported and whatever was collected goes to saveData.
            for (int i = 1; i <= dataCount; i++) {
                allIntegerList.add(i);
                Log.d(tag, "checkLostPackage+++++++++++++++++++++++++++++++所有的数据index：" + i);
            }
            // For example, dataCount 5 with received indexes 1, 2 and 4 yields missing indexes 3
            // and 5, broadcast as int[]{3, 5}.
            for (int i : allIntegerList) {
                if (!integerList.contains(i)) {
                    lostIntegerList.add(i);
                    Log.d(tag, "checkLostPackage================================丢失的数据index：" + i);
                }
            }
            /**
             * 判断丢包数组集合是否有丢包 有的话return true 没有的话标记接受完成 return false
             */
            if (lostIntegerList.size() > 0) {
                // Nothing is saved on this path, and sportDataList keeps its records, so a later
                // call carrying the resent packets adds to them.
                hasLostPackage = true;
                isReceiveLostPackageFinish = false;
                //有丢包 发送丢包广播
                Log.d(tag, "checkLostPackage================================数据丢包--准备发送丢包广播");
                int[] indexArray = new int[lostIntegerList.size()];
                for (int y = 0; y < lostIntegerList.size(); y++) {
                    indexArray[y] = lostIntegerList.get(y);
                    Log.d(tag, "checkLostPackage========>数据丢包--丢失的index:" + indexArray[y]);
                }
                Intent intent = new Intent();
                intent.putExtra(LOST_DATA_INDEX_ARRAY, indexArray);
                intent.setAction(LOST_DATA_INDEX_ACTION);
                context.sendBroadcast(intent);
            } else {
                //此处 未丢包 存储数据到数据库
                hasLostPackage = false;
                // The finish flag is set before the broadcast and before saving; saveData sets it
                // again after writing.
                isReceiveLostPackageFinish = true;
                Intent intent = new Intent();
                intent.setAction(ALL_DATA_HAS_RECEIVE_FINISHED);
                context.sendBroadcast(intent);
                Log.d(tag, "checkLostPackage================================数据未丢包 保存运动数据 准备发送删除指令");
                // Listeners get ALL_DATA_HAS_RECEIVE_FINISHED before the save starts and
                // SAVE_SPORT_DATA_FINISH once it ends.
                saveData(context);
            }
        } else {
            // On a resend pass the whole range 1..dataCount is checked again, not only the indexes
            // in lostIndexArray, so a gap left by any earlier pass still counts.
            List<Integer> allIntegerList = new ArrayList<>();
            List<Integer> lostIntegerList = new ArrayList<>();
            for (SportData sportData : sportDataList) {
                integerList.add(sportData.getOrderIndex());
                Log.d(tag, "checkLostPackage----------------------------------------接收到的数据index：" + sportData.getOrderIndex());
            }
            for (int i = 1; i <= dataCount; i++) {
                allIntegerList.add(i);
                Log.d(tag, "checkLostPackage+++++++++++++++++++++++++++++++所有的数据index：" + i);
            }
            for (int i : allIntegerList) {
                if (!integerList.contains(i)) {
                    lostIntegerList.add(i);
                    Log.d(tag, "checkLostPackage================================丢失的数据index：" + i);
                }
            }
            /**
             * 判断这批丢包数据是否有丢包 有的话继续发送丢包广播 没有的话发送丢包接收完成广播
             */
            if (lostIntegerList.size() > 0) {
                // Indexes are still missing after a resend pass, so the same broadcast as on the
                // first pass goes out with the smaller set.
                Log.d(tag, "checkLostPackage------------------还有数据包未能接收 接续发送丢包命令");
                hasLostPackage = true;
                isReceiveLostPackageFinish = false;
                //有丢包 发送丢包广播
                Log.d(tag, "checkLostPackage================================数据丢包--准备发送丢包广播");
                int[] indexArray = new int[lostIntegerList.size()];
                for (int y = 0; y < lostIntegerList.size(); y++) {
                    indexArray[y] = lostIntegerList.get(y);
                    Log.d(tag, "checkLostPackage========>数据丢包--丢失的index:" + indexArray[y]);
                }
                Intent intent = new Intent();
                intent.putExtra(LOST_DATA_INDEX_ARRAY, indexArray);
                intent.setAction(LOST_DATA_INDEX_ACTION);
                context.sendBroadcast(intent);
            } else {
                //此处 未丢包 存储数据到数据库
                hasLostPackage = false;
                Log.d(tag, "checkLostPackage------------------丢失的数据包已近全部接收完毕");
                /**
                 * 之前传过去的丢包数组中的数据已全部接收完毕
                 */
                Log.d(tag, "checkLostPackage 丢失的包已近全部接收到了****************************************丢失的包已全部接收到了");
                // Unlike the first pass, this path does not set isReceiveLostPackageFinish itself;
                // saveData sets it once it has written a non-empty list.
                Intent intent = new Intent();
                intent.setAction(LOST_DATA_HAS_RECEIVE_FINISH);
                context.sendBroadcast(intent);
                Log.d(tag, "checkLostPackage 丢失的包已近全部接收到了 保存运动数据 发送删除指令-----ALL_DATA_HAS_RECEIVE_FINISHED");
                saveData(context);
            }
        }
        return hasLostPackage;
    }

    /**
     * 根据丢包数组长度计算需要分成几组来获取丢包数据
     * 不超过7个为1组 否则为 长度/7+1 组
     *
     * @param array
     * @return
     */
    public int calculateLostPackageSize(int[] array) {
        // Counts groups of up to seven indexes. 5 gives 1, 8 gives 8/7+1 = 2 and 14 gives 14/7+1 =
        // 3. An empty array gives 1.
        int len = array.length;
        return (len <= 7) ? 1 : (len / 7 + 1);
    }

    /**
     * 排序并分组后保存运动数据 并发送保存完成广播
     */
    public synchronized void saveData(Context context) {
        Log.d(tag, "saveData 数据已全部获取----开始保存数据库");
        // An empty list makes this a no-op: no save, no broadcast, and the flags and groupId keep
        // their values.
        if (sportDataList != null && sportDataList.size() > 0) {
            Log.d(tag,"++++++++++++++++++++++++++++++++++++排序前+++++++++++++++++++++++++++++++++++++++++");
            for (SportData sportData : sportDataList) {
                Log.d(tag, "遍历数据：" + sportData.toString());
            }
            // Sorting uses SportData's own ordering and must come before grouping. Each record
            // joins the group of the nearest start record before it in this order.
            Collections.sort(sportDataList);
            Log.d(tag,"++++++++++++++++++++++++++++++++++++排序后+++++++++++++++++++++++++++++++++++++++++");
            for (SportData sportData : sportDataList) {
                Log.d(tag, "遍历数据：" + sportData.toString());
            }
            // Worked example with nonzero sport modes and states 1, 2, 2, 1, 3 in sorted order:
            // the first record opens group A and the next two join it, then the fourth opens group
            // B and the fifth joins B.
            for (int i = 0; i < sportDataList.size(); i++) {
                SportData sportData = sportDataList.get(i);
                // Sport mode 0 gets group -1 and leaves groupId untouched, so a later record still
                // joins the group that was open before it.
                if (sportData.getSportMode() == 0) {
                    /** 没有运动模式 组号为-1 */
                    sportData.setGroupId(-1L);
                } else {
                    // State 1 always opens a new group, even if groupId already holds one from
                    // earlier in this run.
                    if (sportData.getSportState() == 1) {
                        /*新建一个组*/
                        SportGroup sportGroup = new SportGroup();
                        // The group is saved first so the database assigns the id that the records
                        // then carry; AppSP is also told that a new group exists.
                        sportGroup.save();
                        AppSP.setNewSportGroupState(true);
                        groupId = sportGroup.getId();
                        sportData.setGroupId(groupId);
                        Log.d(tag, "SportState.START ---------------新建一个运动组：id=" + groupId);
                    } else {
                        /**
                         * 1、取数据库中最后一个SportGroup的id值设置给groupId
                         * 2、如果数据库中没有组 则新建一个组
                         * 3、将groupId赋值给当前数据的groupId
                         */
                            if (groupId == -1) {
                                /*获取数据库中最后一个SportGroup的id值*/
                                SportGroup preSportGroup = DataSupport.findLast(SportGroup.class);
                                // When the first grouped record is not a start, it continues the
                                // last stored group. Only an empty SportGroup table leads to a new
                                // group here.
                                if (preSportGroup != null) {
                                    groupId = preSportGroup.getId();
                                }

                                Log.d(tag, "saveData-[groupId==-1] 此时第一个出现的运动数据不是 开始 运动状态：" + sportData.getSportState() + "-----数据库最后一个组:id=" + groupId);
                                Log.d(tag, "saveData-[groupId==-1] " + sportData.toString());
                                Log.d(tag, "saveData-[groupId==-1] ----------------------------------------------");
                                if (groupId == -1) {
                                    SportGroup sportGroup = new SportGroup();
                                    sportGroup.save();
                                    AppSP.setNewSportGroupState(true);
                                    groupId = sportGroup.getId();
                                }
                                Log.d(tag, "saveData---------------------------------------[groupId=" + groupId + "]");
                                sportData.setGroupId(groupId);
                            } else {
                                // Later records without a start state keep joining the group
                                // chosen earlier in this run.
                                sportData.setGroupId(groupId);
                            }
                        }
                    }
            }
                if (sportDataList.size() > 0) {
                    // All records go to the database in one saveAll call, after every groupId has
                    // been set.
                    DataSupport.saveAll(sportDataList);
                    /**
                     * 发送保存数据库完成 广播
                     */
                    context.sendBroadcast(new Intent(SAVE_SPORT_DATA_FINISH));
                    Log.d(tag, "SaveDB 保存数据************************************************size:"+sportDataList.size());
                    for (SportData sportData : sportDataList) {
                        Log.d(tag, "SaveDB 保存数据--------->" + sportData.toString());
                    }
                    /**
                     * 保存完成后 需要清空 不然会出现重复存储之前的数据
                     */
                    sportDataList.clear();
                    /**
                     * 设置未丢包 丢包接受完成标志为已完成
                     * */
                    isLostPackage = false;
                    // With groupId back at -1, the first non-start record of the next sync looks
                    // up the last stored group again instead of reusing this run's value.
                    isReceiveLostPackageFinish = true;
                    /**
                     * 设置当前索引为0
                     */
                    curIndex = 0;
                    /**
                     * 清空组号
                     */
                    groupId = -1;
                }
            }
    }

    /*今日数据更新*/
    public static TodayData getTodayData() {

        // Returns null when the SportData and GeneralData tables are both empty. Otherwise it
        // returns a TodayData whose totals may all be 0 if no row matches today.
        TodayData todayData = null;
        if (SportData.count(SportData.class) > 0 || GeneralData.count(GeneralData.class) > 0) {
            /**
             * 数据库中有数据
             */
            todayData = new TodayData();
            int step = 0;
            int calorie = 0;
            int distance = 0;
            if (SportData.count(SportData.class) > 0) {
                /**
                 * 运动数据
                 */
                List<SportData> tempList = new ArrayList<>();
                L.d("getCurrentSportData", "----strDate:" + DateTimeUtils.getYearMonthDayOfDate(new Date()));
                // Only SportData rows whose strDate equals today's date string are summed;
                // ordering them by date does not change the sums.
                tempList.addAll(SportData.where("strDate=?", DateTimeUtils.getYearMonthDayOfDate(new Date())).order("date").find(SportData.class));
                L.d("getCurrentSportData", "数据库数据date:" + DateTimeUtils.getYearMonthDayOfDate(new Date()) + "--一共有：" + tempList.size() + " 条数据");
                L.d("getCurrentSportData", "数据库 运动数据一共有：" + SportData.findAll(SportData.class).size() + " 条数据");
                L.d("getCurrentSportData", "一共" + tempList.size() + " 条数据");
                if (tempList.size() > 0) {
                    for (SportData sportData : tempList) {
                        step += sportData.getStep();
                        calorie += sportData.getCalories();
                        distance += sportData.getStepDistance();
                        L.d("getCurrentSportData", "#################### sportData：" + sportData.toString());
                    }
                }
                L.d("getCurrentSportData", "step：" + step + " calories：" + calorie + " distance:" + distance);
                L.d("saveDB", "更新今日数据 运动--step：" + step + " calories：" + calorie + " distance:" + distance);

            }
            // GeneralData rows are matched by their year, month and day fields instead, passed as
            // strings. Their values add to the same running totals.
            if (GeneralData.count(GeneralData.class) > 0) {
                /**
                 * 非运动数据
                 */
                List<GeneralData> generalDataList = new ArrayList<>();
                generalDataList.addAll(DataSupport.where("year=? and month=? and day=?", "" + DateTimeUtils.getCurrentYear(), "" + DateTimeUtils.getCurrentMonth(), "" + DateTimeUtils.getCurrentDay()).find(GeneralData.class));
                L.d("----------------------------------*******************_____________GeneralData--:" + generalDataList.size());
                for (GeneralData generalData : generalDataList) {
                    L.d("getCurrentSportData", "#################### generalData:" + generalData.toString());
                    step += generalData.getStep();
                    calorie += generalData.getCalories();
                    distance += generalData.getStepDistance();
                }
            }

            todayData.setStep(step);
            // Calories and distance are divided by 1000 and passed to decimal2Point with one
            // decimal place. For example, a distance of 12345 becomes 12.345 before that call,
            // while setDistance keeps the raw 12345.
            todayData.setKCalorie(DataUtils.decimal2Point(calorie / 1000F, 1));
            todayData.setKDistance(DataUtils.decimal2Point(distance / 1000F, 1));
            todayData.setDistance(distance);
            // The step goal comes from AppSP, not from the database.
            todayData.setStepGoal(AppSP.getStepsGoal());

            L.d("saveDB", "更新今日数据 运动+非运动--step：" + step + " calories：" + calorie + " distance:" + distance);
            Log.d("vbnm", "app-getCurrentSportData--步数：" + todayData.getStep() + "--距离：" + todayData.getKDistance() + "--卡路里：" + todayData.getKCalorie());
        }

        return todayData;
    }

    /**
     * 查询id小于preId的运动组的运动数据（preId为-1时从最新的组开始）
     * <p>
     * 实现通过本地数据库查询运动数据 --- 该运动组数据单属于同一运动模式的
     *
     * @param preId
     */
    public static List<SportModeData> getSportModeDataListByIdLimit(int preId, int limit) {
        // Pages through sessions newest first. preId -1 returns the newest limit groups, and any
        // other preId returns the next limit groups with smaller ids. Groups without SportData
        // rows are skipped, so a page can hold fewer than limit entries. The list is empty, not
        // null, when nothing matches.
        List<SportModeData> sportModeDataList = new ArrayList<>();
        List<SportGroup> sportGroupList = new ArrayList<>();
        if (preId == -1) {
            sportGroupList.addAll(DataSupport.order("id desc").limit(limit).find(SportGroup.class));
        } else {
            sportGroupList.addAll(DataSupport.where("id<?", String.valueOf(preId)).order("id desc").limit(limit).find(SportGroup.class));
        }

        for (int i = 0; i < sportGroupList.size(); i++) {
            Log.d("getSportModeDataList", "SportGroup--------->" + sportGroupList.get(i).toString());
        }
        if (sportGroupList.size() > 0) {
            /**
             * 运动组 按id降序
             */
            for (SportGroup sportGroup : sportGroupList) {
                // This local name hides the groupId field; the static method never touches the
                // instance field.
                int groupId = sportGroup.getId();
                /**
                 * 拉取同一组号下的运动数据
                 */
                List<SportData> sportDataList = DataSupport.where("groupId=?", String.valueOf(groupId)).order("date").find(SportData.class);
                if (sportDataList.size() > 0) {
                    SportModeData sportModeData = new SportModeData();
                    /*总步数*/
                    int step = 0;
                    int calories = 0;
                    int distance = 0;
                    int gpsDistances = 0;
                    List<Integer> heartList = new ArrayList<>();
                    List<Integer> paceList = new ArrayList<>();
                    List<Integer> stepList = new ArrayList<>();
                    List<Long> latList = new ArrayList<>();
                    List<Long> lonList = new ArrayList<>();

                    //天气
                    int weatherType = 0;
                    int temperatureMax = 0;
                    int temperatureMin = 0;
                    int year = 0;
                    int month = 0;
                    int day = 0;

                    /**
                     * 拼接数据
                     */
                    for (SportData sportData : sportDataList) {
                        Log.d("getSportModeDataList", "sportData--------->" + sportData.toString());
                        // Totals add every row, weather rows included.
                        step += sportData.getStep();
                        calories += sportData.getCalories();
                        distance += sportData.getStepDistance();
                        gpsDistances += sportData.getGpsDistance();
                        heartList.add(sportData.getHeartRate());
                        stepList.add(sportData.getStep());
                        // If a group holds several weather rows, the last one by date wins.
                        // Weather rows add nothing to the latitude, longitude or pace lists, so
                        // those lists can be shorter than heartList and stepList.
                        if (sportData.getSportState() == 4) {
                            weatherType = sportData.getWeatherType();
                            temperatureMax = sportData.getTemperatureMax();
                            temperatureMin = sportData.getTemperatureMin();
                            year = sportData.getYear();
                            month = sportData.getMonth();
                            day = sportData.getDay();
                        } else {
                            latList.add(Long.valueOf(sportData.getLat()));
                            lonList.add(Long.valueOf(sportData.getLng()));
                        }

                        if (sportData.getSportState() != 4) {
                            paceList.add(sportData.getPace());
                        } else {
                            Log.d("getCurrentSportData", "----------------------天气 配速 pace:" + sportData.getPace());
                        }
                    }
                    Logger
                            .t("weather_data")
                            .d("groupId: " + groupId + ", weatherType: " + weatherType + ", temperatureMax: " + temperatureMax + ", temperatureMin: " + temperatureMin);
                    sportModeData.setGpsDistance(gpsDistances);
                    sportModeData.setTemperatureMax(temperatureMax);
                    sportModeData.setTemperatureMin(temperatureMin);
                    sportModeData.setWeatherType(weatherType);
                    sportModeData.setYear(year);
                    sportModeData.setMonth(month);
                    sportModeData.setDay(day);

                    sportModeData.setStep(step);
                    sportModeData.setCalorie(calories);
                    sportModeData.setDistance(distance);
                    sportModeData.setPaceList(paceList);
                    sportModeData.setHeartList(heartList);
                    sportModeData.setStepList(stepList);
                    sportModeData.setLatList(latList);
                    sportModeData.setLonList(lonList);

                    // The first row's sport mode stands for the whole group.
                    sportModeData.setSportMode(sportDataList.get(0).getSportMode());
                    sportModeData.setId(sportGroup.getId());

                    sportModeData.setStartDate(sportDataList.get(0).getDate());
                    sportModeData.setEndDate(sportDataList.get(sportDataList.size() - 1).getDate());

                    int startH = sportDataList.get(0).getHour();
                    int startM = sportDataList.get(0).getMinute();
                    int endH = sportDataList.get(sportDataList.size() - 1).getHour();
                    int endM = sportDataList.get(sportDataList.size() - 1).getMinute();

                    // Two-digit fields: hour 7 and minute 5 give 07:05.
                    sportModeData.setStartTime(String.format("%1$02d:%2$02d", startH, startM));
                    sportModeData.setEndTime(String.format("%1$02d:%2$02d", endH, endM));
                    sportModeDataList.add(sportModeData);
                }
            }
        }
        return sportModeDataList;
    }


    /**
     * 查询id在(beginID, endID]之间的运动组的运动数据 没有运动组时返回null
     * <p>
     * 实现通过本地数据库查询运动数据 --- 该运动组数据单属于同一运动模式的
     *
     * @param beginID
     */
    public static List<SportModeData> getSportModeDataListByBetweenId(int beginID, int endID) {
        // Stays null when no group id falls in range, but becomes an empty list when groups match
        // and none of them has rows, so callers meet both cases.
        List<SportModeData> sportModeDataList = null;
        List<SportGroup> sportGroupList = new ArrayList<>();
        // The range excludes beginID and includes endID: beginID 3 and endID 6 select groups 6, 5
        // and 4, in that order.
        sportGroupList.addAll(DataSupport.where("id>? and id<=? and id!=-1", String.valueOf(beginID), String.valueOf(endID)).order("id desc").find(SportGroup.class));
        for (int i = 0; i < sportGroupList.size(); i++) {
            Log.d("getSportModeDataList", "SportGroup--------->" + sportGroupList.get(i).toString());
        }
        if (sportGroupList.size() > 0) {
            /**
             * 运动组 按id降序
             */
            sportModeDataList = new ArrayList<>();
            for (SportGroup sportGroup : sportGroupList) {
                int groupId = sportGroup.getId();
                /**
                 * 拉取同一组号下的运动数据
                 */
                List<SportData> sportDataList = DataSupport.where("groupId=?", String.valueOf(groupId)).order("date").find(SportData.class);
                // The aggregation matches getSportModeDataListByIdLimit: sums over every row,
                // weather from the last state-4 row, positions and pace from the other rows, and
                // times from the first and last rows.
                if (sportDataList.size() > 0) {
                    SportModeData sportModeData = new SportModeData();
                    /*总步数*/
                    int step = 0;
                    int calories = 0;
                    int distance = 0;
                    int gpsDistances = 0;
                    List<Integer> heartList = new ArrayList<>();
                    List<Integer> paceList = new ArrayList<>();
                    List<Integer> stepList = new ArrayList<>();
                    List<Long> latList = new ArrayList<>();
                    List<Long> lonList = new ArrayList<>();

                    //天气
                    int weatherType = 0;
                    int temperatureMax = 0;
                    int temperatureMin = 0;
                    int year = 0;
                    int month = 0;
                    int day = 0;

                    /**
                     * 拼接数据
                     */
                    for (SportData sportData : sportDataList) {
                        step += sportData.getStep();
                        calories += sportData.getCalories();
                        distance += sportData.getStepDistance();
                        gpsDistances += sportData.getGpsDistance();
                        heartList.add(sportData.getHeartRate());
                        stepList.add(sportData.getStep());
                        if (sportData.getSportState() == 4) {
                            weatherType = sportData.getWeatherType();
                            temperatureMax = sportData.getTemperatureMax();
                            temperatureMin = sportData.getTemperatureMin();
                            year = sportData.getYear();
                            month = sportData.getMonth();
                            day = sportData.getDay();
                        } else {
                            latList.add(Long.valueOf(sportData.getLat()));
                            lonList.add(Long.valueOf(sportData.getLng()));
                        }

                        if (sportData.getSportState() != 4) {
                            paceList.add(sportData.getPace());
                        } else {
                            Log.d("getCurrentSportData", "----------------------天气 配速 pace:" + sportData.getPace());
                        }
                    }

                    Logger
                            .t("weather_data")
                            .d("groupId: " + groupId + ", weatherType: " + weatherType + ", temperatureMax: " + temperatureMax + ", temperatureMin: " + temperatureMin);

                    sportModeData.setGpsDistance(gpsDistances);
                    sportModeData.setTemperatureMax(temperatureMax);
                    sportModeData.setTemperatureMin(temperatureMin);
                    sportModeData.setWeatherType(weatherType);
                    sportModeData.setYear(year);
                    sportModeData.setMonth(month);
                    sportModeData.setDay(day);

                    sportModeData.setStep(step);
                    sportModeData.setCalorie(calories);
                    sportModeData.setDistance(distance);
                    sportModeData.setPaceList(paceList);
                    sportModeData.setHeartList(heartList);
                    sportModeData.setStepList(stepList);
                    sportModeData.setLatList(latList);
                    sportModeData.setLonList(lonList);
                    sportModeData.setId(sportGroup.getId());

                    sportModeData.setSportMode(sportDataList.get(0).getSportMode());

                    sportModeData.setStartDate(sportDataList.get(0).getDate());
                    sportModeData.setEndDate(sportDataList.get(sportDataList.size() - 1).getDate());

                    int startH = sportDataList.get(0).getHour();
                    int startM = sportDataList.get(0).getMinute();
                    int endH = sportDataList.get(sportDataList.size() - 1).getHour();
                    int endM = sportDataList.get(sportDataList.size() - 1).getMinute();

                    sportModeData.setStartTime(String.format("%1$02d:%2$02d", startH, startM));
                    sportModeData.setEndTime(String.format("%1$02d:%2$02d", endH, endM));

                    sportModeDataList.add(sportModeData);
                }
            }
        }
        return sportModeDataList;
    }

    /**
     * 查询id小于preId的运动组 按id降序 最多limit个
     *
     * @param preId
     */
    public static List<SportGroup> getSportGroupListByIdLimit(int preId, int limit) {
        // preId -1 has no special meaning here; only ids below preId are returned, newest first,
        // in a new list that is empty when nothing matches.
        List<SportGroup> sportGroupList = new ArrayList<>();
        sportGroupList.addAll(DataSupport.where("id<?", String.valueOf(preId)).order("id desc").limit(limit).find(SportGroup.class));
        if (sportGroupList != null && sportGroupList.size() > 0) {
            for (int i = 0; i < sportGroupList.size(); i++) {
            }
        }

        return sportGroupList;
    }

    /**
     * Logs three pages of SportGroups: the newest 3, then 5 below the third of those, then 5 below
     * the fifth of that page. It needs at least 3 groups and then 5 in the second page, otherwise
     * get(2) or get(4) throws IndexOutOfBoundsException.
     */
    public static void test() {
        List<SportGroup> firstSportGroupList = DataSupport.order("id desc").limit(3).find(SportGroup.class);
        for (int i = 0; i < firstSportGroupList.size(); i++) {
            Log.d("test", "firstSportGroupList--------->" + firstSportGroupList.get(i).toString());
        }

        int preId = firstSportGroupList.get(2).getId();
        List<SportGroup> secondSportGroupList = getSportGroupListByIdLimit(preId, 5);
        for (int i = 0; i < secondSportGroupList.size(); i++) {
            Log.d("test", "secondSportGroupList--------->" + secondSportGroupList.get(i).toString());
        }
        preId = secondSportGroupList.get(4).getId();
        List<SportGroup> thirdSportGroupList = getSportGroupListByIdLimit(preId, 5);
        for (int i = 0; i < thirdSportGroupList.size(); i++) {
            Log.d("test", "secondSportGroupList--------->" + thirdSportGroupList.get(i).toString());
        }

        // The first list is extended with the other two pages, so the last loop logs every page in
        // order, newest first.
        firstSportGroupList.addAll(secondSportGroupList);
        firstSportGroupList.addAll(thirdSportGroupList);

        for (int i = 0; i < firstSportGroupList.size(); i++) {
            Log.d("test", "firstSportGroupList--------->" + firstSportGroupList.get(i).toString());
        }
    }

    public static SportModeData findSportModeDataById(int groupId) {
        SportModeData sportModeData = null;
        // Builds one SportModeData for a single group id with the same aggregation as the list
        // queries. Only SportData is queried, so any groupId carried by records gives a result,
        // including -1, which collects the sport-mode-0 records saveData leaves ungrouped.
        List<SportData> sportDataList = DataSupport.where("groupId=?", String.valueOf(groupId)).order("date").find(SportData.class);
        // Returns null when no row carries this groupId.
        if (sportDataList.size() > 0) {
            sportModeData = new SportModeData();
            /*总步数*/
            int step = 0;
            int calories = 0;
            int distance = 0;
            int gpsDistances = 0;
            List<Integer> heartList = new ArrayList<>();
            List<Integer> paceList = new ArrayList<>();
            List<Integer> stepList = new ArrayList<>();
            List<Long> latList = new ArrayList<>();
            List<Long> lonList = new ArrayList<>();

            //天气
            int weatherType = 0;
            int temperatureMax = 0;
            int temperatureMin = 0;
            int year = 0;
            int month = 0;
            int day = 0;

            /**
             * 拼接数据
             */
            for (SportData sportData : sportDataList) {
                step += sportData.getStep();
                calories += sportData.getCalories();
                distance += sportData.getStepDistance();
                gpsDistances += sportData.getGpsDistance();
                heartList.add(sportData.getHeartRate());
                stepList.add(sportData.getStep());
                // As in the list queries, the last weather row by date supplies the weather, and
                // only non-weather rows add positions and pace.
                if (sportData.getSportState() == 4) {
                    weatherType = sportData.getWeatherType();
                    temperatureMax = sportData.getTemperatureMax();
                    temperatureMin = sportData.getTemperatureMin();
                    year = sportData.getYear();
                    month = sportData.getMonth();
                    day = sportData.getDay();
                } else {
                    latList.add(Long.valueOf(sportData.getLat()));
                    lonList.add(Long.valueOf(sportData.getLng()));
                }

                if (sportData.getSportState() != 4) {
                    paceList.add(sportData.getPace());
                } else {
                    Log.d("getCurrentSportData", "----------------------天气 配速 pace:" + sportData.getPace());
                }
            }
            Logger
                    .t("weather_data")
                    .d("groupId: " + groupId + ", weatherType: " + weatherType + ", temperatureMax: " + temperatureMax + ", temperatureMin: " + temperatureMin);

            sportModeData.setGpsDistance(gpsDistances);
            sportModeData.setTemperatureMax(temperatureMax);
            sportModeData.setTemperatureMin(temperatureMin);
            sportModeData.setWeatherType(weatherType);
            sportModeData.setYear(year);
            sportModeData.setMonth(month);
            sportModeData.setDay(day);

            sportModeData.setStep(step);
            sportModeData.setCalorie(calories);
            sportModeData.setDistance(distance);
            sportModeData.setPaceList(paceList);
            sportModeData.setHeartList(heartList);
            sportModeData.setStepList(stepList);
            sportModeData.setLatList(latList);
            sportModeData.setLonList(lonList);
            // The id comes from the argument rather than from a SportGroup row.
            sportModeData.setId(groupId);

            sportModeData.setSportMode(sportDataList.get(0).getSportMode());

            sportModeData.setStartDate(sportDataList.get(0).getDate());
            sportModeData.setEndDate(sportDataList.get(sportDataList.size() - 1).getDate());

            int startH = sportDataList.get(0).getHour();
            int startM = sportDataList.get(0).getMinute();
            int endH = sportDataList.get(sportDataList.size() - 1).getHour();
            int endM = sportDataList.get(sportDataList.size() - 1).getMinute();

            sportModeData.setStartTime(String.format("%1$02d:%2$02d", startH, startM));
            sportModeData.setEndTime(String.format("%1$02d:%2$02d", endH, endM));
        }
        return sportModeData;
    }
}
